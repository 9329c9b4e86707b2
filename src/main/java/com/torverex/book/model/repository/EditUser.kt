/*
 * Updates the logged-in user's nickname and city on the server and suspends until the reply
 * arrives, returning the UserBean result. The request map holds the stored username, the two
 * arguments and the common parameters. The enqueued Retrofit callback resumes the coroutine once.
 * A code of "0" yields Result.success; connection errors, an empty body or any other code are
 * thrown as CustomException.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.UserBean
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
suspend fun editUser(nickname: String, location: String): Result<ResultBean<UserBean>> {
    val map = hashMapOf<String, Any>().apply {
        // The user is identified by the username from LoginUtils, not by the user id that the
        // address and account requests send.
        put("username", LoginUtils.getUsername())
        put("nickname", nickname)
        // The location argument is sent under the key city.
        put("city", location)
    }

    RequestUtils.addCommonParams(map)

    val bean = suspendCoroutine<Any?> { continuation ->
        UserRepository.getApi().editUser(map).enqueue(object : Callback<ResultBean<UserBean>> {
            override fun onFailure(call: Call<ResultBean<UserBean>>, t: Throwable) {
                // The throwable is only printed to the log; the CustomException built below
                // carries a fixed message, not its details.
                t.printStackTrace()
                val errorMsg = if (t is HttpException || t is UnknownHostException) {
                    "网络未连接，请检查网络设置"
                } else {
                    "接口请求错误"
                }
                // ResultListBean and ResultBean have different class names, so the flag passed is
                // false.
                continuation.resumeWithException(CustomException("-2", errorMsg, ResultListBean::class.java.name == ResultBean::class.java.name))
            }

            override fun onResponse(call: Call<ResultBean<UserBean>>, response: Response<ResultBean<UserBean>>) {
                when (val result: Any? = response.body()) {
                    // For example, an HTTP 500 reply leaves body() null under Retrofit and ends
                    // here as code "-3".
                    null -> {
                        continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                    }

                    is ResultBean<*> -> {
                        when (result.code) {
                            "0" -> {
                                continuation.resume(result)
                            }

                            else -> {
                                // A reply such as code "1" with its msg is thrown with that code
                                // and msg unchanged.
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
                                continuation.resumeWithException(CustomException(result.code, result.msg, true))
                            }
                        }
                    }

                    else -> continuation.resume(result)
                }
            }
        })
    }

    // The unchecked cast restores the UserBean type argument that the Any? continuation dropped;
    // generic arguments are not checked at runtime.
    return Result.success(bean as ResultBean<UserBean>)
}
