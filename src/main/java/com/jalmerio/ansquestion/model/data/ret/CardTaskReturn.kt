/*
 * Holds a card count, a card limit and a list of task rows whose itemType is settable, so a
 * multi-type adapter can show them.
 */
package com.jalmerio.ansquestion.model.data.ret

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn

class CardTaskReturn : APIReturn() {
    var cardCount: Int = 0
    /**
     * Nullable, but empty by default.
     */
    var list: List<CardTaskInfoMult>? = mutableListOf()
    var card_limit : Int = 0

    class CardTaskInfoMult : APIReturn(), MultiItemEntity {
        override var itemType: Int
            get() = _itemType
            set(value) {
                _itemType = value
            }

        /**
         * Public backing for itemType, defaulting to 0; setting either one changes the other.
         */
        var _itemType = 0
        var id: Int = 0
        var task_id: Int = 0
        var title: String = ""
        var points: String = ""
        var content: String = ""
        var button_name: String = ""
        var url: String = ""
        var img: String = ""
        var finish: Int = 0
        var cover: String = ""
        var num: Int = 0
        var limit: Int = 0
        var show: String = ""
    }
}
