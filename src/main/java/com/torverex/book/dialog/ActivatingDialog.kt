/*
 * Collects an activation code typed into the dialog and hands it to an OnActivatingListener. The
 * Builder keeps the listener and passes it to the dialog in create(), so its setListener must be
 * called before create(). When the confirm view fires, the typed text is trimmed; empty input only
 * shows a toast, and any other input goes to the listener together with the dialog. The dialog
 * does not close itself, so the listener decides whether to dismiss it.
 */
package com.torverex.book.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.dialog.DialogConfig
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R

/**
 * 激活
 */
class ActivatingDialog : DefaultDialog {

    /**
     * Stays null for a dialog made with the no-argument constructor until setListener is called;
     * while null, a non-empty code is dropped without feedback.
     */
    private var listener: OnActivatingListener? = null

    override fun initView(view: View) {
        super.initView(view)

        requireView().findViewById<TextView>(R.id.tv_define).setOnDoubleClickListener {
            // Trimming means "  AB12 " is sent as "AB12", and input of only spaces counts as
            // empty.
            val text = requireView().findViewById<EditText>(R.id.et_code).text.trim().toString()
            if (text.isEmpty()) {
                showStringToast("请输入激活码")
                return@setOnDoubleClickListener
            }
            // The dialog itself is passed so the listener can dismiss it or keep it open after
            // checking the code.
            listener?.onActivating(this, text)
        }
    }

    fun setListener(listener: OnActivatingListener?) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Builder constructor(context: Context, @LayoutRes layoutRes: Int = R.layout.dialog_activating) : BaseDialogFragment.Builder<Builder, ActivatingDialog>(context, layoutRes) {

        private var listener: OnActivatingListener? = null

        init {
            setMaxWidth(32)
            setHeight(32)
        }

        fun setListener(onActivatingListener: OnActivatingListener): Builder {
            this.listener = onActivatingListener
            return this
        }

        /**
         * The listener may still be null here if the Builder's setListener was never called.
         */
        override fun create(): ActivatingDialog {
            val dialog = ActivatingDialog(context, config)
            dialog.setListener(listener)
            return dialog
        }
    }

    constructor() : super()

    constructor(context: Context, config: DialogConfig?) : super(context, config)

    interface OnActivatingListener {

        fun onActivating(dialog: ActivatingDialog, code: String)

    }
}
