package com.jalmerio.ansquestion.view.callback

interface IncomeTotalsListener {
    /**
     * The tab's type and its totals are passed, and the money is a Float.
     */
    fun report(tabType: String, totalScore: String, totalMoney: String, money: Float)
}
