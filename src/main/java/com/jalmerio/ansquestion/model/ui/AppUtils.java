/*
 * Holds static helpers that check session and build state, wrap keywords in HTML font tags for
 * highlighted text, and compress an image into the app cache. Each method reads shared singletons
 * such as UserSession, AppConstants.ApiConfig and App rather than taking them as arguments, so
 * results depend on their state at call time.
 */
package com.jalmerio.ansquestion.model.ui;

import android.text.TextUtils;

import com.obdeno.common.qrcode.BitmapSaver;
import com.obdeno.common.util.Logger;
import com.obdeno.common.util.Md5Util;
import com.obdeno.common.util.StringUtils;
import com.obdeno.common.util.UrlUtil;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.base.view.App;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * A null cached-file value is turned into an empty string first, so null and empty both count
     * as no cached file.
     */
    public static boolean hasCachedFile() {
        return UrlUtil.nullToEmpty(UserSession.getCachedFile()).length() > 0;
    }

    public static boolean hasUserInfo() {
        //根据用户的用户名或者密码，判断用户信息是否完整
        return !StringUtils.isEmpty(UserSession.userName) && !StringUtils.isEmpty(UserSession.getPassword());
    }

    /**
     * Any version string containing one of the listed suffix markers counts as non-release; for
     * example, "x-alpha" returns false while "x" returns true. The version is logged on every
     * call.
     */
    public static boolean isReleaseVersion() {
        Logger.debug("version = " + AppConstants.ApiConfig.instance.getAppVersion());
        return !AppConstants.ApiConfig.instance.getAppVersion().contains("-debug") &&
                !AppConstants.ApiConfig.instance.getAppVersion().contains("-develop") &&
                !AppConstants.ApiConfig.instance.getAppVersion().contains("-alpha") &&
                !AppConstants.ApiConfig.instance.getAppVersion().contains("-debug");
    }

    /**
     * 高亮关键字
     */
    public static String highlightKeyword(String color, String subject, String replacement) {
        // A null or empty colour falls back to the default yellow hex value before the tag is
        // built.
        if (UrlUtil.nullToEmpty(color).length() == 0) {
            color = "#fcbd00";
        }
        if ((subject == null) || (subject.length() == 0)) {
            return "";
        } else if ((replacement != null) && (subject.contains(replacement))) {
            // String.replace matches the keyword literally and wraps every occurrence; for
            // example, subject "ab ab" with keyword "ab" yields two font-wrapped copies.
            return subject.replace(replacement, "<font color=\"" + color + "\">" + replacement + "</font>");
        } else {
            return subject;
        }
    }

    /**
     * Follows the same rules as highlightKeyword, but only the first occurrence is wrapped and
     * later matches stay plain text.
     */
    public static String highlightFirstKeyword(String color, String subject, String replacement) {
        if (UrlUtil.nullToEmpty(color).length() == 0) {
            color = "#fcbd00";
        }
        if ((subject == null) || (subject.length() == 0)) {
            return "";
        } else if ((replacement != null) && (subject.contains(replacement))) {
            // The keyword and the wrapped text are quoted, so characters such as '.', '(' or '$'
            // are matched and written as they are, as in the contains check above.
            return subject.replaceFirst(Pattern.quote(replacement),
                    Matcher.quoteReplacement("<font color=\"" + color + "\">" + replacement + "</font>"));
        } else {
            return subject;
        }
    }

    /**
     * 图片压缩（图片路径、宽高，压缩百分比）
     *
     * @param imagePath   图片路径
     * @param compressW   压缩后的宽
     * @param compressH   压缩后的高
     * @param compressPer 压缩的百分比
     * @return 压缩的图片路径，失败时为 null
     */
    public static String compressImage(String imagePath, int compressW, int compressH, int compressPer) {
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                String cachePath = App.getInstance().getCacheDir().getAbsolutePath() + AppConstants.PathConfig.instance.getDataCacheDir();
                // The MD5 of the full source path is prefixed to the file name. The same source
                // path therefore maps to the same cache file and a repeat call overwrites it,
                // while two images with the same name in different folders get different targets.
                String tmpPath = cachePath + Md5Util.md5(imagePath) + new File(imagePath).getName();

                BitmapSaver.compressAndSave(imagePath, tmpPath, compressW, compressH, compressPer);//压缩保存图片
                // Success is judged only by whether the output file exists. Any exception,
                // including one from compression, is printed and the method returns null.
                if (new File(tmpPath).exists()) {
                    return tmpPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
