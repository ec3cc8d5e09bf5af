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
    public static class PageState {
        public static final PageState instance = new PageState();

        private int page;
        private int pageSize;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    /** The "type" the server's ad lists take. */
    public static class TypeCodes {
        public static final String typeOne = "1";
        public static final String typeThree = "3";
    }
}
