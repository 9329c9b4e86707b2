/*
 * Suspends while recommendations for the course id load, then returns the delivered list wrapped
 * in Result.success; errors propagate as exceptions.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CourseBean
import kotlin.coroutines.suspendCoroutine

suspend fun courseRecommendCourseList(id: Long) =
    Result.success(suspendCoroutine<ResultListBean<CourseBean>> {
        CourseRepository.bookService.getCourseRecommendations(id).enqueue(RecommendCourseListCallback(it))
    })
