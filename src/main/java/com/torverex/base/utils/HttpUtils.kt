/*
 * Bridges Retrofit callbacks into coroutines and delivers request outcomes as LiveData. await
 * enqueues a Call and resumes with the body, or throws a CustomException when a result bean's code
 * is not "0". fire runs a suspend block inside a liveData builder, so exceptions from await reach
 * its catch, which shows toasts, turns list errors into an empty ResultListBean and emits
 * Result.failure.
 */
package com.torverex.base.utils

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import java.net.UnknownHostException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * 执行 [block]，出错时先提示信息，最后总是发送 Result.failure
 * code 为 "-1" 时 不发送任何结果
 */
fun <T> fire(context: CoroutineContext, block: suspend () -> Result<T>): LiveData<Result<T>> = liveData(context) {
    // Exceptions from block are caught here; on success the Result is emitted once at the end.
    val result = try {
        block()
    } catch (e: Exception) {
        when (e) {
            is CustomException -> {
                if (e.isList) { //处理list 异常
                    if (e.code != "-505" && !TextUtils.isEmpty(e.message)) {
                        //除了 -505 之外要给出信息
                        ToastUtils.showToast(e.message!!)
                    }
                    // List errors first emit an empty ResultListBean with code "0", and the
                    // failure below is still emitted afterwards, so observers get two values; e.g.
                    // code "-505" emits the empty list with no toast, then Result.failure.
                    emit(Result.success(ResultListBean(ArrayList<Any>(), "0", "") as T))
                } else {
                    if (e.code == "-1") {
                        // Code "-1" leaves the builder without emitting, so observers get no value
                        // for this request.
                        return@liveData
                    } else if (!TextUtils.isEmpty(e.message)) {
                        ToastUtils.showToast(e.message!!)
                    }
                }
            }
            is ListTrashException -> {
                emit(Result.success(ResultListBean(ArrayList<Any>(), "0", "") as T))
            }
            else -> {
                LogUtils.logDebug("fire code is  message is ${e.message}}")
                ToastUtils.showToast("接口请求错误")
            }
        }
        Result.failure<T>(e)
    }
    emit(result)
}

/**
 * Suspends until the enqueued call calls back; reified T lets failures and null bodies resume with
 * an instance from T's no-argument constructor instead of throwing.
 */
suspend inline fun <reified T> Call<T>.await(): T = suspendCoroutine { continuation ->
    enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            if (t is HttpException) {
            } else if (t is UnknownHostException) {
            }
            //失败时返回 T 的默认实例
            continuation.resume(T::class.java.newInstance())
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (body == null) {
                continuation.resume(T::class.java.newInstance())
                return
            }
            if (body is ResultBean<*>) {
                when (body.code) {
                    "0" -> {
                        continuation.resume(body)
                    }
                    else -> {
                        // Requests whose URL contains user/checkCode replace the server message
                        // with a fixed verification-code text.
                        if (call.request().url.toString().contains("user/checkCode")) {
                            val exception = CustomException(body.code, "验证码错误")
                            continuation.resumeWithException(exception)
                        } else {
                            val exception = CustomException(body.code, body.msg)
                            continuation.resumeWithException(exception)
                        }
                    }
                }
            } else if (body is ResultListBean<*>) {
                when (body.code) {
                    "0" -> {
                        continuation.resume(body)
                    }
                    else -> {
                        // The third argument true is passed only for list beans; fire branches on
                        // isList for CustomException.
                        val exception = CustomException(body.code, body.msg, true)
                        continuation.resumeWithException(exception)
                    }
                }
            } else {
                // Bodies of other types skip the code check and are returned as they are.
                continuation.resume(body)
            }
        }
    })
}
