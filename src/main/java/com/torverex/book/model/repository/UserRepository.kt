package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.BookOrderDetailBean
import com.torverex.book.bean.ContentBean
import com.torverex.book.bean.OrderBookBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import java.net.UnknownHostException
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object UserRepository {
    /**
     * Continuation callback for the order list. Each callback resumes exactly once: with the body,
     * or with a CustomException.
     */
    class EbookOrderCallback(private val continuation: Continuation<Any>) : Callback<ResultListBean<OrderBookBean>> {
        override fun onFailure(call: Call<ResultListBean<OrderBookBean>>, error: Throwable) {
            error.printStackTrace()
            // Transport failures use code "-2". Only HttpException and UnknownHostException get
            // the network message; anything else gets the generic request-error text.
            continuation.resumeWithException(
                CustomException(
                    "-2", if (error is HttpException || error is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }, ResultListBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }

        override fun onResponse(
            call: Call<ResultListBean<OrderBookBean>>,
            response: Response<ResultListBean<OrderBookBean>>
        ) {
            response.body()?.let {
                // The body is widened to Any so both envelope types can be tested. ResultBean is
                // checked first, so a type matching both never reaches the list branch.
                when (val body: Any = it) {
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
                            // The list branch passes true as the third argument. The ResultBean
                            // branch uses the two-argument form.
                            continuation.resumeWithException(CustomException(body.code, body.msg, true))
                        }
                    }
                    else -> continuation.resume(body)
                }
                // This returns from onResponse. Without it the empty-body resume below would also
                // run, and resuming a continuation twice throws IllegalStateException.
                return
            }
            // Retrofit gives a null body for non-2xx responses, and it can also be null on
            // success. Both cases become code "-3".
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
        }

    }

    /**
     * A non-"0" code or a transport error is thrown as CustomException from this call. The
     * returned Result is only ever a success.
     */
    suspend fun getBookOrder(status: Int, start: Int, ): Result<ResultListBean<OrderBookBean>> {
        val map = HashMap<String, Any>()
        map["userId"] = LoginUtils.getUserId()
        map["status"] = status
        map["type"] = 0
        map["start"] = start
        // Each request asks for 20 orders beginning at start. Type is always 0 here.
        map["count"] = 20
        // Common params are added to the same map after the call-specific keys.
        RequestUtils.addCommonParams(map)
        return Result.success(suspendCoroutine<Any> {
            // The cast below is unchecked. It holds because a "0"-coded ResultListBean is resumed
            // as is.
            getApi().listBookOrders(map).enqueue(OrderCallback(it))
        } as ResultListBean<OrderBookBean>)
    }

    /**
     * This matches EbookOrderCallback step for step. getBookOrder uses this one.
     */
    class OrderCallback(private val continuation: Continuation<Any>) : Callback<ResultListBean<OrderBookBean>> {
        override fun onFailure(call: Call<ResultListBean<OrderBookBean>>, error: Throwable) {
            error.printStackTrace()
            continuation.resumeWithException(
                CustomException(
                    "-2", if (error is HttpException || error is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }, ResultListBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }

        override fun onResponse(
            call: Call<ResultListBean<OrderBookBean>>,
            response: Response<ResultListBean<OrderBookBean>>
        ) {
            response.body()?.let {
                when (val body: Any = it) {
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
                            continuation.resumeWithException(CustomException(body.code, body.msg, true))
                        }
                    }
                    else -> continuation.resume(body)
                }
                return
            }
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
        }

    }

    /**
     * The only query key is the order id plus the common params. Failures throw, as in
     * getBookOrder.
     */
    suspend fun getBookOrderDetail(id: Long): Result<ResultBean<BookOrderDetailBean>> {
        val map = HashMap<String, Any>()
        map["id"] = id
        RequestUtils.addCommonParams(map)
        return Result.success(suspendCoroutine<Any> {
            getApi().getBookOrderDetail(map).enqueue(OrderDetailCallback(it))
        } as ResultBean<BookOrderDetailBean>)
    }

    class OrderDetailCallback(private val continuation: Continuation<Any>) : Callback<ResultBean<BookOrderDetailBean>> {
        override fun onFailure(call: Call<ResultBean<BookOrderDetailBean>>, error: Throwable) {
            error.printStackTrace()
            // The flag compares ResultBean with ResultListBean, so it is false here, unlike the
            // list callbacks.
            continuation.resumeWithException(
                CustomException(
                    "-2", if (error is HttpException || error is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }, ResultBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }

        override fun onResponse(
            call: Call<ResultBean<BookOrderDetailBean>>,
            response: Response<ResultBean<BookOrderDetailBean>>
        ) {
            response.body()?.let {
                when (val body: Any = it) {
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
                            continuation.resumeWithException(CustomException(body.code, body.msg, true))
                        }
                    }
                    else -> continuation.resume(body)
                }
                return
            }
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
        }
    }

    /**
     * Unlike the other requests, no common params are added. Only type is sent.
     */
    suspend fun getContentByType(type: String): Result<ResultListBean<ContentBean>> {
        return Result.success(suspendCoroutine<Any> {
            getApi().getContentByType(type).enqueue(ContentCallback(it))
        } as ResultListBean<ContentBean>)
    }

    /**
     * Same resume rules as OrderCallback: "0" resumes, other codes and transport errors throw, and
     * an empty body gives "-3".
     */
    class ContentCallback(private val continuation: Continuation<Any>) : Callback<ResultListBean<ContentBean>> {
        override fun onFailure(call: Call<ResultListBean<ContentBean>>, error: Throwable) {
            error.printStackTrace()
            continuation.resumeWithException(
                CustomException(
                    "-2", if (error is HttpException || error is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }, ResultListBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }

        override fun onResponse(
            call: Call<ResultListBean<ContentBean>>,
            response: Response<ResultListBean<ContentBean>>
        ) {
            response.body()?.let {
                when (val body: Any = it) {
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
                            continuation.resumeWithException(CustomException(body.code, body.msg, true))
                        }
                    }
                    else -> continuation.resume(body)
                }
                return
            }
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
        }
    }
}
