/*
 * Shows a progress bar with a percentage label. ProgressBuilder sizes the dialog and turns off
 * both the dim background and cancelling by an outside touch. initView starts the display at 0,
 * and callers then push new values through updateProgress.
 */
package com.torverex.book.dialog

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.dialog.DialogConfig
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.book.R

class ProgressDialog : DefaultDialog {

    constructor()
    constructor(context: Context, config: DialogConfig) : super(context, config)

    override fun initView(view: View) {
        super.initView(view)
        updateProgress(0)
    }

    /**
     * Writes the value both as text and as the bar position; for example, 42 becomes "(42%)" on
     * the label. It looks views up through requireView(), so it needs the dialog's view to exist.
     */
    fun updateProgress(progress: Int) {
        requireView().findViewById<TextView>(R.id.tv_progress).text = "($progress%)"
        requireView().findViewById<ProgressBar>(R.id.progress_bar).progress = progress
    }

    class ProgressBuilder(context: Context, @LayoutRes layoutRes: Int = R.layout.dialog_progress) : BaseDialogFragment.Builder<ProgressBuilder, ProgressDialog>(context, layoutRes) {
        init {
            setMaxWidth(30)
            setHeight(30)
            setCanceledOnTouchOutside(false)
            setDimEnabled(false)
        }

        override fun create(): ProgressDialog {
            return ProgressDialog(context, config)
        }
    }
}
