package com.obdeno.common.util;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Collection;

/** Text and collection checks, and HTML text for views. */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    /** Not empty and not the text "null". */
    public static boolean isValidate(CharSequence text) {
        return !isEmpty(text) && !"null".equals(text.toString());
    }

    public static boolean isValidate(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean hasText(CharSequence text) {
        return isValidate(text) && text.toString().trim().length() > 0;
    }

    /** A link with a scheme: a web page or one of the app's own links. */
    public static boolean isValidLink(String url) {
        return url != null && url.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.+");
    }

    /** Eleven digits starting with 1. */
    public static boolean isMobile(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }

    public static Spanned formatText(String html) {
        return fromHtml(html);
    }
}
