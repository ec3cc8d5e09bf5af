package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.activity.MyPrizeActivity

class MyPrizeReturn : APIReturn() {

    var list: ListItem? = null

    var is_address :Int = 0

    var get_face_count :Int = 0

    var face_ship_free :Int = 0

    var face_ship_limit :Int = 0

    var receive_address :String = ""

    var receive_name :String = ""

    var receive_phone :String = ""

    var limit_text_one :String = ""

    var limit_text_two :String = ""

    var limit_text_three :String = ""


    /**
     * Nested, not inner, so Gson builds it through the no-arg constructor and data starts empty
     * when the key is absent; it may still be set to null.
     */
    class ListItem : APIReturn() {

        var data: List<FaceListItem>? = ArrayList()

        var total: Int = 0
        var per_page: Int = 0
        var current_page: Int = 0
        var last_page: Int = 0
    }

    class FaceListItem : APIReturn(), MultiItemEntity {

        /**
         * Read from the adapter's shared itemType on each access, so every prize row uses one
         * layout.
         */
        override val itemType: Int
            get() = MyPrizeActivity.MyPrizeAdapter.itemType

        var status :String = ""
        var count :String = ""
        var createtime :String = ""
        var express_no :String = ""
        var express_name :String = ""
    }
}
