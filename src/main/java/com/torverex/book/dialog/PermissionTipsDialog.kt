/*
 * Shows a tip string in the tv_tips text view of the dialog_permission_tips layout. The nested
 * builder applies fixed display settings when it is made and collects the text through setTips.
 * Its create copies that text onto a new dialog, which initView later writes into the view, so
 * setTips must come before create.
 */
package com.torverex.book.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.dialog.DialogConfig
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.book.R

class PermissionTipsDialog : DefaultDialog {

    /**
     * A dialog built with this constructor keeps tips null, so initView shows no tip text.
     */
    constructor()

    constructor(context: Context, config: DialogConfig) : super(context, config)

    class PermissionTipsBuilder(context: Context) :
        BaseDialogFragment.Builder<PermissionTipsBuilder, PermissionTipsDialog>(
            context, R.layout.dialog_permission_tips
        ) {

        // Defaults to empty, so a builder used without setTips yields a dialog showing empty text
        // rather than null.
        private var tips: String = ""

        init {
            setStyle(ViewGroup.LayoutParams.MATCH_PARENT)
            setAnimation(ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.TOP)
            setMaxWidth(14)
            setHeight(14)
            setMaxHeight(20)
        }

        fun setTips(tips: String): PermissionTipsBuilder = apply { this.tips = tips }

        override fun create(): PermissionTipsDialog {
            val dialog = PermissionTipsDialog(context, config)
            // The builder is nested in the dialog class, so it can assign the dialog's private
            // tips field directly.
            dialog.tips = this.tips
            return dialog
        }
    }

    private var tips: String? = null

    override fun initView(view: View) {
        super.initView(view)
        val tvTips = view.findViewById<AppCompatTextView>(R.id.tv_tips)
        tvTips.text = this.tips
    }

}
