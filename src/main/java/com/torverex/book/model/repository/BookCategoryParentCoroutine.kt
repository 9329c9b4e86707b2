/*
 * Does the same as the no-argument bookCategory overload, but requests the categories under
 * parentId.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CategoryBean
import kotlin.coroutines.suspendCoroutine

/**
 * Only the success value is wrapped in Result; failures surface as thrown CustomException.
 */
suspend fun bookCategory(parentId: Long): Result<ResultListBean<CategoryBean>> = Result.success(suspendCoroutine<Any?> {
    BookRepository.service.bookCategory(parentId).enqueue(
        BookCategoryParentCallback(
            it
        )
    )
} as ResultListBean<CategoryBean>)
