/*
 * Builds the privacy prompt dialog in one of two text sets, chosen by a flag. PrivacyBuilder fixes
 * the layout, size and touch-outside behavior in its init block and records the flag through
 * setPolicyMode. create() hands the flag to the new dialog, and initView reads it once to fill the
 * title, confirm and cancel views. In policy mode the message is built from a start string, a
 * tappable middle string that opens a web page, and an end string. Otherwise only the three
 * exit-prompt texts are set.
 */
package com.torverex.book.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.dialog.DialogConfig
import app.server.ApiUrls
import com.flyco.roundview.RoundTextView
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.torverex.book.module.web.WebActivity

/**
 * 隐私政策
 */
class PrivacyDialog : DefaultDialog {

    /**
     * Set by PrivacyBuilder.create() after construction and read in initView. When false, the
     * dialog shows the exit-prompt texts instead of the policy content.
     */
    private var policyMode = false

    constructor()
    constructor(context: Context, config: DialogConfig) : super(context, config)

    override fun initView(view: View) {
        super.initView(view)
        // Both branches write the same three views (title, confirm, cancel). Only the policy
        // branch touches the divider and the message view.
        if (policyMode) {
            requireView().findViewById<TextView>(R.id.tv_title)
                    .text = ResourcesUtils.getStringById(R.string.user_privacy_policy_title)
            requireView().findViewById<RoundTextView>(R.id.tv_define)
                    .text = ResourcesUtils.getStringById(R.string.user_privacy_policy_agree_next)
            requireView().findViewById<TextView>(R.id.btn_cancel)
                    .text = ResourcesUtils.getStringById(R.string.user_privacy_policy_disagree)
            val string = SpannableString(ResourcesUtils.getStringById(R.string.user_privacy_policy_content))
            // The span runs from 0 to string.length, so the whole middle string is one tap target.
            // The start and end texts around it are not clickable.
            string.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.launchWithHome(
                            dialogContext!!, ApiUrls.userAgreementUrl,
                            "隐私政策", false
                    )
                }

                // Draws the tappable text in the text_blue color with no underline, replacing the
                // default link look.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ResourcesUtils.getColorById(R.color.text_blue)
                    ds.isUnderlineText = false
                }
            }, 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<View>(R.id.view_line).visibility = View.VISIBLE
            val tvContent = requireView().findViewById<TextView>(R.id.tv_message)
            tvContent.text = ResourcesUtils.getStringById(R.string.user_privacy_policy_content_start)
            // Appending keeps the span on the middle piece, so the message reads start, link, end
            // in that order.
            tvContent.append(string)
            tvContent.append(ResourcesUtils.getStringById(R.string.user_privacy_policy_content_end))
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
        } else {
            requireView().findViewById<TextView>(R.id.tv_title)
                    .text = ResourcesUtils.getStringById(R.string.user_privacy_policy_content_exit)
            requireView().findViewById<RoundTextView>(R.id.tv_define)
                    .text = ResourcesUtils.getStringById(R.string.user_privacy_policy_agree_use)
            requireView().findViewById<TextView>(R.id.btn_cancel)
                    .text = ResourcesUtils.getStringById(R.string.user_privacy_policy_disagree_exit)
        }
    }

    class PrivacyBuilder(context: Context) : BaseDialogFragment.Builder<PrivacyBuilder, PrivacyDialog>(context, R.layout.dialog_privacy) {

        private var policyMode = false

        init {
            // match_parent x wrap_content
            setStyle(-1)
            setAnimation(-2)
            // The dialog cannot be dismissed by tapping outside it.
            setCanceledOnTouchOutside(false)
            setMaxWidth(26)
            setHeight(26)
            setMaxHeight(100)
            setWidth(100)
        }

        /**
         * Returns the builder so calls can be chained before create().
         */
        fun setPolicyMode(policyMode: Boolean): PrivacyBuilder {
            this.policyMode = policyMode
            return this
        }

        /**
         * policyMode is copied once here, so calling setPolicyMode after create() does not change
         * this dialog.
         */
        override fun create(): PrivacyDialog {
            val dialog = PrivacyDialog(context, config)
            dialog.policyMode = policyMode
            return dialog
        }
    }
}
