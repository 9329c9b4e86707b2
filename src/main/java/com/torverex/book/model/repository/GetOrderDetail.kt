/*
 * Fetches the detail of a single course order by id, suspending until OrderDetailCallback resumes.
 * Unlike the list requests it sends no start or count, and it yields a ResultBean instead of a
 * ResultListBean.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.OrderDetailBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils

import kotlin.coroutines.suspendCoroutine

suspend fun getOrderDetail(id: Long) = Result.success(suspendCoroutine<ResultBean<OrderDetailBean>> {
    val data = HashMap<String, Any>()
    data["user_id"] = LoginUtils.getUserId()
    data["id"] = id
    RequestUtils.addCommonParams(data)
    UserRepository.getApi().getCourseOrderDetail(data).enqueue(OrderDetailCallback(it))
})
