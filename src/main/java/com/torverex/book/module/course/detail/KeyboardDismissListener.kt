/*
 * Hides the detail screen's keyboard before closing the dialog, so the keyboard opened for typing
 * a code does not stay up.
 */
package com.torverex.book.module.course.detail

import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.utils.KeyboardUtils

class KeyboardDismissListener(private val activity: CourseDetailActivity) : BaseDialogFragment.OnDialogClickListener {
    override fun onClick(dialog: BaseDialogFragment) {
        KeyboardUtils.hideKeyboard(activity)
        dialog.dismiss()
    }
}
