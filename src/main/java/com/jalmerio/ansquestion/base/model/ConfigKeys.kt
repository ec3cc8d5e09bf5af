package com.jalmerio.ansquestion.base.model

import android.Manifest

/**
 * Keys of the values kept in ConfigHelper and passed in bundles, and the fixed kinds the
 * screens choose between.
 */
object ConfigKeys {
    /** Share info of the app (ShareInfo JSON), stored from the start call. */
    const val shareInfoKey = "splash_share"

    /** Contact info of the service staff, stored from the start call. */
    const val contactInfoKey = "contact_info"

    /** How many answer cards an invited friend brings. */
    const val inviteTicketKey = "cash_android_ad"

    private var permissionErrorShown = false

    /** Answer cards the user holds. */
    fun ticketKey() = "ticket"

    fun isPermissionErrorShown() = permissionErrorShown

    fun setPermissionErrorShown(shown: Boolean) {
        permissionErrorShown = shown
    }

    enum class BundleKey(@JvmField val key: String) {
        KEY("tab"), TAB_TYPE(KeyStatus.TAB_TYPE.value);

        @JvmField
        val tab = key
    }

    enum class KeyStatus(@JvmField val value: String) {
        TAB_TYPE("tab_type")
    }

    enum class LoginMethod(@JvmField val value: String) {
        WEIXIN("weixin"), PHONE("phone")
    }

    enum class ShareType {
        URL, IMG
    }

    /** Tabs of the income and rank screens. */
    enum class ConType(@JvmField val type: String) {
        POINT("1"), MONEY("2"), Coin_today("coin_today"), Coin_yesterday("coin_yesterday"),
        Rank_ans_today("ans_today"), Rank_ans_yesterday("ans_yesterday")
    }

    enum class PERMISSONURL(@JvmField val value: String, @JvmField val errorMsg: String) {
        ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, "请允许定位权限"),
        CAMERA(Manifest.permission.CAMERA, "请允许相机权限"),
        EXTRA_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "请允许存储权限"),
        READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, "请允许存储权限"),
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, "请允许读取手机状态权限")
    }
}
