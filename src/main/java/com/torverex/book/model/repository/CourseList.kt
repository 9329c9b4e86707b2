/*
 * Suspends until a course list for the given id, resource type and start value arrives, then wraps
 * it in Result.success.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CourseBean
import kotlin.coroutines.suspendCoroutine

suspend fun courseList(id: Long, resourceType: Int, start: Int) =
    Result.success(suspendCoroutine<ResultListBean<CourseBean>> {
        CourseRepository.bookService.courseList(id, resourceType, start).enqueue(CourseListCallback(it))
    })
