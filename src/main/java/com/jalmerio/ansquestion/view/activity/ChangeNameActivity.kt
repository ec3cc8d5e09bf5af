/*
 * Lets the user change their nickname. The field is filled in from UserSession, and the toolbar's
 * right title works as the save button. A tap on it sends the trimmed text to the service's
 * setUserName. On success it writes the name into UserSession, posts a RefreshUserInfoEvent and
 * closes the screen. onCreate sets the layout before setupViews, and setupViews calls
 * setupListeners last, so every view exists before a listener is attached to it.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.views.ContainsEmojiEditText
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.UserInfoReturn
import com.jalmerio.ansquestion.model.state.RefreshUserInfoEvent
import de.greenrobot.event.EventBus

class ChangeNameActivity : ToolbarActivity() {
    /**
     * Starts as the session nickname and is overwritten with the trimmed field text on each save
     * tap; the success callback reads this field, so it is the value written back to UserSession.
     */
    var nickname: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_name)
        setupViews()
    }

    /**
     * 初始化视图
     */
    fun setupViews() {
        // The save title starts orange; afterTextChanged later switches it between orange and
        // black as the field fills or empties.
        setRightTitle("保存", resources.getColor(R.color.common_orange))
        setToolbarTitle("修改昵称")
        this.findViewById<ImageView>(R.id.ivDelete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@ChangeNameActivity.findViewById<ContainsEmojiEditText>(R.id.etInputName).setText("")
            }
        })
        // The field is filled only when the session nickname is non-empty, and the cursor goes to
        // its end so typing appends.
        nickname = UserSession.nickname
        if (StringUtils.isNotEmpty(nickname)) {
            this.findViewById<ContainsEmojiEditText>(R.id.etInputName).setText(nickname)
            this.findViewById<ContainsEmojiEditText>(R.id.etInputName).setSelection(nickname.length)
        }
        // The 10 passed here matches the upper bound named in the save-time toast; the save
        // handler itself checks only the lower bound.
        this.findViewById<ContainsEmojiEditText>(R.id.etInputName).setEtCoustomLength(10)
        setupListeners()
    }

    /**
     * 初始化事件
     */
    fun setupListeners() {
        this.getRightTitleView().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Trimming drops characters up to and including space at both ends, e.g. "  Ann "
                // becomes "Ann" (length 3, accepted) while " A " becomes "A" (length 1, rejected
                // by the check below).
                nickname = this@ChangeNameActivity.findViewById<ContainsEmojiEditText>(R.id.etInputName).text.toString().trim { it <= ' ' }
                if (nickname.length <= 1) {
                    ToastUtils.instance.showToast("昵称请设置2-10个字")
                    return
                }
                // If getService() returns null the safe call skips the request, so nothing is
                // saved and no message is shown.
                AppServiceLocator.getService()?.setUserName(nickname, object : ResultCallback<UserInfoReturn>() {
                    override fun onSuccess(userInfo: UserInfoReturn) {
                        // The session is updated only after the server accepts the name, so a
                        // failed request leaves the old nickname in place.
                        UserSession.nickname = nickname
                        ToastUtils.instance.showToast("保存成功")
                        // Subscribers such as EditProfileActivity reload user info on this event
                        // before this screen finishes.
                        EventBus.getDefault().post(RefreshUserInfoEvent())
                        finish()
                    }

                    // Failures arrive here with a code and message; the base handling runs first,
                    // then the message is shown as a toast.
                    override fun onEvent(code: String, errorMsg: String) {
                        super.onEvent(code, errorMsg)
                        ToastUtils.instance.showToast(errorMsg)
                    }
                })
            }
        })
        this.findViewById<ContainsEmojiEditText>(R.id.etInputName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The colour test uses the untrimmed text, so any character, spaces included,
                // turns the save title orange.
                if (s.toString().length > 0) {
                    getRightTitleView().setTextColor(resources.getColor(R.color.common_orange))
                } else {
                    getRightTitleView().setTextColor(resources.getColor(R.color.common_black))
                }
                val etContent = this@ChangeNameActivity.findViewById<ContainsEmojiEditText>(R.id.etInputName)
                // After every edit the cursor is moved to the end of the text.
                etContent.setSelection(etContent.text.toString().length)
            }
        })
    }

    companion object {
        fun start(context: Context) {
            val bundle = Bundle()
            // Opens the screen with an empty bundle; no extras are read by this activity.
            ActivityLauncher.launch(context, ChangeNameActivity::class.java, false, bundle)
        }
    }
}
