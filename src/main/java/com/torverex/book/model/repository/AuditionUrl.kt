/*
 * Fetches the audition detail for a lesson by suspending until AuditionUrlCallback resumes. Server
 * or network errors escape as a thrown CustomException, never as Result.failure.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.LessonItemDetail
import com.torverex.book.utils.LoginUtils
import kotlin.coroutines.suspendCoroutine

/**
 * 查找试听Url
 */
suspend fun getAuditionUrl(lessonId: Long): Result<ResultListBean<LessonItemDetail>> =

    Result.success(suspendCoroutine {
        CourseRepository.bookService.getLessonAudition(lessonId, LoginUtils.getUsername())
            .enqueue(AuditionUrlCallback(it))
    })
