/*
 * Shows a link and a password, and copies both to the clipboard when the confirm view is tapped.
 * ResourceBuilder collects the two strings, and create() passes them to the dialog before it is
 * shown, so initView can write them into the labels.
 */
package com.torverex.book.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.dialog.DialogConfig
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R

class ResourceDialog : DefaultDialog {
    private var link = ""
    private var password = ""

    constructor()
    constructor(context: Context, config: DialogConfig) : super(context, config)

    @SuppressLint("SetTextI18n")
    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<TextView>(R.id.tv_link).text = "链接：$link"
        requireView().findViewById<TextView>(R.id.tv_password).text = "密码：$password"
        // confirmView is nullable; when it is null, no copy handler is attached. The dialog is
        // dismissed after the copy attempt whether or not it succeeded.
        confirmView?.setOnDoubleClickListener {
            // The clipboard text is read back from the two labels, so it includes their prefixes.
            // For example, link abc and password 12 become two lines, joined by one newline, that
            // end in abc and 12.
            if (ResourcesUtils.copyToClipboard("${requireView().findViewById<TextView>(R.id.tv_link).text}\n${requireView().findViewById<TextView>(R.id.tv_password).text}")) {
                showStringToast("复制成功")
            } else {
                showStringToast("复制失败")
            }
            dismiss()
        }
    }

    /**
     * Must be called before initView runs; later calls do not update the label already shown.
     */
    fun setLink(link: String) {
        this.link = link
    }

    fun setPassword(password: String) {
        this.password = password
    }

    class ResourceBuilder(context: Context, @LayoutRes layoutRes: Int = R.layout.dialog_resource) : BaseDialogFragment.Builder<ResourceBuilder, ResourceDialog>(context, layoutRes) {
        private var link = ""
        private var password = ""
        init {
            setMaxWidth(32)
            setHeight(32)
            setMaxHeight(100)
            setWidth(100)
        }

        fun setLink(link: String): ResourceBuilder {
            this.link = link
            return this
        }

        fun setPassword(password: String): ResourceBuilder {
            this.password = password
            return this
        }

        override fun create(): ResourceDialog {
            val dialog = ResourceDialog(context, config)
            dialog.setPassword(password)
            dialog.setLink(link)
            return dialog
        }
    }
}
