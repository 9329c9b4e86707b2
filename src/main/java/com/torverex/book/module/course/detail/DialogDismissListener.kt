/*
 * Closes the dialog it is attached to and does nothing else; used for the course-expired notice.
 */
package com.torverex.book.module.course.detail

import com.torverex.base.dialog.BaseDialogFragment

class DialogDismissListener : BaseDialogFragment.OnDialogClickListener {
    override fun onClick(dialog: BaseDialogFragment) {
        dialog.dismiss()
    }
}
