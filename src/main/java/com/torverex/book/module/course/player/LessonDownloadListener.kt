/*
 * Dialog click listener that restarts the existing download task for the given lesson by id, then
 * dismisses the dialog.
 */
package com.torverex.book.module.course.player

import app.download.DownloadManager
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.book.bean.LessonBean

internal class LessonDownloadListener(private val lesson: LessonBean) : BaseDialogFragment.OnDialogClickListener {

    override fun onClick(dialog: BaseDialogFragment) {
        DownloadManager.getInstance().startTask(lesson.id)
        dialog.dismiss()
    }
}
