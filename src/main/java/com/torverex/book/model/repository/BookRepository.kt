package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.BookPdfBean
import com.torverex.book.bean.CartBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object BookRepository {

    /**
     * Nothing is sent when this is called. The returned lambda starts a new request each time it
     * is invoked. Errors are thrown from the lambda rather than returned as Result.failure, so
     * callers must catch CustomException.
     */
    fun bookList(bookId: Long): suspend () -> Result<ResultListBean<BookBean>> = {
        val bean = suspendCoroutine<ResultListBean<BookBean>> {
            getService().recommendBooks(bookId).enqueue(BookListCallback(it))
        }
        Result.success(bean)
    }

    /**
     * start is passed through unchanged to bookPdfList. Each invocation fetches one page from that
     * offset.
     */
    fun bookPdfList(id: Long, start: Int): suspend () -> Result<ResultListBean<BookPdfBean>> = {
        val bean = suspendCoroutine<ResultListBean<BookPdfBean>> {
            getService().bookPdfList(id, start).enqueue(BookPdfListCallback(it))
        }
        Result.success(bean)
    }

    fun cartCount(): suspend () -> Result<ResultBean<Int>> = {
        val bean = suspendCoroutine<ResultBean<Int>> {
            // The user id is read when the lambda runs, so it reflects the login state at that
            // moment.
            val userId: String = LoginUtils.getUserId().toString()
            getService().getCartCount(userId).enqueue(CartCountCallback(it))
        }
        Result.success(bean)
    }

    fun cartList(): suspend () -> Result<ResultListBean<CartBean>> = {
        val bean = suspendCoroutine<ResultListBean<CartBean>> {
            val userId: String = LoginUtils.getUserId().toString()
            val param = hashMapOf<String, Any?>(
                "user_id" to userId
            )
            // Common parameters are merged into the same map after user_id is put in.
            RequestUtils.addCommonParams(param)
            getService().getCartList(param).enqueue(CartListCallback(it))
        }
        Result.success(bean)
    }

    /**
     * Bridges a Retrofit callback to a suspended coroutine. Retrofit calls exactly one of
     * onResponse or onFailure, and each path resumes the continuation exactly once.
     */
    class CartListCallback(private val continuation: Continuation<ResultListBean<CartBean>>) :
        Callback<ResultListBean<CartBean>> {
        override fun onResponse(
            call: Call<ResultListBean<CartBean>>,
            response: Response<ResultListBean<CartBean>>
        ) {
            val body: Any? = response.body()
            // Retrofit returns a null body for non-2xx responses and for empty bodies. Both are
            // reported as code "-3". The return keeps the continuation from being resumed twice.
            if (body == null) {
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                return
            }
            when (body) {
                is ResultBean<*> -> {
                    // "0" is the only success code. Any other code is turned into a
                    // CustomException that carries the server's code and message.
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<CartBean>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg
                            )
                        )
                    }
                }
                is ResultListBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<CartBean>)
                    } else {
                        // List-typed error bodies pass true as the third argument. ResultBean
                        // error bodies leave it out, so the two kinds can be told apart
                        // downstream.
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
                    // A body of any other type is resumed as-is, without a code check.
                    @Suppress("UNCHECKED_CAST")
                    continuation.resume(body as ResultListBean<CartBean>)
                }
            }
        }

        /**
         * Transport failures use code "-2", which keeps them apart from a missing body ("-3").
         * HttpException and UnknownHostException show the "network not connected" message.
         * Everything else shows the generic request-error message.
         */
        override fun onFailure(call: Call<ResultListBean<CartBean>>, error: Throwable) {
            error.printStackTrace()
            val msg =
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
            // The third argument is always true because both sides name ResultListBean. It matches
            // the true passed for ResultListBean error codes in onResponse.
            continuation.resumeWithException(
                CustomException(
                    "-2",
                    msg,
                    ResultListBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }
    }

    /**
     * Same flow as CartListCallback, but for the cart count. Its failure flag differs; see
     * onFailure.
     */
    class CartCountCallback(private val continuation: Continuation<ResultBean<Int>>) :
        Callback<ResultBean<Int>> {
        override fun onResponse(call: Call<ResultBean<Int>>, response: Response<ResultBean<Int>>) {
            val body: Any? = response.body()
            if (body == null) {
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                return
            }
            when (body) {
                is ResultBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultBean<Int>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg
                            )
                        )
                    }
                }
                is ResultListBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultBean<Int>)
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
                else -> {
                    @Suppress("UNCHECKED_CAST")
                    continuation.resume(body as ResultBean<Int>)
                }
            }
        }

        override fun onFailure(call: Call<ResultBean<Int>>, error: Throwable) {
            error.printStackTrace()
            val msg =
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
            // This flag compares two different class names, so it is always false here. The other
            // callbacks always pass true.
            continuation.resumeWithException(
                CustomException(
                    "-2",
                    msg,
                    ResultBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }
    }

    /**
     * Same flow as CartListCallback, for recommended books.
     */
    class BookListCallback(private val continuation: Continuation<ResultListBean<BookBean>>) :
        Callback<ResultListBean<BookBean>> {
        override fun onResponse(
            call: Call<ResultListBean<BookBean>>,
            response: Response<ResultListBean<BookBean>>
        ) {
            val body: Any? = response.body()
            if (body == null) {
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                return
            }
            when (body) {
                is ResultBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<BookBean>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg
                            )
                        )
                    }
                }
                is ResultListBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<BookBean>)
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
                else -> {
                    @Suppress("UNCHECKED_CAST")
                    continuation.resume(body as ResultListBean<BookBean>)
                }
            }
        }

        override fun onFailure(call: Call<ResultListBean<BookBean>>, error: Throwable) {
            error.printStackTrace()
            val msg =
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
            continuation.resumeWithException(
                CustomException(
                    "-2",
                    msg,
                    ResultListBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }
    }

    /**
     * Same flow as CartListCallback, for the PDF list.
     */
    class BookPdfListCallback(private val continuation: Continuation<ResultListBean<BookPdfBean>>) :
        Callback<ResultListBean<BookPdfBean>> {
        override fun onResponse(
            call: Call<ResultListBean<BookPdfBean>>,
            response: Response<ResultListBean<BookPdfBean>>
        ) {
            val body: Any? = response.body()
            if (body == null) {
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                return
            }
            when (body) {
                is ResultBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<BookPdfBean>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg
                            )
                        )
                    }
                }
                is ResultListBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<BookPdfBean>)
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
                else -> {
                    @Suppress("UNCHECKED_CAST")
                    continuation.resume(body as ResultListBean<BookPdfBean>)
                }
            }
        }

        override fun onFailure(call: Call<ResultListBean<BookPdfBean>>, error: Throwable) {
            error.printStackTrace()
            val msg =
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
            continuation.resumeWithException(
                CustomException(
                    "-2",
                    msg,
                    ResultListBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }
    }

}
