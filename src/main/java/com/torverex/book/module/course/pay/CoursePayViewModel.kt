/*
 * Turns pay actions into request parameter maps and exposes the server replies as LiveData. Each
 * public method fills a map, adds the common params and sets it on a private trigger LiveData.
 * switchMap then calls the matching OrderRepository method. Each result LiveData therefore follows
 * only the latest request made on its trigger.
 */
package com.torverex.book.module.course.pay

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.torverex.base.base.BaseViewModel
import com.torverex.book.model.repository.OrderRepository
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils

class CoursePayViewModel : BaseViewModel() {

    private val prePayLiveData = MutableLiveData<HashMap<String, Any>>()
    private val goPayLiveData = MutableLiveData<HashMap<String, Any>>()
    private val payIdLiveData = MutableLiveData<HashMap<String, Any>>()

    val createOrderResult = Transformations.switchMap(prePayLiveData) {
        OrderRepository.createOrder(it)
    }
    val chargeResult = Transformations.switchMap(goPayLiveData) {
        OrderRepository.createCharge(it)
    }
    val orderDetailResult = Transformations.switchMap(payIdLiveData) {
        OrderRepository.queryCharge(it)
    }

    fun requestWxPay(orderId: Long, amount: Double) {
        val params = HashMap<String, Any>()
        params["user_id"] = LoginUtils.getUserId()
        params["order_id"] = orderId
        params["payment_method"] = 2
        // Amounts are sent in cents and rounded. For example, 19.9 * 100 is 1989.9999999999998 in
        // floating point, which rounds to 1990, while a plain toInt would give 1989.
        params["amount"] = Math.round(amount * 100).toInt()
        params["w_openid"] = "openId"
        RequestUtils.addCommonParams(params)
        goPayLiveData.value = params
    }

    fun prePay(id: Long, amount: Double, name: String) {
        startLoading()
        val params = HashMap<String, Any>()
        params["user_id"] = LoginUtils.getUserId()
        // is_vip is read from LoginUtils when the call is made, the same source the activity uses
        // to choose the amount.
        params["is_vip"] = if (LoginUtils.isVip) 1 else 0
        params["course_id"] = id
        params["info"] = "info"
        params["title"] = name
        params["amount"] = Math.round(amount * 100).toInt()
        RequestUtils.addCommonParams(params)
        prePayLiveData.value = params
    }

    fun queryPayStatus(chargeLogId: String) {
        val params = HashMap<String, Any>()
        params["user_id"] = LoginUtils.getUserId()
        params["charge_log_id"] = chargeLogId
        RequestUtils.addCommonParams(params)
        payIdLiveData.postValue(params)
    }
}
