/*
 * Binds extra-reward rule items into a list that uses a single row layout. Each row shows the
 * number of questions answered correctly today and an icon, and the rule's type decides both the
 * icon's image and what a tap on it does. The host sets listener, and only rows whose rule makes
 * the icon clickable call it back with their RulesInfo.
 */
package com.jalmerio.ansquestion.view.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.ret.AnsExtraRewardReturn
import com.jalmerio.ansquestion.view.activity.AnswerActivity

class ExtraRuleAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data.toMutableList()) {
    companion object {
        /**
         * View type key that pairs rule items with vh_extra_rule; bindRulesItem binds nothing for
         * a holder of any other type.
         */
        private var ruleItemType = 89
    }

    /**
     * Read when the icon is tapped rather than when the row is bound, so setting it after binding
     * still reaches rows that are already on screen.
     */
    var listener: AnswerActivity.RuleCallback? = null

    init {
        addItemType(ruleItemType, R.layout.vh_extra_rule)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        bindRulesItem(holder, item)
    }

    protected fun bindRulesItem(helper: BaseViewHolder, item: MultiItemEntity) {
        if (helper.itemViewType == ruleItemType) {
            // The cast assumes every item of the rule view type is a RulesInfo; any other class
            // here throws ClassCastException.
            val rule = item as AnsExtraRewardReturn.RulesInfo

            // For example, num 5 gives the text 今日答对题目数：5.
            helper.setText(R.id.tv_title, "今日答对题目数：" + rule.num)
            val view = helper.getView<ImageView>(R.id.iv_get_extra)

            // Only type 1 gets a click handler that reaches the listener; any other type clears
            // it. Types 0 and 2 change the image, and any other type leaves the image as it was.
            view.setOnClickListener(null)
            if (rule.type == 1) {
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listener?.onRuleSelected(rule)
                    }
                })
                view.setImageResource(R.mipmap.ic_ans_extra_p)
            } else if(rule.type == 0) {

                view.setImageResource(R.mipmap.ic_ans_extra_0)
            }else if(rule.type == 2) {
                view.setImageResource(R.mipmap.ic_ans_extra_n)
            }
        }
    }
}
