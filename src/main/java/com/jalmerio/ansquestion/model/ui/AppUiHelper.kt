/*
 * Gathers app-wide UI helpers: it starts Fresco with a disk cache directory, applies one of three
 * fixed looks to a PagerSlidingTabStrip, sends share requests and sets a bundled font on a
 * TextView. The share entry points read ShareInfo JSON from ConfigHelper, add an inviteCode query
 * parameter (and, in two of them, fromType), then pass the result to shareContent. shareContent
 * copies the fields into a new MiniAppLauncher request. The only state kept between calls is
 * extraParams, which shareWithParams writes. initFresco has to run before any Fresco-backed image
 * loading.
 */
package com.jalmerio.ansquestion.model.ui

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.widget.TextView
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.common.memory.MemoryTrimmable
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.obdeno.common.image.EmptyImageListener
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.qrcode.MiniAppLauncher
import com.obdeno.common.qrcode.ShareChannel
import com.obdeno.common.util.GsonUtils
import com.obdeno.common.util.StringUtils
import com.obdeno.common.widget.tab.tabstripv.PagerSlidingTabStrip
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.presenter.LauncherPresenter
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.model.data.ShareInfo
import java.io.File

object AppUiHelper {
    /**
     * Exposes the singleton as a static field so Java callers can reach the same object through
     * AppUiHelper.instance.
     */
    @JvmField
    val instance = this

    /**
     * Starts as an empty HashMap; because the setter is private, only shareWithParams replaces it,
     * and it swaps in the caller's whole map.
     */
    var extraParams: Map<String, String>? = HashMap()
        private set

    /**
     * Channel-selection listener that does nothing, so shareContent ignores which channel the user
     * picks.
     */
    private object EmptyShareListener : MiniAppLauncher.ShareListener {
        override fun onSelected(channel: ShareChannel) {

        }
    }

    fun initFresco(application: Application, path: String) {
        var target: File
        // An empty path falls back to a folder named after the application's package under
        // external storage; any other path is used as given.
        if (android.text.TextUtils.isEmpty(path)) {
            val baseDir = Environment.getExternalStorageDirectory()
            target = File(baseDir, application.packageName)
        } else {
            target = File(path)
        }
        if (!target.exists()) target.mkdirs()

        // Only the base directory is set here, so all other disk cache settings keep the builder's
        // defaults.
        val cacheConfig = DiskCacheConfig.newBuilder(application)
                .setBaseDirectoryPath(target)
                .build()

        // registers a no-op trimmable
        NoOpMemoryTrimmableRegistry.getInstance()
                .registerMemoryTrimmable(MemoryTrimmable { })
        // Turns on progressive JPEG decoding and downsampling and turns off resize/rotate for
        // network images; the no-op registry means Fresco's caches get no memory-trim callbacks
        // through it.
        Fresco.initialize(application, ImagePipelineConfig.newBuilder(application)
                .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(cacheConfig)
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                .setResizeAndRotateEnabledForNetwork(false)
                .setImageCacheStatsTracker(EmptyImageListener())
                .build())
    }

    /**
     * Gives both tab states white text and a 3-pixel indicator in the parsed color; drawDivider
     * decides whether dividers are drawn.
     */
    fun styleTabsWithDivider(tabs: PagerSlidingTabStrip, resources: Resources, shouldExpand: Boolean, drawDivider: Boolean) {
        tabs.setShouldExpand(shouldExpand)
        tabs.setIsDrawDivider(drawDivider)
        tabs.dividerColor = resources.getColor(R.color.white)
        tabs.dividerPaddingTopBottom = 1
        tabs.underlineHeight = 0
        tabs.underlineColor = resources.getColor(R.color.common_line)
        tabs.indicatorHeight = 3
        tabs.indicatorColor = Color.parseColor("#FFFFCF00")
        tabs.textSize = 18
        tabs.selectedTabTextStyle = Typeface.BOLD

        tabs.selectedTextColor = resources.getColor(R.color.white)

        tabs.textColor = resources.getColor(R.color.white)
        // This replaces the 18 set above, because the last write wins, so the tabs end at size 14.
        tabs.textSize = 14

        tabs.tabPaddingLeftRight = 20

        tabs.tabMarginLeftRight = 0
        tabs.setFadeEnabled(false)
        tabs.zoomMax = 0.2f
    }

    /**
     * Matches styleTabsWithDivider step for step except for the unselected text color, which is
     * parsed from a literal instead of read from resources.
     */
    fun styleTabsPurple(tabs: PagerSlidingTabStrip, resources: Resources, shouldExpand: Boolean, drawDivider: Boolean) {
        tabs.setShouldExpand(shouldExpand)
        tabs.setIsDrawDivider(drawDivider)
        tabs.dividerColor = resources.getColor(R.color.white)
        tabs.dividerPaddingTopBottom = 1
        tabs.underlineHeight = 0
        tabs.underlineColor = resources.getColor(R.color.common_line)
        tabs.indicatorHeight = 3
        tabs.indicatorColor = Color.parseColor("#FFFFCF00")
        tabs.textSize = 18
        tabs.selectedTabTextStyle = Typeface.BOLD

        tabs.selectedTextColor = resources.getColor(R.color.white)

        tabs.textColor = Color.parseColor("#CE99FF")
        tabs.textSize = 14

        tabs.tabPaddingLeftRight = 20

        tabs.tabMarginLeftRight = 0
        tabs.setFadeEnabled(false)
        tabs.zoomMax = 0.2f
    }

