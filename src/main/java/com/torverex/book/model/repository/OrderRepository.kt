/*
 * Wraps each order, charge and payment call of OrderApi so that callers get a LiveData of Result
 * instead of a Retrofit callback. Every public method builds its parameter map, or takes one from
 * the caller, and hands a block to requestAsLiveData. Inside that block, suspendCoroutine bridges
 * the enqueued Retrofit call. A transport failure, a missing body, or a body whose code is not "0"
 * ends the suspension with a CustomException; a body with code "0" is wrapped in Result.success.
 * The only shared state is the single api service. User id and VIP status are read from LoginUtils
 * inside each block.
 */
package com.torverex.book.model.repository

import androidx.lifecycle.LiveData
import app.api.OrderApi
import app.server.ApiServiceCreator
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.CreateBookOrderBean
import com.torverex.book.bean.CreateChargeBean
import com.torverex.book.bean.CreateOrderBean
import com.torverex.book.bean.OrderBookConfirmBean
import com.torverex.book.bean.OrderBookPayDetailBean
import com.torverex.book.bean.OrderDetailBean
import com.torverex.book.bean.PayBookCharBean
import com.torverex.book.http.requestAsLiveData
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Kotlin initializes this object on first access, and that is the moment api below is created.
 */
object OrderRepository {

    /**
     * One OrderApi service instance, built by ApiServiceCreator at object initialization and
     * shared by every method here; no method replaces or rebuilds it.
     */
    private val api: OrderApi =
        ApiServiceCreator.createService(OrderApi::class.java)

    /**
     * Sends an order to api.createBookOrder, either for cart items or for one book, with
     * address_id set to addressId. bookId alone decides which key is sent, and cartIds is never
     * inspected. The parameter map is assembled inside the block, so LoginUtils is read then and
     * not earlier.
     */
    fun createBookOrder(cartIds: String, bookId: Long, addressId: Long): LiveData<Result<ResultBean<CreateBookOrderBean>>> {
        return requestAsLiveData {
            // is_vip is sent as the number 1 or 0, not as a boolean, based on LoginUtils.isVip at
            // the moment the block runs.
            val params: HashMap<String, Any> = hashMapOf(
                "user_id" to LoginUtils.getUserId(),
                "address_id" to addressId,
                "is_vip" to if (LoginUtils.isVip) 1 else 0
            )
            // Worked example: bookId = -1 with cartIds "3,8" sends cart_ids "3,8" and no book_id.
            // bookId = 42 sends book_id 42, and cartIds is dropped whatever it holds. Exactly one
            // of the two keys is ever present.
            if (bookId == -1L) {
                params["cart_ids"] = cartIds
            } else {
                //bookId 为 -1 时按购物车下单，否则按书籍id下单
                params["book_id"] = bookId
            }
            // Called after the method's own keys are in place and before the map reaches api, so
            // whatever it adds goes out with this request.
            RequestUtils.addCommonParams(params)
            // The block waits here until one callback path calls resume or resumeWithException. A
            // resumeWithException makes suspendCoroutine throw, so Result.success is reached only
            // on the resume paths. The trailing cast checks only the raw ResultBean class, since
            // generics are erased. suspendCoroutine's continuation is intercepted, so the block
            // continues on its coroutine's dispatcher rather than on the callback's thread.
            return@requestAsLiveData Result.success(suspendCoroutine<Any?> { continuation ->
                api.createBookOrder(params).enqueue(object : Callback<ResultBean<CreateBookOrderBean>> {
                    // Reached when no HTTP response was obtained at all. The throwable is printed
                    // and then mapped to code "-2".
                    override fun onFailure(call: Call<ResultBean<CreateBookOrderBean>>, error: Throwable) {
                        error.printStackTrace()
                        // HttpException and UnknownHostException get the message saying the
                        // network is not connected and to check settings. Every other throwable
                        // gets the generic request-error message.
                        val errMsg = when (error) {
                            is HttpException, is UnknownHostException -> "网络未连接，请检查网络设置"
                            else -> "接口请求错误"
                        }

                        // The third argument is the same flag the ResultListBean branch below sets
                        // to true. Here it is whatever the comparison of the two bean class names
                        // yields.
                        val failure = CustomException(
                            "-2",
                            errMsg,
                            ResultBean::class.java.name == ResultListBean::class.java.name
                        )
                        // This makes suspendCoroutine rethrow the CustomException inside the
                        // requestAsLiveData block instead of returning a value.
                        continuation.resumeWithException(failure)
                    }

                    // Called for any HTTP response, including error statuses. Retrofit's body() is
                    // null when the status is not 2xx, so those responses land in the "-3" branch
                    // below.
                    override fun onResponse(
                        call: Call<ResultBean<CreateBookOrderBean>>,
                        response: Response<ResultBean<CreateBookOrderBean>>
                    ) {
                        // Typed as Any? so that the is-checks below can test the same value
                        // against both bean classes.
                        val body: Any? = response.body()
                        if (body == null) {
                            val error = CustomException(code = "-3", msg = "接口请求错误")
                            continuation.resumeWithException(error)
                            // The return is required. Without it, a null body would fall through
                            // both is-checks into the final else and call resume a second time,
                            // which the continuation rejects with IllegalStateException.
                            return
                        }

                        // Server-side success is the string code "0", compared as text. A body
                        // with code "1001" becomes CustomException(code = "1001", msg = body.msg),
                        // passing the server's values through unchanged.
                        if (body is ResultBean<*>) {
                            if (body.code == "0") {
                                continuation.resume(body)
                            } else {
                                val error =
                                    CustomException(code = body.code, msg = body.msg)
                                continuation.resumeWithException(error)
                            }
                        } else if (body is ResultListBean<*>) {
                            if (body.code == "0") {
                                continuation.resume(body)
                            } else {
                                val errorList =
                                    CustomException(code = body.code, msg = body.msg, true)
                                continuation.resumeWithException(errorList)
                            }
                        } else {
                            // Any other body type is resumed unchanged. The cast after
                            // suspendCoroutine then throws ClassCastException inside the block if
                            // the value is not a ResultBean.
                            continuation.resume(body)
                        }
                    }

                })
            } as ResultBean<CreateBookOrderBean>)
        }
    }

