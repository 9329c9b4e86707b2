/*
 * Dialog click listener that queues a new download of the given lesson through
 * CoursePlayerActivity.startDownload, then dismisses the dialog.
 */
package com.torverex.book.module.course.player

import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.book.bean.LessonBean

internal class CourseDownloadListener(private val activity: CoursePlayerActivity, private val lesson: LessonBean) : BaseDialogFragment.OnDialogClickListener {

    override fun onClick(dialog: BaseDialogFragment) {
        activity.startDownload(lesson)
        dialog.dismiss()
    }
}
