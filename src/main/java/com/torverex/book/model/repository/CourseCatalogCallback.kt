/*
 * Adapts the Retrofit callback for a course catalog request to a coroutine continuation supplied
 * by the caller. The callback settles the continuation exactly once. A failed call gives
 * CustomException "-2", an empty body gives "-3", and a result bean is accepted only when its code
 * is "0". Other codes keep the server's code and msg, and list results also get a true flag on the
 * exception.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.CatalogResultBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CourseCatalogCallback(private val continuation: Continuation<Any?>) :
    Callback<ResultListBean<CatalogResultBean>> {
    override fun onFailure(call: Call<ResultListBean<CatalogResultBean>>, error: Throwable) {
        error.printStackTrace()
        // Unknown host and HTTP errors pick the network message, and everything else picks the
        // generic one. The name comparison is true, since both sides are the same class.
        continuation.resumeWithException(
            CustomException(
                "-2",
                if (error is HttpException || error is UnknownHostException) {
                    "网络未连接，请检查网络设置"
                } else {
                    "接口请求错误"
                },
                // true when the expected body is a list result
                ResultListBean::class.java.name == ResultListBean::class.java.name
            )
        )
    }

    override fun onResponse(
        call: Call<ResultListBean<CatalogResultBean>>,
        response: Response<ResultListBean<CatalogResultBean>>
    ) {
        val body: Any? = response.body()
        // Retrofit calls onResponse for error statuses with a null body, so those statuses are
        // reported as "-3".
        if (body == null) {
            continuation.resumeWithException(
                CustomException(
                    "-3",
                    "接口请求错误"
                )
            )
            return
        }
        if (body is ResultBean<*>) {
            if (body.code == "0") {
                continuation.resume(body)
            } else {
                continuation.resumeWithException(
                    CustomException(
                        body.code,
                        body.msg
                    )
                )
            }
        } else if (body !is ResultListBean<*>) {
            // A body of any other type resumes without a code check.
            continuation.resume(body)
        } else if (body is ResultListBean<*>) {
            // A list result succeeds only with code "0". Any other code becomes an exception
            // flagged true.
            if (body.code == "0") {
                continuation.resume(body)
            } else {
                continuation.resumeWithException(
                    CustomException(
                        body.code,
                        body.msg,
                        true
                    )
                )
            }
        }
    }
}
