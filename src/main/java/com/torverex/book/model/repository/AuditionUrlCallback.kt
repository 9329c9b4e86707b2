/*
 * Bridges a Retrofit callback for lesson audition detail into a suspended coroutine. onFailure
 * turns transport errors into a CustomException with code -2. onResponse resumes with the body
 * when its code is "0" and fails otherwise. Every path resumes the continuation exactly once, as
 * suspendCoroutine requires.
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
 * Holds the continuation handed over by getAuditionUrl; resuming it a second time would throw
 * IllegalStateException.
 */
class AuditionUrlCallback(private val continuation: Continuation<ResultListBean<LessonItemDetail>>)
    : Callback<ResultListBean<LessonItemDetail>> {

    override fun onFailure(call: Call<ResultListBean<LessonItemDetail>>, t: Throwable) {

        t.printStackTrace()
        // -2 marks a transport failure, distinct from -3 for an empty body.
        val code = "-2"
        val msg =
            if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置"
            else "接口请求错误"
        // The class-name comparison compares a class with itself, so the third argument is always
        // true here.
        continuation.resumeWithException(CustomException(code, msg, ResultListBean::class.java.name == ResultListBean::class.java.name))

    }

    override fun onResponse(
        call: Call<ResultListBean<LessonItemDetail>>,
        response: Response<ResultListBean<LessonItemDetail>>
    ) {


        val body = response.body()
        if (body == null) {
            // Retrofit yields a null body for non-2xx responses as well, so HTTP error statuses
            // also end up as -3.
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
        } else {

            when(body) {
                is ResultBean<*> -> {//是这种类型的肯定不为空
                    val code = body.code
                    // Only code "0" counts as success; any other code is thrown together with the
                    // server's msg.
                    if (code == "0") continuation.resume(body)
                    else continuation.resumeWithException(CustomException(code, body.msg))
                }
                is ResultListBean<*> -> {
                    val code = body.code
                    if (code == "0") continuation.resume(body)
                    else continuation.resumeWithException(CustomException(code, body.msg, true))
                }
                else -> {//不含基类，直接是实体类
                    continuation.resume(body)
                }
            }
        }

    }

}