    /**
     * Never calls setIsDrawDivider, so the strip keeps whatever divider setting it already had;
     * the final text size is 16, since it overwrites the 18.
     */
    fun styleTabsPlain(tabs: PagerSlidingTabStrip, resources: Resources, shouldExpand: Boolean) {
        tabs.setShouldExpand(shouldExpand)
        tabs.dividerColor = resources.getColor(R.color.white)
        tabs.dividerPaddingTopBottom = 16
        tabs.underlineHeight = 0
        tabs.underlineColor = resources.getColor(R.color.common_line)
        tabs.indicatorHeight = 2
        tabs.indicatorColor = Color.parseColor("#F53C50")
        tabs.textSize = 18
        tabs.selectedTabTextStyle = Typeface.BOLD

        tabs.selectedTextColor = resources.getColor(R.color.v333333)

        tabs.textColor = resources.getColor(R.color.v666666)
        tabs.textSize = 16

        tabs.tabPaddingLeftRight = 20

        tabs.tabMarginLeftRight = 0
        tabs.setFadeEnabled(false)
        tabs.zoomMax = 0.0f
    }

    /**
     * Builds a new launcher on every call and copies cover, url, title, description, media URL and
     * shareType into its request; the title parameter goes to share() and is separate from
     * share.title.
     */
    fun shareContent(channel: ShareChannel, share: ShareInfo, title: String, context: Context, shareType: ConfigKeys.ShareType) {
        val launcher = MiniAppLauncher(context)
        val shareInfo = MiniAppLauncher.ShareInfo()
        shareInfo.setImage(share.cover)
        shareInfo.setUrl(share.url)
        shareInfo.setTitle(share.title)
        shareInfo.setContent(share.description)
        shareInfo.setType(shareType)
        shareInfo.setMediaUrl(share.meidaUrl)
        launcher.setShareInfo(shareInfo)
        launcher.share(
                channel,
                title,
                R.mipmap.logo,
                "",
                EmptyShareListener)
    }

    /**
     * Does nothing when the shareInfoKey config string is empty; otherwise it parses that string
     * as ShareInfo and shares it on every channel as a URL.
     */
    fun shareInvite(context: Context) {
        val url = ConfigHelper.getInstance().getString(LauncherPresenter.keys.shareInfoKey)

        if (StringUtils.isNotEmpty(url)) {
            val info = GsonUtils.fromJson(url, ShareInfo::class.java) as ShareInfo
            val uri = Uri.parse(info.url)
            val names = uri.queryParameterNames
            // Picks the separator from the query that is already there: "p?a=1" becomes
            // "p?a=1&inviteCode=C", and a bare "p" becomes "p?inviteCode=C".
            if (StringUtils.isNotEmpty(names)) {
                info.url = info.url + "&inviteCode=" + UserSession.getInviteCode()
            } else {
                info.url = info.url + "?inviteCode=" + UserSession.getInviteCode()
            }
            shareContent(
                    ShareChannel.ALL, info,
                    "分享",
                    context,
                    ConfigKeys.ShareType.URL)
        }
    }

    /**
     * Reads the "mark_share" key, while shareInvite and shareWithParams read the share info key.
     */
    fun shareWithFromType(context: Context, fromType: String = "2") {
        val url = ConfigHelper.getInstance().getString("mark_share")

        if (StringUtils.isNotEmpty(url)) {
            val info = GsonUtils.fromJson(url, ShareInfo::class.java) as ShareInfo
            val uri = Uri.parse(info.url)
            val names = uri.queryParameterNames
            if (StringUtils.isNotEmpty(names)) {
                info.url = info.url + "&inviteCode=" + UserSession.getInviteCode()
            } else {
                info.url = info.url + "?inviteCode=" + UserSession.getInviteCode()
            }
            // Always uses "&", which works because the inviteCode step above has already put a
            // query on the URL; with the default, the URL ends "inviteCode=C&fromType=2".
            info.url = info.url + "&fromType=" + fromType
            shareContent(
                    ShareChannel.ALL, info,
                    "分享",
                    context,
                    ConfigKeys.ShareType.URL)
        }
    }

    /**
     * Follows the same path as shareInvite, but also appends fromType, which defaults to "1".
     */
    fun shareWithParams(context: Context, params: Map<String, String>, fromType: String = "1") {
        // Stored before the config check, so extraParams is replaced even when the config is empty
        // and nothing is shared.
        extraParams = params
        val url = ConfigHelper.getInstance().getString(LauncherPresenter.keys.shareInfoKey)

        if (StringUtils.isNotEmpty(url)) {
            val info = GsonUtils.fromJson(url, ShareInfo::class.java) as ShareInfo
            val uri = Uri.parse(info.url)
            val names = uri.queryParameterNames
            if (StringUtils.isNotEmpty(names)) {
                info.url = info.url + "&inviteCode=" + UserSession.getInviteCode()
            } else {
                info.url = info.url + "?inviteCode=" + UserSession.getInviteCode()
            }
            info.url = info.url + "&fromType=" + fromType
            shareContent(
                    ShareChannel.ALL, info,
                    "分享",
                    context,
                    ConfigKeys.ShareType.URL)
        }
    }

    /**
     * Loads the typeface from assets again on every call; Typeface.createFromAsset throws if the
     * font file is missing from the APK.
     */
    fun applyDinFont(context: Context, tv: TextView) {
        val font = Typeface.createFromAsset(context.assets, "fonts/din_condensed_bold.woff.ttf")
        tv.typeface = font
    }
}
