/*
 * Runs API calls for the UI as LiveData and reloads the logged-in user's profile.
 * requestAsLiveData runs a suspending block on the IO dispatcher and toasts failures. On code -510
 * it calls refreshUserInfo before emitting the failure.
 */
package com.torverex.book.http

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.api.BookApi2
import app.server.ApiServiceCreator
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.base.utils.showStringToast
import com.torverex.book.bean.UserBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlinx.coroutines.Dispatchers

/**
 * Blocks on execute() and stores the user only when code is "0". A blank username or a null body
 * changes nothing, and request errors propagate to the caller.
 */
fun refreshUserInfo() {
    val username = LoginUtils.getUsername()
    if (TextUtils.isEmpty(username)) return
    val body = hashMapOf<String, Any>()
    body["username"] = username
    val service = ApiServiceCreator.createService(BookApi2::class.java)
    RequestUtils.addCommonParams(body)
    val response = service.getUser(body).execute()
    val userBean: ResultBean<UserBean>? = response.body()
    if (null == userBean) {
        return
    } else {
        if (userBean.code == "0") {
            LoginUtils.setUserBean(userBean.data)
        }
    }
}

fun <T> requestAsLiveData(block: suspend () -> Result<T>): LiveData<Result<T>> = liveData(Dispatchers.IO) {
    val result = try {
        block()
    } catch (e: Exception) {
        if (e is CustomException) {
            if ("-510" == e.code) {
                showStringToast(e.message ?: "您的会员信息发生改变")
                // runCatching keeps a failed profile reload from replacing the original exception,
                // which is still emitted as the failure below.
                runCatching { refreshUserInfo() }
            } else {
                if (e.isList) {
                    // List requests fall back to an empty list instead of a failure
                    if ("-505" != e.code && !TextUtils.isEmpty(e.message)) {
                        showStringToast(e.message ?: "接口请求错误")
                    }
                    // Codes of -505 and blank messages get no toast. The empty bean goes out with
                    // code "0", and the block ends without emitting a failure.
                    val emptyResult = Result.success(ResultListBean(arrayListOf<Any?>(), "0", ""))
                    emit(emptyResult as Result<T>)
                    return@liveData
                } else {
                    showStringToast(e.message ?: "接口请求错误")
                }
            }
        } else {
            showStringToast("接口请求错误")
        }
        Result.failure(e)
    }
    emit(result)
}
