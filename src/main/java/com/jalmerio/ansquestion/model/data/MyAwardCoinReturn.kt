/*
 * Holds a total and a list of coin award rows. Each AwardItem reports itemType through a writable
 * backing field that defaults to the coin row type defined by the activity's adapter, so a caller
 * can give a single row another type.
 */
package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.activity.MyAwardCoinActivity

class MyAwardCoinReturn:APIReturn(){
    var total :Int = 0

    var list: List<AwardItem>? = null

    class AwardItem : APIReturn(),MultiItemEntity{
        var ranking :Int = 1

        var date :String = ""

        var prizenum :String = ""

        var type :Int = 0

        var _itemType = MyAwardCoinActivity.MyAwardCoinAdapter.coinItemType

        var drawtime :String = ""

        override val itemType: Int
            get() = _itemType
    }
}
