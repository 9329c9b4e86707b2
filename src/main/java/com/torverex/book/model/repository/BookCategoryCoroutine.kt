/*
 * Suspends on the category-list request and returns its resumed body in a successful Result.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CategoryBean
import kotlin.coroutines.suspendCoroutine

/**
 * Callback exceptions are thrown from here, not returned as Result.failure.
 */
suspend fun bookCategory(): Result<ResultListBean<CategoryBean>> = Result.success(suspendCoroutine<Any?> {
    BookRepository.service.bookCategory().enqueue(
        BookCategoryCallback(
            it
        )
    )
} as ResultListBean<CategoryBean>)
