/*
 * Generic API result that carries a total and a non-null list, which starts empty.
 */
package com.jalmerio.ansquestion.model.data

import com.jalmerio.ansquestion.base.model.data.APIReturn

open class ResultListInfo<T> : APIReturn() {
    var total = 0
    var list: MutableList<T> = ArrayList<T>()
}
