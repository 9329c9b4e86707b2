/*
 * Requests the discovery home page data and suspends until FindHomeCallback either resumes with a
 * ResultBean or throws.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.FindHomeBean
import kotlin.coroutines.suspendCoroutine

/**
 * 发现模块首页
 */
suspend fun findHome(): Result<ResultBean<FindHomeBean>> =

    Result.success(suspendCoroutine {
        CourseRepository.bookService.getDiscoveryHome().enqueue(FindHomeCallback(it))
    })
