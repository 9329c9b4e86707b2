/*
 * Handles the activation dialog's confirm: it passes the entered code to the detail screen's view
 * model, hides the keyboard, then closes the dialog.
 */
package com.torverex.book.module.course.detail

import com.torverex.base.utils.KeyboardUtils
import com.torverex.book.dialog.ActivatingDialog

class ActivatingConfirmListener(private val activity: CourseDetailActivity) : ActivatingDialog.OnActivatingListener {

    override fun onActivating(dialog: ActivatingDialog, code: String) {
        activity.viewModel.setActivatingCode(code)
        KeyboardUtils.hideKeyboard(activity)
        dialog.dismiss()
    }
}
