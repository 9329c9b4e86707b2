/*
 * Loads one page of VIP orders, 20 at a time from start, through VipOrderListCallback. A non-"0"
 * code surfaces as a thrown CustomException, since Result.success wraps only the value the
 * callback resumes with.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.VipOrderBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils

import kotlin.coroutines.suspendCoroutine

suspend fun getOtherOrder(start: Int) = Result.success(suspendCoroutine<ResultListBean<VipOrderBean>> {
    val data = hashMapOf<String,Any>()
    data["userId"] = LoginUtils.getUserId()
    data["start"] = start
    data["count"] = 20
    RequestUtils.addCommonParams(data)
    UserRepository.getApi().listVipOrders(data).enqueue(VipOrderListCallback(it))
})
