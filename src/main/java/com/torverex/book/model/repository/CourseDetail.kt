/*
 * Suspends until a course lookup by id finishes, then wraps the delivered body in Result.success;
 * failures surface as thrown exceptions instead.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.CourseBean
import com.torverex.book.utils.LoginUtils
import kotlin.coroutines.suspendCoroutine

suspend fun courseDetail(id: Long) =
    Result.success(
    if (!LoginUtils.isLoggedIn()) {
        // The anonymous request is used when logged out; the logged-in branch adds the username.
        suspendCoroutine<ResultBean<CourseBean>> {
            CourseRepository.bookService.getCourse(id).enqueue(CourseDetailCallback(it))
        }
    } else {
        suspendCoroutine<ResultBean<CourseBean>> {
            CourseRepository.bookService.getCourseForUser(id, LoginUtils.getUsername()).enqueue(CourseDetailLoggedInCallback(it))
        }
    })
