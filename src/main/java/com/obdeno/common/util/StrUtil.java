/*
 * null2Str forwards to UrlUtil.nullToEmpty, so null becomes the empty string.
 */
package com.obdeno.common.util;

public class StrUtil {

    public static String null2Str(String text) {
        return UrlUtil.nullToEmpty(text);
    }
}
