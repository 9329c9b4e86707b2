/*
 * Fetches one page of ebook orders by suspending until EbookOrderCallback resumes. A failure is
 * thrown out of suspendCoroutine as a CustomException rather than returned as Result.failure,
 * because Result.success only wraps a resumed value.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.OrderBookBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils

import kotlin.coroutines.suspendCoroutine

suspend fun getEbookOrder(start: Int) = Result.success(suspendCoroutine<ResultListBean<OrderBookBean>>{
    val data = hashMapOf<String,Any>()
    data["userId"] = LoginUtils.getUserId()
    data["status"] = 3
    data["type"] = 1
    data["start"] = start
    data["count"] = 20
    RequestUtils.addCommonParams(data)
    UserRepository.getApi().listBookOrders(data).enqueue(EbookOrderCallback(it))
})
