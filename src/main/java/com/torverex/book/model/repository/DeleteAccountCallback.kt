/*
 * Turns the Retrofit callback for the account-cancellation call into a coroutine resume. The
 * request function enqueues the call with this object, and each callback path resumes the held
 * continuation once: with the body on success, or with a CustomException carrying a code and
 * message on a transport failure, an empty body or a non-zero result code.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.UserBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class DeleteAccountCallback(private val continuation: Continuation<ResultBean<UserBean>>) : Callback<ResultBean<UserBean>> {

    override fun onFailure(call: Call<ResultBean<UserBean>>, error: Throwable) {
        error.printStackTrace()
        // Unreachable-host and HTTP errors get the network-not-connected message, and any other
        // throwable gets the generic request-error message; both use code -2.
        val message = if (error is HttpException || error is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        continuation.resumeWithException(
            CustomException("-2", message, ResultBean::class.java.name == ResultListBean::class.java.name)
        )
    }

    override fun onResponse(call: Call<ResultBean<UserBean>>, response: Response<ResultBean<UserBean>>) {
        val result: Any? = response.body()
        if (result == null) {
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            // Returning here stops the branches below from resuming the continuation a second
            // time, which would throw IllegalStateException.
            return
        }

        // the body may be any response bean type, so it is handed on without a type check
        @Suppress("UNCHECKED_CAST")
        val target = continuation as Continuation<Any?>

        if (result is ResultBean<*>) {
            // Only code "0" counts as success; a body with code "1001" would resume the caller
            // with CustomException("1001", msg).
            if (result.code == "0") {
                target.resume(result)
            } else {
                continuation.resumeWithException(CustomException(result.code, result.msg))
            }
        } else if (result is ResultListBean<*>) {
            if (result.code == "0") {
                target.resume(result)
            } else {
                continuation.resumeWithException(CustomException(result.code, result.msg, true))
            }
        } else {
            target.resume(result)
        }

    }

}
