/*
 * Shows one help-center question, picked by the id the launcher passes in, and lets the user vote
 * on it. Launcher.start stores the id under the "pid" extra. onCreate reads it back and then wires
 * the two vote rows and the load call to that same id. The service's getProblem fills the title
 * and answer, and a failed load shows a toast. A successful vote swaps the pair of thumb icons so
 * that only the chosen one shows its pressed image, while failed votes change nothing.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.Logger
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.AppIds
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.QuesData

class QuestionsDetailAcitivity : ToolbarActivity() {
    /**
     * Holds the id read in onCreate. It is null before that or when the intent has no "pid" extra,
     * and the !! uses below then throw.
     */
    private var pid: String? = null

    companion object Launcher {
        fun start(context: Context, pid: String) {
            val intent = Intent(context, QuestionsDetailAcitivity::class.java)
            // The key must match the one onCreate reads back.
            intent.putExtra("pid", pid)
            context.startActivity(intent)
        }
    }

    fun getPid(): String? {
        return pid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questions_detail)
        pid = intent.getStringExtra("pid")
        setToolbarTitle("帮助中心")
        findViewById<LinearLayout>(AppIds.ViewIds.ll_good_up).setOnClickListener {
            // Both vote rows call the same method and differ only in the first argument, "1" here
            // and "2" for the down row. pid is read when the row is tapped, not when the listener
            // is built.
            AppServiceLocator.getService()?.submitProblemAnswer(
                    "1", pid!!, object : ResultCallback<String>() {
                override fun onSuccess(result: String) {
                    // Each success sets both icons, so voting the other way later swaps them back.
                    findViewById<ImageView>(AppIds.ViewIds.iv_good_up).setImageResource(
                            R.mipmap.ic_good_up_p)
                    findViewById<ImageView>(AppIds.ViewIds.iv_good_down).setImageResource(
                            R.mipmap.ic_good_down_g)
                }

                // Vote errors are dropped, so the icons keep their previous state.
                override fun onEvent(code: String, errorMsg: String) {
                }
            })
        }
        findViewById<LinearLayout>(AppIds.ViewIds.ll_good_down).setOnClickListener {
            AppServiceLocator.getService()?.submitProblemAnswer(
                    "2", pid!!, object : ResultCallback<String>() {
                override fun onSuccess(result: String) {
                    findViewById<ImageView>(AppIds.ViewIds.iv_good_down).setImageResource(
                            R.mipmap.ic_good_down_p)
                    findViewById<ImageView>(AppIds.ViewIds.iv_good_up).setImageResource(
                            R.mipmap.ic_good_up_g)
                }

                override fun onEvent(code: String, errorMsg: String) {
                }
            })
        }
        Logger.log("problemid=" + pid)

        // If getService() returns null, the safe call skips the request and the title and answer
        // stay as the layout left them.
        AppServiceLocator.getService()?.getProblem(
                pid!!, object : ResultCallback<QuesData>() {
            override fun onSuccess(question: QuesData) {
                findViewById<TextView>(AppIds.ViewIds.tv_que_title).text = question.title
                findViewById<TextView>(AppIds.ViewIds.tv_que_answer).text = question.answer
            }

            override fun onEvent(code: String, errorMsg: String) {
                ToastUtils.instance.showToast(errorMsg)
            }

        })
    }
}
