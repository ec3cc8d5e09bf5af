package com.jalmerio.ansquestion.model.state

/**
 * The companion values are shared by every instance, and only StateHolder code can change them.
 */
class StateHolder {
    var count: Int = 0
    var extras: Map<String, String>? = null
        private set

    companion object {
        var firstValue: Int = 1
            private set
        var secondValue: Int = 2
            private set

        /** The count a holder starts with. */
        const val defaultCount: Int = 0

        /** Back to the starting codes. */
        fun reset() {
            firstValue = 1
            secondValue = 2
        }
    }

}
