/*
 * Shows a full-screen invite page with a QR code built from the configured share link plus the
 * user's invite code. All the work happens in onCreate: it hides the toolbar, sets the layout,
 * makes the status bar translucent over the page's own toolbar in light mode, and draws the QR
 * code once. The activity registers with EventBus in onStart and unregisters in onDestroy. Its
 * only handler takes ModelStub and does nothing.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.qrcode.QrCodeGenerator
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.GsonUtils
import com.obdeno.common.util.StringUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.presenter.LauncherPresenter
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.misc.ModelStub
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.data.ShareInfo
import de.greenrobot.event.EventBus
import com.statusbar.util.StatusBarUtils

class FaceInviteActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Holds the generated QR image; it stays null when the share config is empty.
     */
    private var qrCodeBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolbar()
        setContentView(R.layout.activity_face_invite)
        setBackClickListener(findViewById<ImageView>(R.id.iv_back))
        StatusBarUtils.setTranslucentForView(this, 0, findViewById<Toolbar>(R.id.toolbar_invite))
        StatusBarUtils.setLightMode(this)
        // The config string under shareInfoKey is parsed as ShareInfo JSON. When it is empty, no QR
        // code is drawn.
        ConfigHelper.getInstance().getString(LauncherPresenter.keys.shareInfoKey).apply {
            if (StringUtils.isNotEmpty(this)) {
                var shareInfo = GsonUtils.fromJson(this, ShareInfo::class.java)
                val uri = Uri.parse(shareInfo.url)
                // The invite code is added with "&" when the URL already has query parameters and
                // with "?" when it has none, e.g. with code 42 "…/share?from=app" becomes
                // "…/share?from=app&inviteCode=42" and "…/share" becomes "…/share?inviteCode=42".
                if (StringUtils.isNotEmpty(uri.queryParameterNames)) {
                    shareInfo.url = shareInfo.url + "&inviteCode=" + UserSession.getInviteCode()
                } else {
                    shareInfo.url = shareInfo.url + "?inviteCode=" + UserSession.getInviteCode()
                }
                qrCodeBitmap =
                        QrCodeGenerator.generateQrCode(shareInfo.url!!, 200, 200, "UTF-8", "H", "1", Color.BLACK, Color.WHITE)
                findViewById<ImageView>(R.id.iv_share_code).setImageBitmap(qrCodeBitmap)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }


    override fun onDestroy() {
        // Pairs with the guarded registration in onStart.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    fun onEvent(event: ModelStub) {
    };

    companion object {
        fun start(context: Context) {
            var bundle = Bundle()
            // Opens the page with an empty bundle; the activity reads no extras.
            ActivityLauncher.launch(context, FaceInviteActivity::class.java, false, bundle)
        }
    }
}
