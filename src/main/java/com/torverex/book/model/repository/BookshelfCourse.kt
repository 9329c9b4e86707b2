/*
 * Loads one page of the logged-in user's bookshelf courses. When nobody is logged in it fails fast
 * with code -4, before any request is sent.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.CourseBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

suspend fun getBookshelfCourse(start: Int): Result<ResultListBean<CourseBean>> {
    if (!LoginUtils.isLoggedIn()) {
        throw CustomException("-4", "", true)
    }

    // count fixes the page size at 20, and start is passed through unchanged.
    val map = hashMapOf<String, Any>("user_id" to LoginUtils.getUserId(), "start" to start, "count" to 20)

    return Result.success(suspendCoroutine {
        // Common parameters are merged into this same map right before the call is enqueued.
        RequestUtils.addCommonParams(map)
        CourseRepository.bookService.getBookshelfCourses(map).enqueue(BookshelfCourseCallback(it))
    })
}
