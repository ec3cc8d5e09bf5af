/*
 * copyText writes the text, null as empty, to the system clipboard with the label "text", then
 * shows a confirmation toast.
 */
package com.obdeno.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Utility {

    /** Puts the text on the clipboard and says so. */
    public static void copyText(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", UrlUtil.nullToEmpty(text)));
        ToastUtils.INSTANCE.showToast("已复制");
    }
}
