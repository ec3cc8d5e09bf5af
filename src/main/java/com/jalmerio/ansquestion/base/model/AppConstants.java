package com.jalmerio.ansquestion.base.model;

import com.jalmerio.ansquestion.R;
import com.obdeno.common.BaseApplication;

/**
 * The app's settings. Hosts, app id and sign key are settings in res/values/config.xml; the
 * rest is filled in at start (version, channel, base URL) or by server replies (request time).
 */
public class AppConstants {

    private static String setting(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    /** How requests reach the app's server. */
    public static class ApiConfig {
        public static final ApiConfig instance = new ApiConfig();

        public static final String signKey = setting(R.string.api_sign_key);

        /** The server's time (unix seconds) from the last reply. */
        public static long requestTime;

        public static String appVersion = "";

        private String baseUrl = "";
        private String channel = "";
        private String deviceTag = "";

        public String getApiHost() {
            return setting(R.string.api_host);
        }

        public String getSecureApiHost() {
            return setting(R.string.secure_api_host);
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String version) {
            appVersion = version;
        }

        public String getAppId() {
            return setting(R.string.api_app_id);
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setDeviceTag(String deviceTag) {
            this.deviceTag = deviceTag;
        }
    }

    /** Folders under the app's cache and files directories. */
    public static class PathConfig {
        public static final PathConfig instance = new PathConfig();

        /** The image cache: what the settings screen measures and clears. */
        public static final String imageCacheDir = "/image_cache";
        public static final String cacheDir = imageCacheDir;

        public String getImageCacheDir() {
            return imageCacheDir;
        }

        public String getDataCacheDir() {
            return "/data_cache/";
        }

        public String getCachePhotoDir() {
            return "photo";
        }

        public static class CachePath {
            public static String getPath() {
                return "/download/";
            }
        }
    }

    /** The screen size, stored at start. */
    public static class ScreenSize {
        public static final ScreenSize instance = new ScreenSize();

        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /** The "type" the server's ad lists take. */
    public static class TypeCodes {
        public static final String typeOne = "1";
        public static final String typeThree = "3";
    }
    /** Keys under which the ad lists from the server are kept, and the list kinds asked for. */
    public static class AdTypes {
        public static final AdTypes instance = new AdTypes();

        public static final String primaryType = "1";
        public static final String secondaryType = "2";
        public static final String quaternaryType = "4";

        public static final String videoAdKey = "video_ad_list";
        public static final String infoAdKey = "info_ad_list";
        public static final String bannerAdKey = "banner_ad_list";

        public final String screenAdKey = "screen_ad_list";
    }

    /** Ids of the app and its ad slots at the ad networks. */
    public static class AdIds {
        public static final AdIds instance = new AdIds();

        public static final String interstitialAdId = "interstitial";
        public static final String rewardAdId = "reward";
        public static final String splashAdId = "splash";
        public static final String bannerAdId = "banner";

        public final String nativeAdId = "info";

        public String getAppId() {
            return setting(R.string.ad_app_id);
        }
    }

    /** The app at the sharing and sign-in platforms. */
    public static class WechatConfig {
        public static final WechatConfig instance = new WechatConfig();

        public String getAppId() {
            return setting(R.string.wechat_app_id);
        }

        public String getAppSecret() {
            return setting(R.string.wechat_app_secret);
        }
    }

    /** Web pages of the app, on the web host setting. */
    public static class WebUrls {
        public static final WebUrls instance = new WebUrls();

        public static final String clauseUrl = page("clause");
        public static final String aboutUrl = page("about");
        public static final String dareRulesUrl = page("dare_rules");
        public static final String coinRuleUrl = page("coin_rule");

        public static String getClauseUrl() {
            return clauseUrl;
        }

        public static String getGameRuleUrl() {
            return page("game_rule");
        }

        public String getMaskRulesUrl() {
            return page("mask_rules");
        }

        public String getIndexUrl() {
            return page("index");
        }

        public String getActivityUrl() {
            return page("activity");
        }

        private static String page(String name) {
            return setting(R.string.web_host) + "/web/" + name + ".html";
        }

        public static class ActivityWebUrls {
            public static String getUrl() {
                return instance.getActivityUrl();
            }
        }
    }
}
