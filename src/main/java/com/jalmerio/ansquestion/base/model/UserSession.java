package com.jalmerio.ansquestion.base.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.jalmerio.ansquestion.model.data.UserInfoReturn;
import com.obdeno.common.BaseApplication;

/**
 * The signed-in user and the login state, saved on the device. Fields are read and set
 * directly; saveUserInfo/save and the set* methods also write them to storage, load reads them
 * back, clear forgets the user.
 */
public class UserSession {

    public static String authToken = "";
    public static String deviceId = "";
    public static String userId = "";
    public static String nickname = "";
    public static String userName = "";
    public static String avatar = "";
    public static String phone = "";
    public static String unionId = "";
    public static String score = "";
    public static String totalScore = "";
    public static String money = "";
    public static String awardName = "";
    public static String awardImage = "";

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    public static void saveUserInfo(UserInfoReturn info) {
        authToken = info.getToken();
        userId = info.getId();
        nickname = info.getNickname();
        userName = info.getNickname();
        avatar = info.getAvatar();
        phone = info.getMobile();
        unionId = info.getWx_unionid();
        score = info.getScore();
        totalScore = info.getTotal_score();
        money = info.getMoney();
        prefs().edit().putString("user", new Gson().toJson(info)).apply();
    }

    /** Reads the saved user back; nothing changes when none is saved. */
    public static void load() {
        UserInfoReturn info = new Gson().fromJson(getCachedFile(), UserInfoReturn.class);
        if (info != null) {
            saveUserInfo(info);
        }
        deviceId = prefs().getString("deviceId", deviceId);
    }

    /** The saved user as JSON, "" when nobody is signed in. */
    public static String getCachedFile() {
        return prefs().getString("user", "");
    }

    public static void clear() {
        authToken = userId = nickname = userName = avatar = phone = unionId = score = totalScore = money = "";
        prefs().edit().remove("user").remove("loginMethod").apply();
    }

    public static void onNetworkChanged() {
        load();
    }

    public static void setDeviceId(String id) {
        deviceId = id;
        prefs().edit().putString("deviceId", id).apply();
    }

    public static void updateScore(String newScore) {
        score = newScore;
    }

    public static void setUnionId(String id) {
        unionId = id;
    }

    public static void setPhone(String number) {
        phone = number;
    }

    public static String getPassword() {
        return prefs().getString("password", "");
    }

    /** The user's own invite code is the user id. */
    public static String getInviteCode() {
        return userId;
    }

    public static String getPoints() {
        return score;
    }

    public static void saveLoginMethod(String method) {
        prefs().edit().putString("loginMethod", method).apply();
    }

    /** The launch type LoginActivity was opened with ("1" hides phone login). */
    public static String getLoginType() {
        return prefs().getString("loginType", "");
    }

    public static void setLoginType(String type) {
        prefs().edit().putString("loginType", type).apply();
    }

    /** The screen that opened the phone login. */
    public static String getSource() {
        return prefs().getString("source", "");
    }

    public static void setSource(String source) {
        prefs().edit().putString("source", source).apply();
    }

    /** A page to open once the user has signed in; "" when none. */
    public static String getActivityUrl() {
        return prefs().getString("activityUrl", "");
    }

    public static void setActivityUrl(String url) {
        prefs().edit().putString("activityUrl", url).apply();
    }

    public static String getUserAgent() {
        return "ansquestion/" + AppConstants.ApiConfig.appVersion + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }
}