    /**
     * Sends the caller's map to api.createCharge unchanged. Unlike createBookOrder, no user id,
     * VIP flag or common parameters are added here, so the caller must put in every key the call
     * needs.
     */
    fun createCharge(map: HashMap<String, Any>): LiveData<Result<ResultBean<CreateChargeBean>>> {
        return requestAsLiveData {
            // No parameters are built before suspending, so the map is used exactly as the caller
            // left it when this block runs.
            return@requestAsLiveData Result.success(suspendCoroutine<Any?> { continuation ->
                api.createCharge(map).enqueue(object : Callback<ResultBean<CreateChargeBean>> {
                    override fun onFailure(call: Call<ResultBean<CreateChargeBean>>, error: Throwable) {
                        error.printStackTrace()
                        // Worked example: an UnknownHostException yields CustomException("-2",
                        // no-network message). A SocketTimeoutException is neither listed type, so
                        // it yields "-2" with the generic message.
                        val errMsg = when (error) {
                            is HttpException, is UnknownHostException -> "网络未连接，请检查网络设置"
                            else -> "接口请求错误"
                        }

                        // Transport failures always carry "-2", so callers can tell them from an
                        // empty or non-2xx response ("-3") and from server codes.
                        val failure = CustomException(
                            "-2",
                            errMsg,
                            ResultBean::class.java.name == ResultListBean::class.java.name
                        )
                        continuation.resumeWithException(failure)
                    }

                    override fun onResponse(
                        call: Call<ResultBean<CreateChargeBean>>,
                        response: Response<ResultBean<CreateChargeBean>>
                    ) {
                        // A 500 response reaches here with body() null. The caller then sees "-3"
                        // with the generic message whatever the status was.
                        val body: Any? = response.body()
                        if (body == null) {
                            val error = CustomException(code = "-3", msg = "接口请求错误")
                            continuation.resumeWithException(error)
                            return
                        }

                        // ResultBean is tested before ResultListBean, so a body matching both
                        // types takes the ResultBean path and gets no true flag.
                        if (body is ResultBean<*>) {
                            if (body.code == "0") {
                                continuation.resume(body)
                            } else {
                                val error =
                                    CustomException(code = body.code, msg = body.msg)
                                // body.msg goes into the exception as is, so a rejected charge
                                // reports the server's own text.
                                continuation.resumeWithException(error)
                            }
                        } else if (body is ResultListBean<*>) {
                            if (body.code == "0") {
                                continuation.resume(body)
                            } else {
                                val errorList =
                                    CustomException(code = body.code, msg = body.msg, true)
                                continuation.resumeWithException(errorList)
                            }
                        } else {
                            // Resumes the body as is; the cast below decides whether it is
                            // accepted.
                            continuation.resume(body)
                        }
                    }

                })
            } as ResultBean<CreateChargeBean>)
        }
    }

