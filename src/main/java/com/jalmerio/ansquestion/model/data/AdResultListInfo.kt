package com.jalmerio.ansquestion.model.data

/**
 * A default adshowway of 1 hides the refresh when the response omits it.
 */
class AdResultListInfo<T> : ResultListInfo<T>() {
    /**是否显示刷新： 1 不显示，2 显示*/
    var adshowway: Int = 1
}
