/*
 * Works like the audition lookup but goes through getLessonAuditionForUser. The lesson detail
 * comes back via LessonUrlCallback, and failures are thrown rather than wrapped in a Result.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.LessonItemDetail
import com.torverex.book.utils.LoginUtils
import kotlin.coroutines.suspendCoroutine

/**
 * 查看课程Url
 */
suspend fun getUrl(lessonId: Long): Result<ResultListBean<LessonItemDetail>> =

    Result.success(suspendCoroutine {
        CourseRepository.bookService.getLessonAuditionForUser(lessonId, LoginUtils.getUsername()).enqueue(LessonUrlCallback(it))
    })
