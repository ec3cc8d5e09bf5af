/*
 * Builds a share from the stored ShareInfo and first hands it to the WeChat SDK; when WeChat is
 * absent or refuses the request, it falls back to an ACTION_SEND chooser. share records the
 * channel and listener on the instance, and onActivityResult reads them back, so the host Activity
 * must forward its results for the listener to be called. The static helpers create and register a
 * fresh WeChat API object on each call, check the cached session and open mini programs.
 */
package com.obdeno.common.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.ConfigKeys;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.obdeno.common.util.ToastUtils;
import com.obdeno.common.util.UrlUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Shares pages and images (to WeChat when it is on the device, else the system share sheet lets
 * the user choose where), and reaches WeChat: its API, sign-in checks and mini programs.
 */
public class MiniAppLauncher {

    /**
     * Request code for the chooser; onActivityResult reacts only to results that carry it.
     */
    private static final int REQUEST_SHARE = 0x5a;

    public interface ShareListener {
        void onSelected(ShareChannel channel);
    }

    /** What is shared: a page (URL) or an image (IMG, a local file path in image). */
    public static class ShareInfo {
        private String title = "";
        private String content = "";
        private String image = "";
        private String url = "";
        private String mediaUrl = "";
        /**
         * A new ShareInfo shares a page; only IMG switches to image sharing.
         */
        private ConfigKeys.ShareType type = ConfigKeys.ShareType.URL;

        public void setTitle(String title) {
            this.title = UrlUtil.nullToEmpty(title);
        }

        public void setContent(String content) {
            this.content = UrlUtil.nullToEmpty(content);
        }

        public void setImage(String image) {
            this.image = UrlUtil.nullToEmpty(image);
        }

        public void setUrl(String url) {
            this.url = UrlUtil.nullToEmpty(url);
        }

        public void setMediaUrl(String mediaUrl) {
            this.mediaUrl = UrlUtil.nullToEmpty(mediaUrl);
        }

        public ConfigKeys.ShareType getType() {
            return type;
        }

        public void setType(ConfigKeys.ShareType type) {
            this.type = type;
        }
    }

    private final Context context;

    /**
     * Used until setShareInfo replaces it; share reads its fields but never changes them.
     */
    private ShareInfo shareInfo = new ShareInfo();

    private ShareChannel channel = ShareChannel.ALL;

    private ShareListener listener;

    public MiniAppLauncher(Context context) {
        this.context = context;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Uses the share title as the chooser title and registers no listener.
     */
    public void share(ShareChannel channel) {
        share(channel, shareInfo.title, 0, "", null);
    }

    /**
     * Sends the share to WeChat through its SDK when WeChat is on the device (its reply reaches
     * WXEntryActivity); else opens the share sheet titled title, and the listener hears the
     * channel once it closes.
     */
    public void share(ShareChannel channel, String title, int iconRes, String extra, ShareListener listener) {
        // Kept for onActivityResult, which reports this channel to this listener.
        this.channel = channel;
        this.listener = listener;
        IWXAPI api = getWxApi(context);
        if (api.isWXAppInstalled()) {
            WXMediaMessage message = new WXMediaMessage();
            message.title = shareInfo.title;
            message.description = shareInfo.content;
            if (shareInfo.type == ConfigKeys.ShareType.IMG) {
                WXImageObject image = new WXImageObject();
                image.setImagePath(shareInfo.image);
                message.mediaObject = image;
            } else {
                message.mediaObject = new WXWebpageObject(shareInfo.url);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The millisecond timestamp gives each request its own transaction id.
            req.transaction = "share" + System.currentTimeMillis();
            req.message = message;
            // WECHAT_MOMENTS posts to the timeline; every other channel, ALL included, goes to a
            // chat.
            req.scene = channel == ShareChannel.WECHAT_MOMENTS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            // Only an accepted request returns here; if sendReq fails, the code falls through to
            // the system share sheet.
            if (api.sendReq(req)) {
                return;
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        // An image is attached only when its file exists; a missing file falls back to sharing
        // text.
        if (shareInfo.type == ConfigKeys.ShareType.IMG && new File(shareInfo.image).exists()) {
            send.setType("image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareInfo.image)));
        } else {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, shareInfo.title);
            // Empty parts leave stray spaces that trim removes: content Hi with an empty url and
            // mediaUrl gives "Hi  ", then "Hi".
            send.putExtra(Intent.EXTRA_TEXT, (shareInfo.content + " " + shareInfo.url + " " + shareInfo.mediaUrl).trim());
        }
        Intent chooser = Intent.createChooser(send, title);
        try {
            // Only an Activity can get a result back, so outside one the chooser starts in a new
            // task and the listener is never called.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(chooser, REQUEST_SHARE);
            } else {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        } catch (ActivityNotFoundException e) {
            // Shows a toast when no app can take the chooser.
            ToastUtils.INSTANCE.showToast("无法分享");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the listener hears the channel whatever result the sheet
        // returns.
        if (requestCode == REQUEST_SHARE && listener != null) {
            listener.onSelected(channel);
        }
    }

    public static IWXAPI getWxApi(Context context) {
        // Each call makes and registers a new API object with the configured app id.
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConstants.WechatConfig.instance.getAppId(), true);
        api.registerApp(AppConstants.WechatConfig.instance.getAppId());
        return api;
    }

    public static boolean isWxInstalled(Context context) {
        return getWxApi(context).isWXAppInstalled();
    }

    /** True when nobody is signed in, so the caller should open the login. */
    public static boolean checkLogin(Context context) {
        // context is not used; the answer rests only on whether the cached session string is
        // empty.
        return UserSession.getCachedFile().isEmpty();
    }

    /** Opens a WeChat mini program at a page. */
    public static void launch(Context context, String originId, String pagePath) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = UrlUtil.nullToEmpty(originId);
        req.path = UrlUtil.nullToEmpty(pagePath);
        // Always opens the released build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // A refused request shows a toast instead.
        if (!getWxApi(context).sendReq(req)) {
            ToastUtils.INSTANCE.showToast("未安装微信");
        }
    }
}
