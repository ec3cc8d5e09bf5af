/*
 * Callbacks that deliver a loaded cash configuration, or an error code with its message.
 */
package com.jalmerio.ansquestion.view.activity

import com.jalmerio.ansquestion.model.data.ret.CashConfigureRetrun

interface CashConfigView {
        fun onCashConfigLoaded(cashInfo: CashConfigureRetrun)
        fun onError(errorCode:String,errorMsg: String)
    }
