/*
 * Turns the discovery home request's Retrofit callback into a coroutine resumption. Network-level
 * failures are thrown as CustomException code -2, and a missing body as -3. A present body is
 * checked by wrapper type: code "0" resumes the caller, and any other code is thrown carrying msg.
 * No branch resumes twice, and none leaves the continuation pending.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.FindHomeBean
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Captured from suspendCoroutine in findHome; it stays valid only until one of the callbacks below
 * resumes it.
 */
class FindHomeCallback (private val continuation: Continuation<ResultBean<FindHomeBean>>
    ) : Callback<ResultBean<FindHomeBean>> {

        override fun onFailure(call: Call<ResultBean<FindHomeBean>>, t: Throwable) {
            t.printStackTrace()
            // -2 is reserved for transport-level failures, so it never comes from the server
            // payload.
            val code = "-2"
            val msg =
                if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置"
                else "接口请求错误"
            // ResultBean and ResultListBean are different classes, so this list flag evaluates to
            // false for the single-object endpoint.
            continuation.resumeWithException(
                CustomException(
                    code,
                    msg,
                    ResultBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }

        override fun onResponse(call: Call<ResultBean<FindHomeBean>>, response: Response<ResultBean<FindHomeBean>>) {
            val body = response.body()
            // Error HTTP statuses also leave body() null in Retrofit, so they are reported as -3
            // rather than as a server code.
            if (body == null) {
                continuation.resumeWithException(
                    CustomException("-3", "接口请求错误")
                )
            } else {
                when (body) {
                    is ResultBean<*> -> {  //是这种类型的肯定不为空
                        // Success is decided solely by the string code "0", and no numeric parsing
                        // takes place.
                        val code = body.code
                        if (code == "0") continuation.resume(
                            body
                        )
                        else continuation.resumeWithException(
                            CustomException(
                                code,
                                body.msg
                            )
                        )
                    }
                    is ResultListBean<*> -> {
                        // The list-wrapper branch passes true as its third argument, matching the
                        // flag used for list failures elsewhere.
                        val code = body.code
                        if (code == "0") continuation.resume(
                            body
                        )
                        else continuation.resumeWithException(
                            CustomException(
                                code,
                                body.msg,
                                true
                            )
                        )
                    }
                    else -> {  //不含基类，直接是实体类
                        // A plain entity body carries no code to check, so it is returned
                        // directly.
                        continuation.resume(
                            body
                        )
                    }
                }
            }
        }
    }
