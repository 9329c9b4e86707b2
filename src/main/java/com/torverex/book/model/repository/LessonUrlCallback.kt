/*
 * Resumes getUrl's coroutine from the Retrofit callback for a lesson's user-specific detail.
 * Failures before a response become code -2 with a message chosen by exception type. A null body
 * becomes -3. Otherwise the body's code decides: "0" resumes with the body, and anything else
 * throws the server's code and msg.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.LessonItemDetail
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Wraps the single continuation of one getUrl call, so each request needs its own instance.
 */
class LessonUrlCallback(private val continuation: Continuation<ResultListBean<LessonItemDetail>>)
    : Callback<ResultListBean<LessonItemDetail>> {

    override fun onFailure(call: Call<ResultListBean<LessonItemDetail>>, t: Throwable) {

        // The stack trace is printed before the error is mapped, because the original throwable is
        // not kept in the CustomException.
        t.printStackTrace()
        val code = "-2"
        val msg =
            if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置"
            else "接口请求错误"
        // The self-comparison of ResultListBean is always true, so the list flag is set on
        // transport failures.
        continuation.resumeWithException(CustomException(code, msg, ResultListBean::class.java.name == ResultListBean::class.java.name))

    }

    override fun onResponse(
        call: Call<ResultListBean<LessonItemDetail>>,
        response: Response<ResultListBean<LessonItemDetail>>
    ) {

        val body = response.body()
        // Any response without a parsed body, including an HTTP error status, ends here as -3.
        if (body == null) {
            continuation.resumeWithException(
                CustomException("-3", "接口请求错误")
            )
        } else {

            when (body) {
                is ResultBean<*> -> {//是这种类型的肯定不为空
                    val code = body.code
                    // Code "0" is the only success value, and the body is handed back unchanged.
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
                    val code = body.code
                    // A failing list response passes true as the third argument, the same flag
                    // that onFailure passes.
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
                else -> {//不含基类，直接是实体类
                    // A body without either wrapper type is trusted as the result, since there is
                    // no code to inspect.
                    continuation.resume(
                        body
                    )
                }
            }
        }

    }

}
