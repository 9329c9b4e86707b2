/*
 * Loads one page of course orders, 20 per request from start, by suspending on
 * OrderCourseCallback. This request keys the user as user_id, while the ebook and VIP list
 * requests send userId.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils

import kotlin.coroutines.suspendCoroutine

suspend fun getOrder(start: Int) = Result.success(suspendCoroutine<ResultListBean<OrderCourseBean>> {
    val data = HashMap<String, Any>()
    data["user_id"] = LoginUtils.getUserId()
    data["start"] = start
    data["count"] = 20
    RequestUtils.addCommonParams(data)
    UserRepository.getApi().listCourseOrders(data).enqueue(OrderCourseCallback(it))
})
