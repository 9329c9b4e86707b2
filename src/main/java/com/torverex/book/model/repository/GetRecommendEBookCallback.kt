/*
 * Resumes a suspended recommended-e-book request from Retrofit's callback, with exactly one resume
 * per outcome. Failures before any response give a CustomException coded "-2", with the list flag
 * set because the compared class names are identical. An empty body gives code "-3". A list or
 * single result coded "0" is returned as it is. Other codes turn into a CustomException with the
 * server's code and message, and list responses also carry the list flag. Unknown body types are
 * resumed unchecked.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.BookBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GetRecommendEBookCallback(private val continuation: Continuation<Any?>) :
    Callback<ResultListBean<BookBean>> {

    override fun onFailure(call: Call<ResultListBean<BookBean>>, t: Throwable) {
        t.printStackTrace()
        val msg =
            if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
        // The flag tells whether the expected response is a list response
        val customException =
            CustomException(
                "-2", msg,
                ResultListBean::class.java.name == ResultListBean::class.java.name
            )
        continuation.resumeWithException(customException)
    }

    override fun onResponse(call: Call<ResultListBean<BookBean>>, response: Response<ResultListBean<BookBean>>) {
        val body: Any? = response.body()
        // A non-2xx status also reaches this branch, because Retrofit gives no parsed body for it.
        if (body == null) {
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            return
        }
        when (body) {
            is ResultBean<*> -> {
                if (body.code == "0") {
                    continuation.resume(body)
                } else {
                    continuation.resumeWithException(CustomException(body.code, body.msg))
                }
            }
            is ResultListBean<*> -> {
                if (body.code == "0") {
                    continuation.resume(body)
                } else {
                    // A code such as "500" resumes as CustomException("500", msg, true), so catch
                    // sites can tell list errors apart.
                    continuation.resumeWithException(
                        CustomException(
                            body.code,
                            body.msg,
                            true
                        )
                    )
                }
            }
            else -> {
                // Unrecognised body types skip the code check and resume as success.
                continuation.resume(body)
            }
        }
    }
}
