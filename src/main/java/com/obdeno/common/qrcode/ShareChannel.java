package com.obdeno.common.qrcode;

/** Where a share goes; ALL lets the user choose. */
public enum ShareChannel {
    ALL, WECHAT, WECHAT_MOMENTS
}
