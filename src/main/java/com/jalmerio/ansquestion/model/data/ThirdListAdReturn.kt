/*
 * API result that lists entries, each pairing a platform number with a code id; the list starts
 * empty and is never null.
 */
package com.jalmerio.ansquestion.model.data

import com.obdeno.common.util.JsonInterface
import com.jalmerio.ansquestion.base.model.data.APIReturn

class ThirdListAdReturn:APIReturn(){
    var list:ArrayList<ThAdInfo> = ArrayList<ThAdInfo>()
    class ThAdInfo : JsonInterface {
        var platform:Int = 0
        var code_id:String = ""
    }
}
