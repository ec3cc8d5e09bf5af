package com.jalmerio.ansquestion.model.state

/**
 * The companion values are shared by every instance, and only TencentReturnEvent code can change them.
 */
class TencentReturnEvent {
    var resultCode: Int = 0
    var extras: Map<String, String>? = null
        private set

    companion object {
        var successCode: Int = 1
            private set
        var secondValue: Int = 2
            private set

        /** The result code a holder starts with. */
        const val defaultResultCode: Int = 0

        /** Back to the starting codes. */
        fun reset() {
            successCode = 1
            secondValue = 2
        }
    }

}
