/*
 * Fetches the account record for the logged-in user, suspending until the server answers. A map
 * holding only the user id and the common parameters is enqueued through the user API. Its
 * callback resumes the coroutine once, with either the body or a CustomException. Success requires
 * code "0" and comes back as Result.success; errors propagate as thrown exceptions instead of
 * Result.failure.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.AccountBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
suspend fun getAccount(): Result<ResultBean<AccountBean>> {
    val map = hashMapOf<String, Any>().apply {
        // user_id is the only request-specific field, read from LoginUtils when this runs.
        put("user_id", LoginUtils.getUserId())
    }.apply {
        // The second apply runs after user_id is set and hands the same map to addCommonParams.
        RequestUtils.addCommonParams(this)
    }

    val bean = suspendCoroutine<Any?> { continuation ->
        UserRepository.getApi().getAccount(map).enqueue(object : Callback<ResultBean<AccountBean>> {
            override fun onFailure(call: Call<ResultBean<AccountBean>>, t: Throwable) {
                t.printStackTrace()
                // Only HttpException and UnknownHostException count as no network. A timeout or a
                // converter error falls through to the generic message.
                val errorMsg = if (t is HttpException || t is UnknownHostException) {
                    "网络未连接，请检查网络设置"
                } else {
                    "接口请求错误"
                }
                // The flag compares two distinct class names and so is false, matching the
                // single-result failures below.
                continuation.resumeWithException(CustomException("-2", errorMsg, ResultListBean::class.java.name == ResultBean::class.java.name))
            }

            override fun onResponse(call: Call<ResultBean<AccountBean>>, response: Response<ResultBean<AccountBean>>) {
                // result is typed Any? so the when can test for both wrapper types, even though
                // this call is declared to return ResultBean.
                when (val result: Any? = response.body()) {
                    null -> {
                        continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                    }

                    is ResultBean<*> -> {
                        when (result.code) {
                            "0" -> {
                                continuation.resume(result)
                            }

                            else -> {
                                continuation.resumeWithException(CustomException(result.code, result.msg))
                            }
                        }
                    }

                    is ResultListBean<*> -> {
                        when (result.code) {
                            "0" -> {
                                continuation.resume(result)
                            }

                            else -> {
                                // A list-shaped failure carries true as the third CustomException
                                // argument.
                                continuation.resumeWithException(CustomException(result.code, result.msg, true))
                            }
                        }
                    }

                    else -> continuation.resume(result)
                }
            }
        })
    }

    // Only a normally resumed value reaches this line; resumeWithException makes suspendCoroutine
    // throw before it.
    return Result.success(bean as ResultBean<AccountBean>)
}