    /**
     * Orders by book id through api.createEBookOrder. It always sends book_id, never cart_ids or
     * address_id, and it has no cart path.
     */
    fun createEBookOrder(bookId: Long): LiveData<Result<ResultBean<CreateBookOrderBean>>> {
        return requestAsLiveData {
            // bookId = -1 has no special meaning here; it is sent as book_id -1.
            val params: HashMap<String, Any> = hashMapOf(
                "user_id" to LoginUtils.getUserId(),
                "book_id" to bookId,
                "is_vip" to if (LoginUtils.isVip) 1 else 0
            )
            // Common parameters are added just as in createBookOrder, so both order calls carry
            // the same extra keys.
            RequestUtils.addCommonParams(params)
            // Uses the same suspension bridge as createBookOrder. Only the api method and the
            // typed callback differ.
            return@requestAsLiveData Result.success(suspendCoroutine<Any?> { continuation ->
                api.createEBookOrder(params)
                    .enqueue(object : Callback<ResultBean<CreateBookOrderBean>> {
                        override fun onFailure(
                            call: Call<ResultBean<CreateBookOrderBean>>,
                            error: Throwable
                        ) {
                            error.printStackTrace()
                            // The network message is chosen by exception type alone, not by
                            // checking connectivity.
                            val errMsg = when (error) {
                                is HttpException, is UnknownHostException -> "网络未连接，请检查网络设置"
                                else -> "接口请求错误"
                            }

                            val failure = CustomException(
                                "-2",
                                errMsg,
                                ResultBean::class.java.name == ResultListBean::class.java.name
                            )
                            continuation.resumeWithException(failure)
                        }

                        override fun onResponse(
                            call: Call<ResultBean<CreateBookOrderBean>>,
                            response: Response<ResultBean<CreateBookOrderBean>>
                        ) {
                            // The body is read once and then branched on; response.errorBody() is
                            // not consulted on any path.
                            val body: Any? = response.body()
                            if (body == null) {
                                val error = CustomException(code = "-3", msg = "接口请求错误")
                                continuation.resumeWithException(error)
                                // Leaves the callback after the single resumeWithException, so the
                                // continuation is resumed exactly once.
                                return
                            }

                            if (body is ResultBean<*>) {
                                if (body.code == "0") {
                                    // On code "0" the whole ResultBean is resumed, not just its
                                    // data, so callers unwrap the CreateBookOrderBean themselves.
                                    continuation.resume(body)
                                } else {
                                    val error =
                                        CustomException(code = body.code, msg = body.msg)
                                    continuation.resumeWithException(error)
                                }
                            } else if (body is ResultListBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val errorList =
                                        CustomException(code = body.code, msg = body.msg, true)
                                    continuation.resumeWithException(errorList)
                                }
                            } else {
                                // A body of neither bean type reaches the cast after
                                // suspendCoroutine unchanged.
                                continuation.resume(body)
                            }
                        }

                    })
            } as ResultBean<CreateBookOrderBean>)
        }
    }

    /**
     * Sends the caller's map to api.saveBookOrder, not to an api method named createOrder, and
     * yields a CreateOrderBean. As with createCharge, nothing is added to the map.
     */
    fun createOrder(map: HashMap<String, Any>): LiveData<Result<ResultBean<CreateOrderBean>>> {
        return requestAsLiveData {
            // The caller's HashMap instance itself is handed to api.saveBookOrder.
            return@requestAsLiveData Result.success(suspendCoroutine<Any?> { continuation ->
                api.saveBookOrder(map).enqueue(object : Callback<ResultBean<CreateOrderBean>> {
                    override fun onFailure(call: Call<ResultBean<CreateOrderBean>>, error: Throwable) {
                        error.printStackTrace()
                        // Both listed exception types share one message, so a caller cannot tell
                        // them apart by message alone.
                        val errMsg = when (error) {
                            is HttpException, is UnknownHostException -> "网络未连接，请检查网络设置"
                            else -> "接口请求错误"
                        }

                        val failure = CustomException(
                            "-2",
                            errMsg,
                            ResultBean::class.java.name == ResultListBean::class.java.name
                        )
                        continuation.resumeWithException(failure)
                    }

                    override fun onResponse(
                        call: Call<ResultBean<CreateOrderBean>>,
                        response: Response<ResultBean<CreateOrderBean>>
                    ) {
                        // A non-2xx status and a null body look the same from here on.
                        val body: Any? = response.body()
                        if (body == null) {
                            val error = CustomException(code = "-3", msg = "接口请求错误")
                            continuation.resumeWithException(error)
                            return
                        }

                        // Any code other than "0", including an empty code string from the server,
                        // takes the exception path.
                        if (body is ResultBean<*>) {
                            if (body.code == "0") {
                                continuation.resume(body)
                            } else {
                                val error =
                                    CustomException(code = body.code, msg = body.msg)
                                continuation.resumeWithException(error)
                            }
                        } else if (body is ResultListBean<*>) {
                            if (body.code == "0") {
                                continuation.resume(body)
                            } else {
                                val errorList =
                                    CustomException(code = body.code, msg = body.msg, true)
                                continuation.resumeWithException(errorList)
                            }
                        } else {
                            // Resumes a body of neither bean type unchanged.
                            continuation.resume(body)
                        }
                    }
                })
            } as ResultBean<CreateOrderBean>)
        }
    }

    /**
     * Asks api.confirmBookOrder for an OrderBookConfirmBean, using the same cart-or-book choice as
     * createBookOrder but without address_id.
     */
    fun orderBookConfirm(
        cartIds: String,
        bookId: Long
    ): LiveData<Result<ResultBean<OrderBookConfirmBean>>> {
        return requestAsLiveData {
            // user_id and is_vip are set here exactly as in createBookOrder, so the confirm
            // request and the order request carry the same login values if they run under the same
            // login.
            val params: HashMap<String, Any> = hashMapOf(
                "user_id" to LoginUtils.getUserId(),
                "is_vip" to if (LoginUtils.isVip) 1 else 0
            )
            // The choice rests on bookId alone. With bookId = 5, cart_ids is never sent, whatever
            // cartIds holds.
            if (bookId == -1L) {
                params["cart_ids"] = cartIds
            } else {
                //bookId 为 -1 时按购物车下单，否则按书籍id下单
                params["book_id"] = bookId
            }
            // Called after the cart-or-book key is set, so the map handed to api already holds it.
            RequestUtils.addCommonParams(params)
            // Any CustomException thrown here leaves the block before Result.success; what
            // requestAsLiveData does with it is decided there.
            return@requestAsLiveData Result.success(suspendCoroutine<Any?> { continuation ->
                api.confirmBookOrder(params)
                    .enqueue(object : Callback<ResultBean<OrderBookConfirmBean>> {
                        override fun onFailure(
                            call: Call<ResultBean<OrderBookConfirmBean>>,
                            error: Throwable
                        ) {
                            // The stack trace is printed before the message is chosen, so the
                            // original exception type still shows up in the log.
                            error.printStackTrace()
                            val errMsg = when (error) {
                                is HttpException, is UnknownHostException -> "网络未连接，请检查网络设置"
                                else -> "接口请求错误"
                            }

                            val failure = CustomException(
                                "-2",
                                errMsg,
                                ResultBean::class.java.name == ResultListBean::class.java.name
                            )
                            continuation.resumeWithException(failure)
                        }

                        override fun onResponse(
                            call: Call<ResultBean<OrderBookConfirmBean>>,
                            response: Response<ResultBean<OrderBookConfirmBean>>
                        ) {
                            // The null check comes first, so the is-checks below only ever see a
                            // non-null body.
                            val body: Any? = response.body()
                            if (body == null) {
                                val error = CustomException(code = "-3", msg = "接口请求错误")
                                continuation.resumeWithException(error)
                                return
                            }

                            if (body is ResultBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val error =
                                        CustomException(code = body.code, msg = body.msg)
                                    // Carries the server's code, so a caller can branch on
                                    // specific confirm failures by code.
                                    continuation.resumeWithException(error)
                                }
                            } else if (body is ResultListBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val errorList =
                                        CustomException(code = body.code, msg = body.msg, true)
                                    continuation.resumeWithException(errorList)
                                }
                            } else {
                                continuation.resume(body)
                            }
                        }

                    })
            } as ResultBean<OrderBookConfirmBean>)
        }
    }

    /**
     * Pays an order by id through api.payBookOrder. pay_type is always 1, and orderId is sent
     * without any local check.
     */
    fun payBookOrder(orderId: Long): LiveData<Result<ResultBean<PayBookCharBean>>> {
        return requestAsLiveData {
            // Unlike the order-building methods, this map has no is_vip key and no address or book
            // keys.
            val params: HashMap<String, Any> = hashMapOf(
                "user_id" to LoginUtils.getUserId(),
                "order_id" to orderId,
                "pay_type" to 1
            )
            // Common parameters are added to this request the same way as for orders.
            RequestUtils.addCommonParams(params)
            // The outcome is a PayBookCharBean inside ResultBean, resumed only when the code is
            // "0".
            return@requestAsLiveData Result.success(suspendCoroutine<Any?> { continuation ->
                api.payBookOrder(params).enqueue(object : Callback<ResultBean<PayBookCharBean>> {
                    override fun onFailure(call: Call<ResultBean<PayBookCharBean>>, error: Throwable) {
                        error.printStackTrace()
                        val errMsg = when (error) {
                            is HttpException, is UnknownHostException -> "网络未连接，请检查网络设置"
                            else -> "接口请求错误"
                        }

                        val failure = CustomException(
                            "-2",
                            errMsg,
                            ResultBean::class.java.name == ResultListBean::class.java.name
                        )
                        continuation.resumeWithException(failure)
                    }

                    override fun onResponse(
                        call: Call<ResultBean<PayBookCharBean>>,
                        response: Response<ResultBean<PayBookCharBean>>
                    ) {
                        // Error statuses reach this point with a null body and become "-3".
                        val body: Any? = response.body()
                        if (body == null) {
                            val error = CustomException(code = "-3", msg = "接口请求错误")
                            continuation.resumeWithException(error)
                            return
                        }

                        if (body is ResultBean<*>) {
                            if (body.code == "0") {
                                continuation.resume(body)
                            } else {
                                val error =
                                    CustomException(code = body.code, msg = body.msg)
                                // A failed payment keeps the server's code and msg in the
                                // exception.
                                continuation.resumeWithException(error)
                            }
                        } else if (body is ResultListBean<*>) {
                            if (body.code == "0") {
                                continuation.resume(body)
                            } else {
                                val errorList =
                                    CustomException(code = body.code, msg = body.msg, true)
                                continuation.resumeWithException(errorList)
                            }
                        } else {
                            continuation.resume(body)
                        }
                    }

                })
            } as ResultBean<PayBookCharBean>)
        }
    }

    /**
     * Builds the same three keys as payBookOrder and differs only in calling api.payEBookOrder. A
     * change to the keys in one method does not carry over to the other.
     */
    fun payEBookOrder(orderId: Long): LiveData<Result<ResultBean<PayBookCharBean>>> {
        return requestAsLiveData {
            val params: HashMap<String, Any> = hashMapOf(
                "user_id" to LoginUtils.getUserId(),
                "order_id" to orderId,
                "pay_type" to 1
            )
            // The common parameters are added after the three payment keys, as in payBookOrder.
            RequestUtils.addCommonParams(params)
            // The result type is the same PayBookCharBean wrapper as payBookOrder, so observers
            // can treat both payment kinds alike.
            return@requestAsLiveData Result.success(suspendCoroutine<Any?> { continuation ->
                api.payEBookOrder(params)
                    .enqueue(object : Callback<ResultBean<PayBookCharBean>> {
                        override fun onFailure(
                            call: Call<ResultBean<PayBookCharBean>>,
                            error: Throwable
                        ) {
                            error.printStackTrace()
                            val errMsg = when (error) {
                                is HttpException, is UnknownHostException -> "网络未连接，请检查网络设置"
                                else -> "接口请求错误"
                            }

                            val failure = CustomException(
                                "-2",
                                errMsg,
                                ResultBean::class.java.name == ResultListBean::class.java.name
                            )
                            continuation.resumeWithException(failure)
                        }

                        override fun onResponse(
                            call: Call<ResultBean<PayBookCharBean>>,
                            response: Response<ResultBean<PayBookCharBean>>
                        ) {
                            // A response whose status is 2xx but whose body is null still ends
                            // with "-3".
                            val body: Any? = response.body()
                            if (body == null) {
                                val error = CustomException(code = "-3", msg = "接口请求错误")
                                continuation.resumeWithException(error)
                                return
                            }

                            if (body is ResultBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val error =
                                        CustomException(code = body.code, msg = body.msg)
                                    continuation.resumeWithException(error)
                                }
                            } else if (body is ResultListBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val errorList =
                                        CustomException(code = body.code, msg = body.msg, true)
                                    continuation.resumeWithException(errorList)
                                }
                            } else {
                                // Resumes a body of neither bean type as is.
                                continuation.resume(body)
                            }
                        }

                    })
            } as ResultBean<PayBookCharBean>)
        }
    }

    /**
     * Sends the caller's map to api.queryBookOrderPay and yields an OrderBookPayDetailBean. As
     * with createCharge, no user id or common parameters are added.
     */
    fun queryBookCharge(map: HashMap<String, Any>): LiveData<Result<ResultBean<OrderBookPayDetailBean>>> {
        return requestAsLiveData {
            // The map goes straight into the call, so any change the caller makes to that HashMap
            // later is not guarded here.
            return@requestAsLiveData Result.success(suspendCoroutine<Any?> { continuation ->
                api.queryBookOrderPay(map)
                    .enqueue(object : Callback<ResultBean<OrderBookPayDetailBean>> {
                        override fun onFailure(
                            call: Call<ResultBean<OrderBookPayDetailBean>>,
                            error: Throwable
                        ) {
                            error.printStackTrace()
                            // A query that fails to reach the server reports the same "-2"
                            // messages as every order and payment method.
                            val errMsg = when (error) {
                                is HttpException, is UnknownHostException -> "网络未连接，请检查网络设置"
                                else -> "接口请求错误"
                            }

                            val failure = CustomException(
                                "-2",
                                errMsg,
                                ResultBean::class.java.name == ResultListBean::class.java.name
                            )
                            continuation.resumeWithException(failure)
                        }

                        override fun onResponse(
                            call: Call<ResultBean<OrderBookPayDetailBean>>,
                            response: Response<ResultBean<OrderBookPayDetailBean>>
                        ) {
                            val body: Any? = response.body()
                            if (body == null) {
                                val error = CustomException(code = "-3", msg = "接口请求错误")
                                continuation.resumeWithException(error)
                                return
                            }

                            // On code "0" the full ResultBean is resumed, with its
                            // OrderBookPayDetailBean left for the caller to read.
                            if (body is ResultBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val error =
                                        CustomException(code = body.code, msg = body.msg)
                                    continuation.resumeWithException(error)
                                }
                            } else if (body is ResultListBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val errorList =
                                        CustomException(code = body.code, msg = body.msg, true)
                                    // The list flag is set only on this branch.
                                    continuation.resumeWithException(errorList)
                                }
                            } else {
                                continuation.resume(body)
                            }

                        }

                    })
            } as ResultBean<OrderBookPayDetailBean>)
        }
    }

    /**
     * Passes the caller's map to api.queryPayOrder. It is shaped like queryBookCharge but yields
     * an OrderDetailBean instead of an OrderBookPayDetailBean.
     */
    fun queryCharge(map: HashMap<String, Any>): LiveData<Result<ResultBean<OrderDetailBean>>> {
        return requestAsLiveData {
            // The cast after the suspension uses OrderDetailBean, which must match the callback
            // type below.
            return@requestAsLiveData Result.success(suspendCoroutine<Any?> { continuation ->
                api.queryPayOrder(map)
                    .enqueue(object : Callback<ResultBean<OrderDetailBean>> {
                        override fun onFailure(
                            call: Call<ResultBean<OrderDetailBean>>,
                            error: Throwable
                        ) {
                            error.printStackTrace()
                            val errMsg = when (error) {
                                is HttpException, is UnknownHostException -> "网络未连接，请检查网络设置"
                                else -> "接口请求错误"
                            }

                            val failure = CustomException(
                                "-2",
                                errMsg,
                                ResultBean::class.java.name == ResultListBean::class.java.name
                            )
                            continuation.resumeWithException(failure)
                        }

                        override fun onResponse(
                            call: Call<ResultBean<OrderDetailBean>>,
                            response: Response<ResultBean<OrderDetailBean>>
                        ) {
                            // As in every method here, the body is read once and error statuses
                            // yield null.
                            val body: Any? = response.body()
                            if (body == null) {
                                val error = CustomException(code = "-3", msg = "接口请求错误")
                                continuation.resumeWithException(error)
                                return
                            }

                            if (body is ResultBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val error =
                                        CustomException(code = body.code, msg = body.msg)
                                    // A non-"0" code ends the query with the server's code and
                                    // msg.
                                    continuation.resumeWithException(error)
                                }
                            } else if (body is ResultListBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val errorList =
                                        CustomException(code = body.code, msg = body.msg, true)
                                    continuation.resumeWithException(errorList)
                                }
                            } else {
                                continuation.resume(body)
                            }

                        }

                    })
            } as ResultBean<OrderDetailBean>)
        }
    }

    /**
     * Passes the caller's map to api.queryEBookPay and yields the same OrderBookPayDetailBean type
     * as queryBookCharge, so both queries can feed the same observer logic.
     */
    fun queryEBookCharge(map: HashMap<String, Any>): LiveData<Result<ResultBean<OrderBookPayDetailBean>>> {
        return requestAsLiveData {
            // No parameters are added, so the caller supplies every key, including any user id.
            return@requestAsLiveData Result.success(suspendCoroutine<Any?> { continuation ->
                api.queryEBookPay(map)
                    .enqueue(object : Callback<ResultBean<OrderBookPayDetailBean>> {
                        override fun onFailure(
                            call: Call<ResultBean<OrderBookPayDetailBean>>,
                            error: Throwable
                        ) {
                            error.printStackTrace()
                            val errMsg = when (error) {
                                is HttpException, is UnknownHostException -> "网络未连接，请检查网络设置"
                                else -> "接口请求错误"
                            }

                            val failure = CustomException(
                                "-2",
                                errMsg,
                                ResultBean::class.java.name == ResultListBean::class.java.name
                            )
                            continuation.resumeWithException(failure)
                        }

                        override fun onResponse(
                            call: Call<ResultBean<OrderBookPayDetailBean>>,
                            response: Response<ResultBean<OrderBookPayDetailBean>>
                        ) {
                            // A null body, which is what every error status produces, ends with
                            // "-3" before any type check.
                            val body: Any? = response.body()
                            if (body == null) {
                                val error = CustomException(code = "-3", msg = "接口请求错误")
                                continuation.resumeWithException(error)
                                return
                            }

                            if (body is ResultBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val error =
                                        CustomException(code = body.code, msg = body.msg)
                                    continuation.resumeWithException(error)
                                }
                            } else if (body is ResultListBean<*>) {
                                if (body.code == "0") {
                                    continuation.resume(body)
                                } else {
                                    val errorList =
                                        CustomException(code = body.code, msg = body.msg, true)
                                    // The list-shaped error carries true as the third argument,
                                    // unlike the ResultBean branch.
                                    continuation.resumeWithException(errorList)
                                }
                            } else {
                                // A body of neither bean type is resumed as is and then checked by
                                // the cast to ResultBean.
                                continuation.resume(body)
                            }

                        }

                    })
            } as ResultBean<OrderBookPayDetailBean>)
        }
    }

}
