/*
 * Static helpers built on nullToEmpty and safeString, so none fails on null: normalize, parseLong
 * and formatNum read trimmed text, and the parsing helpers fall back on 0 or the input.
 */
package com.obdeno.common.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Null-safe text, number parsing and URL helpers. */
public class UrlUtil {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String safeString(String text) {
        return nullToEmpty(text).trim();
    }

    /** Trims, and adds "http://" to a link that has no scheme. */
    public static String normalize(String url) {
        String s = safeString(url);
        if (s.length() > 0 && !s.contains("://")) {
            s = "http://" + s;
        }
        return s;
    }

    public static String encode(String text) {
        try {
            // UTF-8 is always supported, so the catch only meets the checked exception; spaces are
            // encoded as "+".
            return URLEncoder.encode(nullToEmpty(text), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return nullToEmpty(text);
        }
    }

    /** 0 for empty or unreadable text. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(safeString(text));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String text) {
        // The cast keeps the low 32 bits, so "2147483648" gives -2147483648.
        return (int) parseLong(text);
    }

    /** Whole numbers shown without a fraction: "7.0" gives "7". */
    public static String formatNum(String text) {
        try {
            double d = Double.parseDouble(safeString(text));
            // Whole values print through long: " 7 " and "7.0" give "7", "7.5" stays; unreadable
            // text is returned untrimmed.
            return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
        } catch (NumberFormatException e) {
            return nullToEmpty(text);
        }
    }
}
