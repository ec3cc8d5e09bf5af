/*
 * Extends the shared HTTP request class to add the app's common parameters, a signed hash, and
 * Token and User-Agent headers, and to unwrap the server's JSON envelope. The hash is built from
 * the URL text passed to onUrlReady, the sign key and the current auth token. The token is read
 * from UserSession both here and in buildBody. On a code other than 200, the callbacks get the
 * code and message, and codes 551 to 553 also clear the session and open the login screen.
 */
package com.jalmerio.ansquestion.model.api

import com.obdeno.common.http.request.ErrorCode
import com.obdeno.common.http.request.ApiRequest as HttpRequest
import com.obdeno.common.util.Md5Util
import com.obdeno.common.util.UrlUtil
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.RedPointManager
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.event.LoginShownEvent
import com.jalmerio.ansquestion.base.model.event.LogoutEvent
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import java.security.NoSuchAlgorithmException
import de.greenrobot.event.EventBus
import org.json.JSONException
import org.json.JSONObject

class ApiRequest : HttpRequest() {
    override fun addRequestParams() {
        addParam("appid", AppConstants.ApiConfig.instance.getAppId())
        addParam("deviceid", UserSession.deviceId)
        addParam("channel", AppConstants.ApiConfig.instance.getChannel())
        // currentSeconds returns whole seconds; for example, 12345678 ms becomes "12345".
        addParam("time", currentSeconds())
    }

    /**
     * The signed text repeats the version segment of getBaseUrl: with app version v2 and urlHash
     * u, the text signed is "/v2/u".
     */
    override fun onUrlReady(urlHash: String) {
        //添加hash
        addParam("hash", signUrl("/" + AppConstants.ApiConfig.instance.getAppVersion() + "/" + urlHash))
    }

    /**
     * @return current time in seconds
     */
    private fun currentSeconds(): String {
        return (System.currentTimeMillis() / 1000).toString()
    }

    override fun buildBody() {
        addHeader("Token", UserSession.authToken)
        addHeader("User-Agent",userAgent)
    }

    override fun getBaseUrl(): String {
        // The app version becomes a path segment, and the trailing slash is there so endpoint
        // paths can be appended directly.
        return AppConstants.ApiConfig.instance.getBaseUrl() + "/" + AppConstants.ApiConfig.instance.getAppVersion() + "/"
    }

    /**
     * Expects a JSON body with "code", "msg", "time" and "data"; 551-553 force a logout.
     */
    override fun onResponse(response: String?) {
        try {
            val json = JSONObject(response)
            val code = json.optInt("code")
            val timestap = json.optString("time")
            // The server time is stored from every parsed reply before the code is checked, so
            // failed replies update it too.
            AppConstants.ApiConfig.requestTime = UrlUtil.parseLong(timestap)
            if (code == 200) {
                // Only the "data" value goes on to the base class, turned back into text, so a
                // JSON object reaches it as its JSON string.
                super.onResponse(json.opt("data").toString())
            } else {
                onMessage(code.toString(), json.optString("msg"))
                onFailure(code.toString(), json.optString("msg"))
                when (code) {
                    // The session is cleared before LogoutEvent is posted, so subscribers already
                    // see a logged-out state; the login screen is started from the application
                    // context.
                    551, 552, 553 -> {
                        UserSession.clear()
                        RedPointManager.getInstance().disable()
                        EventBus.getDefault().post(LogoutEvent())
                        LoginActivity.launch(App.getInstance())
                        EventBus.getDefault().post(LoginShownEvent())
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // A reply that is not valid JSON only reaches onFailure, without the onMessage call
            // the other failure paths make.
            onFailure(ErrorCode.HTTP_JSON_ERROR.getCode().toString(),
                ErrorCode.HTTP_JSON_ERROR.getMessage())
        } catch (e: NullPointerException) {
            // A reply without data (or no body) reaches onMessage and onFailure.
            e.printStackTrace()
            onMessage(ErrorCode.HTTP_UNDEFINE.getCode().toString(), ErrorCode.HTTP_UNDEFINE.getMessage())
            onFailure(ErrorCode.HTTP_UNDEFINE.getCode().toString(), ErrorCode.HTTP_UNDEFINE.getMessage())
        }

    }

    private val userAgent: String
        get() {
            return UserSession.getUserAgent()
        }

    private fun signUrl(urlHash: String): String {
        val hash: String = try {
            // Any change of auth token changes every hash, because the token is part of the MD5
            // input.
            Md5Util.getMD5(urlHash + AppConstants.ApiConfig.signKey + UserSession.authToken)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        }
        return hash
    }
}
