/*
 * Wraps three FeedbackApi calls in suspending blocks that are passed to requestAsLiveData: sending
 * feedback, loading the feedback list and loading the message list. Each method enqueues a
 * Retrofit call and suspends in suspendCoroutine until the callback resumes it exactly once,
 * either with the response body or with a CustomException. All three map results the same way. A
 * transport failure becomes code "-2", a missing body becomes "-3", a body whose code is "0" is
 * returned, and any other code is raised with the server's code and msg. The user id or username
 * is read from LoginUtils each time a request is built.
 */
package com.torverex.book.model.repository

import android.os.Build
import android.text.TextUtils
import app.api.FeedbackApi
import app.server.ApiServiceCreator
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.FeedbackBean
import com.torverex.book.bean.MessageBean
import com.torverex.book.http.requestAsLiveData
import com.torverex.book.utils.LoginUtils
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * As a Kotlin object it has a single instance, and api is created on first access to
 * MessageRepository, then reused by every request.
 */
object MessageRepository {
    /**
     * One shared service proxy; every method below enqueues its call through it.
     */
    private val api = ApiServiceCreator.createService(FeedbackApi::class.java)

    // Sends either the text or the image path, never both
    fun sendFeedback(info: String?, imagePath: String?) = requestAsLiveData {
        // User id and device fields are read on the calling coroutine before suspending, so each
        // request carries the values current at call time.
        val userId = LoginUtils.getUserId()
        val modelName = Build.MODEL
        val systemVersion = Build.VERSION.RELEASE
        Result.success(suspendCoroutine<ResultBean<Any>> { cont ->
            if (TextUtils.isEmpty(imagePath)) {
                // The image argument is null here, and the remaining three fields are fixed
                // strings sent with every request.
                api.submitFeedback(
                    userId,
                    info,
                    null,
                    "4.1.0",
                    modelName,
                    systemVersion,
                    "Android"
                ).enqueue(object : Callback<ResultBean<Any>> {
                    // Called for transport-level failures. HttpException and UnknownHostException
                    // get one fixed message, and every other throwable gets the other one, both
                    // under code "-2".
                    override fun onFailure(call: Call<ResultBean<Any>>, throwable: Throwable) {
                        throwable.printStackTrace()
                        val message =
                            if (throwable is HttpException || throwable is UnknownHostException) {
                                "网络未连接，请检查网络设置"
                            } else {
                                "接口请求错误"
                            }
                        // The third argument compares two different class names, so it is always
                        // false for feedback submission.
                        cont.resumeWithException(
                            CustomException("-2", message, ResultBean::class.java.name == ResultListBean::class.java.name)
                        )
                    }

                    override fun onResponse(
                        call: Call<ResultBean<Any>>,
                        response: Response<ResultBean<Any>>
                    ) {
                        // Retrofit leaves body() null for non-2xx responses or an empty body, so
                        // those cases take the "-3" path rather than onFailure.
                        val result: Any? = response.body()
                        if (result == null) {
                            cont.resumeWithException(CustomException("-3", "接口请求错误"))
                            return
                        }
                        when (result) {
                            is ResultBean<*> -> {
                                // Only the exact string "0" counts as success, and any other code,
                                // including null, is treated as an error.
                                if (result.code == "0") {
                                    cont.resume(result as ResultBean<Any>)
                                } else {
                                    // For example, a body with code "1001" and msg "bad" resumes
                                    // with CustomException("1001", "bad"), carrying the server's
                                    // values unchanged.
                                    cont.resumeWithException(CustomException(result.code, result.msg))
                                }
                            }

                            is ResultListBean<*> -> {
                                if (result.code == "0") {
                                    cont.resume(result as ResultBean<Any>)
                                } else {
                                    cont.resumeWithException(CustomException(result.code, result.msg, true))
                                }
                            }

                            else -> {
                                cont.resume(result as ResultBean<Any>)
                            }
                        }
                    }
                })
            } else {
                // Image branch: info is sent as null even when the caller supplied text, and the
                // callback below maps results exactly like the text branch.
                api.submitFeedback(
                    userId,
                    null,
                    imagePath,
                    "4.1.0",
                    modelName,
                    systemVersion,
                    "Android"
                ).enqueue(object : Callback<ResultBean<Any>> {
                    // Same failure mapping as the text branch, including the always-false third
                    // argument.
                    override fun onFailure(call: Call<ResultBean<Any>>, throwable: Throwable) {
                        throwable.printStackTrace()
                        val message =
                            if (throwable is HttpException || throwable is UnknownHostException) {
                                "网络未连接，请检查网络设置"
                            } else {
                                "接口请求错误"
                            }
                        cont.resumeWithException(
                            CustomException("-2", message, ResultBean::class.java.name == ResultListBean::class.java.name)
                        )
                    }

                    override fun onResponse(
                        call: Call<ResultBean<Any>>,
                        response: Response<ResultBean<Any>>
                    ) {
                        // As in the text branch, a null body here means a non-2xx status or an
                        // empty payload.
                        val result: Any? = response.body()
                        if (result == null) {
                            cont.resumeWithException(CustomException("-3", "接口请求错误"))
                            return
                        }
                        when (result) {
                            is ResultBean<*> -> {
                                if (result.code == "0") {
                                    cont.resume(result as ResultBean<Any>)
                                } else {
                                    cont.resumeWithException(CustomException(result.code, result.msg))
                                }
                            }

                            is ResultListBean<*> -> {
                                if (result.code == "0") {
                                    cont.resume(result as ResultBean<Any>)
                                } else {
                                    cont.resumeWithException(CustomException(result.code, result.msg, true))
                                }
                            }

                            else -> {
                                cont.resume(result as ResultBean<Any>)
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * Loads feedback entries for the logged-in username and the given time string, and returns the
     * list body once its code is "0".
     */
    fun getFeedbackList(time: String) = requestAsLiveData {
        // The username and time are passed through unchanged; an empty username is not checked
        // here and comes back as a server code.
        Result.success(suspendCoroutine<ResultListBean<FeedbackBean>> { cont ->
            api.getFeedbackList(LoginUtils.getUsername(), time)
                .enqueue(object : Callback<ResultListBean<FeedbackBean>> {
                    override fun onFailure(call: Call<ResultListBean<FeedbackBean>>, throwable: Throwable) {
                        throwable.printStackTrace()
                        val message =
                            if (throwable is HttpException || throwable is UnknownHostException) {
                                "网络未连接，请检查网络设置"
                            } else {
                                "接口请求错误"
                            }
                        // The third argument compares ResultListBean with itself, so it is always
                        // true for this list request, unlike the false passed by sendFeedback.
                        cont.resumeWithException(
                            CustomException("-2", message, ResultListBean::class.java.name == ResultListBean::class.java.name)
                        )
                    }


                    // The body is read as Any? so the when below can test it against both bean
                    // types.
                    override fun onResponse(
                        call: Call<ResultListBean<FeedbackBean>>,
                        response: Response<ResultListBean<FeedbackBean>>
                    ) {
                        val result: Any? = response.body()
                        if (result == null) {
                            cont.resumeWithException(CustomException("-3", "接口请求错误"))
                            return
                        }
                        // ResultBean is tested first. A server error matched there raises
                        // CustomException without the third argument, while one matched as
                        // ResultListBean passes true.
                        when (result) {
                            is ResultBean<*> -> {
                                if (result.code == "0") {
                                    cont.resume(result as ResultListBean<FeedbackBean>)
                                } else {
                                    cont.resumeWithException(CustomException(result.code, result.msg))
                                }
                            }

                            is ResultListBean<*> -> {
                                if (result.code == "0") {
                                    cont.resume(result as ResultListBean<FeedbackBean>)
                                } else {
                                    cont.resumeWithException(CustomException(result.code, result.msg, true))
                                }
                            }

                            else -> {
                                cont.resume(result as ResultListBean<FeedbackBean>)
                            }
                        }
                    }
                })
        })
    }

    /**
     * Requests the message list for the logged-in username, passing start to the API unchanged. It
     * returns the ResultListBean when the code is "0" and otherwise throws the mapped
     * CustomException.
     */
    fun getMessageList(start: Int) = requestAsLiveData {
        Result.success(suspendCoroutine<ResultListBean<MessageBean>> { cont ->
            api.getMessageList(LoginUtils.getUsername(), start)
                .enqueue(object : Callback<ResultListBean<MessageBean>> {
                    // Transport failures use the same two messages and code "-2" as the other
                    // requests.
                    override fun onFailure(
                        call: Call<ResultListBean<MessageBean>>,
                        throwable: Throwable
                    ) {
                        throwable.printStackTrace()
                        val message =
                            if (throwable is HttpException || throwable is UnknownHostException) {
                                "网络未连接，请检查网络设置"
                            } else {
                                "接口请求错误"
                            }
                        // As in getFeedbackList, this comparison is always true, so list-request
                        // transport errors carry the true flag.
                        cont.resumeWithException(
                            CustomException("-2", message, ResultListBean::class.java.name == ResultListBean::class.java.name)
                        )
                    }


                    override fun onResponse(
                        call: Call<ResultListBean<MessageBean>>,
                        response: Response<ResultListBean<MessageBean>>
                    ) {
                        // A null body resumes with code "-3" and returns at once, so the callback
                        // never resumes the continuation a second time.
                        val result: Any? = response.body()
                        if (result == null) {
                            cont.resumeWithException(CustomException("-3", "接口请求错误"))
                            return
                        }
                        // Same code-to-exception mapping as getFeedbackList, with the cast target
                        // changed to MessageBean.
                        when (result) {
                            is ResultBean<*> -> {
                                if (result.code == "0") {
                                    cont.resume(result as ResultListBean<MessageBean>)
                                } else {
                                    cont.resumeWithException(CustomException(result.code, result.msg))
                                }
                            }

                            is ResultListBean<*> -> {
                                if (result.code == "0") {
                                    cont.resume(result as ResultListBean<MessageBean>)
                                } else {
                                    cont.resumeWithException(CustomException(result.code, result.msg, true))
                                }
                            }

                            else -> {
                                cont.resume(result as ResultListBean<MessageBean>)
                            }
                        }
                    }
                })
        })
    }
}
