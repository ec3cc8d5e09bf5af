/*
 * Cash-out configuration data: login and score totals, money as text, share and binding fields,
 * plus per-day money entries in config.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.jalmerio.ansquestion.base.model.data.APIReturn

class CashConfigureRetrun : APIReturn() {
    /**
     * Inner class, so each entry needs an enclosing instance.
     */
    inner class ConfigMoneyInfo : APIReturn(){
        var day = 0
        var money = "0"
        var new = 1
        var des = ""
    }

    var login_day = 0
    var score = 0
    var money = "0.0"
    var config = ArrayList<ConfigMoneyInfo>()
    var rule = ""
    var name = ""
    var invite_code = 1
    var bind_mobile = 1
    var bind_wx = 1
    var share_text = ""
    var share_url = ""

}
