/*
 * Wraps service requests for the account, orders, bookshelf, addresses, version and content
 * screens, each exposed as LiveData of Result. Most methods pass a suspend block to
 * requestAsLiveData that either delegates to a same-named top-level function in this package or
 * calls the shared api and suspends in the await extension at the end of the file. getUser,
 * getVersion and phoneLogin enqueue their Retrofit calls inside suspendCoroutine, while the order
 * and content methods hand their continuation to nested Callback classes. Every path shown applies
 * one rule to the response: a null body becomes CustomException "-3", a ResultBean or
 * ResultListBean whose code is not "0" becomes CustomException with the server code and msg, and a
 * transport failure becomes "-2".
 */
package com.torverex.book.model.repository

import androidx.lifecycle.LiveData
import app.api.BookApi2
import app.server.ApiServiceCreator
import app.server.ApiUrls
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.AccountBean
import com.torverex.book.bean.AddressBean
import com.torverex.book.bean.BookOrderDetailBean
import com.torverex.book.bean.ContentBean
import com.torverex.book.bean.LoginBean
import com.torverex.book.bean.OrderBookBean
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.bean.OrderDetailBean
import com.torverex.book.bean.UploadBean
import com.torverex.book.bean.UserBean
import com.torverex.book.bean.VersionBean
import com.torverex.book.bean.VipOrderBean
import com.torverex.book.http.requestAsLiveData
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import java.io.File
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

/**
 * Built once on first use of the object and shared by every request below. Each call returns a
 * LiveData that sends its request when observed; errors reach it through requestAsLiveData.
 */
object UserRepository {
    /**
     * Created once when the object initializes and reused by every request. getApi returns this
     * same instance, so the callback-style methods below and the await-based ones all go through
     * one service.
     */
    private val api = ApiServiceCreator.createService(BookApi2::class.java)

    fun getApi(): BookApi2 = api

    /**
     * The fully qualified name targets the package-level sendCode. An unqualified call here would
     * resolve to this member and recurse, producing a LiveData instead of a Result. The other
     * delegating methods qualify their calls for the same reason.
     */
    fun sendCode(map: HashMap<String, Any>): LiveData<Result<ResultBean<Any>>> =
        requestAsLiveData { com.torverex.book.model.repository.sendCode(map) }

    fun thirdLogin(map: HashMap<String, Any>): LiveData<Result<ResultBean<LoginBean>>> =
        requestAsLiveData { com.torverex.book.model.repository.thirdLogin(map) }

    fun bindWechat(
        thirdKey: String
    ): LiveData<Result<ResultBean<UserBean>>> = requestAsLiveData { com.torverex.book.model.repository.bindWechat(thirdKey) }

    /**
     * Calls the service directly and suspends in the await extension below. A non-"0" code
     * therefore surfaces as a thrown CustomException inside the block rather than as a
     * Result.failure built here.
     */
    fun bindPhone(map: HashMap<String, Any>): LiveData<Result<ResultBean<UserBean>>> =
        requestAsLiveData { Result.success(api.bindPhone(map).await()) }


    fun editUser(
        nickname: String, location: String
    ): LiveData<Result<ResultBean<UserBean>>> =
        requestAsLiveData { com.torverex.book.model.repository.editUser(nickname, location) }

    fun changeHead(path: String): LiveData<Result<ResultBean<UserBean>>> =
        requestAsLiveData { com.torverex.book.model.repository.changeHead(path) }

    /**
     * uploadImageFile is named apart from this member, so it needs no qualifying. The nullable
     * file is passed through unchanged.
     */
    fun uploadImage(file: File?): LiveData<Result<ResultBean<UploadBean>>> =
        requestAsLiveData { uploadImageFile(file) }

    fun getAccount(): LiveData<Result<ResultBean<AccountBean>>> =
        requestAsLiveData { com.torverex.book.model.repository.getAccount() }

    fun getOrder(
        start: Int
    ): LiveData<Result<ResultListBean<OrderCourseBean>>> = requestAsLiveData { com.torverex.book.model.repository.getOrder(start) }

    fun getOtherOrder(start: Int): LiveData<Result<ResultListBean<VipOrderBean>>> =
        requestAsLiveData { com.torverex.book.model.repository.getOtherOrder(start) }

    fun getOrderDetail(
        id: Long
    ): LiveData<Result<ResultBean<OrderDetailBean>>> = requestAsLiveData { com.torverex.book.model.repository.getOrderDetail(id) }

    fun getEbookOrder(
        start: Int
    ): LiveData<Result<ResultListBean<OrderBookBean>>> = requestAsLiveData { com.torverex.book.model.repository.getEbookOrder(start) }


    fun deleteOrder(
        id: Long
    ): LiveData<Result<ResultBean<Any>>> = requestAsLiveData { deleteOrderRequest(id) }


    fun addBookshelf(id: Long, type: String): LiveData<Result<ResultBean<Boolean>>> = requestAsLiveData {
        // Builds the request from the logged-in user id, the type and the item id, then hands the
        // same map to addCommonParams. Any key that function also writes would replace one of
        // these three. For example, id 7 with type "book" sends user_id, type "book" and id 7 plus
        // the common entries.
        val map = HashMap<String, Any>()
        map["user_id"] = LoginUtils.getUserId()
        map["type"] = type
        map["id"] = id
        RequestUtils.addCommonParams(map)
        Result.success(api.addToBookshelf(map).await())
    }

    /**
     * The top-level function takes type before id, the reverse of this method's parameter order,
     * so the arguments are swapped here on purpose.
     */
    fun removeBookshelf(id: Long, type: String): LiveData<Result<ResultBean<Any>>> =
        requestAsLiveData { com.torverex.book.model.repository.removeBookshelf(type, id) }


    fun getAddressList(): LiveData<Result<ResultListBean<AddressBean>>> =
        requestAsLiveData { com.torverex.book.model.repository.getAddressList() }

    fun createAddress(
        address: AddressBean
    ): LiveData<Result<ResultBean<Any>>> = requestAsLiveData { createAddressRequest(address) }


    fun editAddress(
        address: AddressBean
    ): LiveData<Result<ResultBean<Any>>> = requestAsLiveData { com.torverex.book.model.repository.editAddress(address) }

    fun deleteAddress(
        id: Long
    ): LiveData<Result<ResultBean<Any>>> = requestAsLiveData { deleteAddressRequest(id) }

    fun confirmReceive(
        id: Long
    ): LiveData<Result<ResultBean<Any>>> = requestAsLiveData { com.torverex.book.model.repository.confirmReceive(id) }



    fun changeOrderAddress(
        hashMap: HashMap<String, Any>
    ): LiveData<Result<ResultBean<Any>>> =
        requestAsLiveData { com.torverex.book.model.repository.changeOrderAddress(hashMap) }


    fun deleteAccount(): LiveData<Result<ResultBean<UserBean>>> =
        requestAsLiveData { deleteAccountRequest() }


    /**
     * 获取用户信息
     */
    fun getUser(
        username: String = LoginUtils.getUsername()
    ): LiveData<Result<ResultBean<UserBean>>> = requestAsLiveData { Result.success(suspendCoroutine<ResultBean<UserBean>> {
        // When called without an argument, the username default is read from LoginUtils at each
        // call, because Kotlin evaluates default arguments per call and not once.
        val service = getApi()

        val map = hashMapOf<String, Any>().apply {
            put("username", username)
        }

        // The username is put into the map before addCommonParams runs, so that function receives
        // the whole map.
        RequestUtils.addCommonParams(map)

        // enqueue runs the request asynchronously. Each branch of the callback resumes the
        // suspended block exactly once, either with the body or with an exception.
        service.getUser(map).enqueue(object : Callback<ResultBean<UserBean>> {
            override fun onResponse(call: Call<ResultBean<UserBean>>, response: Response<ResultBean<UserBean>>) {
                // Retrofit returns a null body for any unsuccessful HTTP status. An HTTP 500
                // therefore ends here with "-3", not in onFailure with "-2".
                val body = response.body()
                if (body == null) {
                    it.resumeWithException(CustomException("-3", "接口请求错误"))
                } else {
                    //一些异常量的判断
                    when (val value: Any = body) {
                        is ResultBean<*> -> {
                            val code = value.code
                            val msg = value.msg
                            // A body with code "1001" and msg "expired" resumes as
                            // CustomException("1001", "expired"). Only the exact string "0" counts
                            // as success.
                            if (code == "0") {
                                it.resume(body)
                            } else {
                                it.resumeWithException(CustomException(code, msg))
                            }
                        }
                        is ResultListBean<*> -> {
                            val code = value.code
                            val msg = value.msg
                            if (code == "0") {
                                it.resume(body)
                            } else {
                                // Codes from a ResultListBean carry true as the third
                                // CustomException argument; ResultBean codes leave it out.
                                it.resumeWithException(CustomException(code, msg, true))
                            }
                        }
                        else -> {
                            // A body of any other type is resumed without a code check.
                            it.resume(body)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResultBean<UserBean>>, t: Throwable) {
                //请求出错
                t.printStackTrace()
                // An UnknownHostException, as when DNS lookup fails without a connection, gets the
                // network-settings message. Any other throwable, such as a SocketTimeoutException,
                // gets the generic request-error message. Both use code "-2".
                val msg = if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
                it.resumeWithException(CustomException("-2", msg,
                    ResultBean::class.java.name == ResultListBean::class.java.name))
            }
        })
    }) }

    /**
     * 获取版本信息
     */
    fun getVersion(): LiveData<Result<VersionBean>> = requestAsLiveData { Result.success(suspendCoroutine<VersionBean> {
        val service = getApi()

        // Requests the fixed versionJsonUrl from ApiUrls. No parameter map is built, so
        // addCommonParams is not applied to this call.
        service.checkVersion(ApiUrls.versionJsonUrl).enqueue(object : Callback<VersionBean> {
            override fun onResponse(call: Call<VersionBean>, response: Response<VersionBean>) {
                val body = response.body()
                if (body == null) {
                    it.resumeWithException(CustomException("-3", "接口请求错误"))
                } else {
                    //一些异常量的判断
                    when (val value: Any = body) {
                        is ResultBean<*> -> {
                            val code = value.code
                            val msg = value.msg
                            if (code == "0") {
                                it.resume(body)
                            } else {
                                it.resumeWithException(CustomException(code, msg))
                            }
                        }
                        is ResultListBean<*> -> {
                            val code = value.code
                            val msg = value.msg
                            if (code == "0") {
                                it.resume(body)
                            } else {
                                it.resumeWithException(CustomException(code, msg, true))
                            }
                        }
                        else -> {
                            it.resume(body)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<VersionBean>, t: Throwable) {
                t.printStackTrace()
                // Same classification as in getUser: an unresolved host or an HttpException gets
                // the network message, and everything else gets the generic one.
                val msg = if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
                it.resumeWithException(CustomException("-2", msg,
                    VersionBean::class.java.name == ResultListBean::class.java.name))
            }
        })
    }) }

    /**
     * 手机登录
     */
    fun phoneLogin(map: HashMap<String, Any>): LiveData<Result<ResultBean<UserBean>>> = requestAsLiveData {
        // The login request must finish before anything else runs. A transport error or a non-"0"
        // code resumes with an exception, which leaves this block, so the user fetch is never
        // started.
        val loginResult = suspendCoroutine<ResultBean<LoginBean>> {
            val service = getApi()
            service.phoneLogin(map).enqueue(object : Callback<ResultBean<LoginBean>> {
                override fun onResponse(call: Call<ResultBean<LoginBean>>, response: Response<ResultBean<LoginBean>>) {
                    val result = response.body()
                    if (result == null) {
                        it.resumeWithException(CustomException("-3", "接口请求错误"))
                    } else {
                        //一些异常量的判断
                        when (val value: Any = result) {
                            is ResultBean<*> -> {
                                val code = value.code
                                val msg = value.msg
                                if (code == "0") {
                                    it.resume(result)
                                } else {
                                    it.resumeWithException(CustomException(code, msg))
                                }
                            }
                            is ResultListBean<*> -> {
                                val code = value.code
                                val msg = value.msg
                                if (code == "0") {
                                    it.resume(result)
                                } else {
                                    it.resumeWithException(CustomException(code, msg, true))
                                }
                            }
                            else -> {
                                it.resume(result)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResultBean<LoginBean>>, t: Throwable) {
                    //请求出错
                    t.printStackTrace()
                    val msg = if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
                    it.resumeWithException(CustomException("-2", msg,
                        ResultBean::class.java.name == ResultListBean::class.java.name))
                }
            })
        }
        if (loginResult.code != "0") {
            return@requestAsLiveData Result.failure(CustomException(loginResult.code, "登录失败"))
        }
        // 登录成功后再拉取用户信息
        val user = suspendCoroutine<ResultBean<UserBean>> {
            val userMap = hashMapOf<String, Any>().apply {
                // The user lookup uses the username returned by login rather than LoginUtils. When
                // login returns a null username, an empty string is sent instead.
                put("username", loginResult.data.username ?: "")
            }

            val service = getApi()

            // Common params are added after the username, the same order getUser uses.
            RequestUtils.addCommonParams(userMap)

            service.getUser(userMap).enqueue(object : Callback<ResultBean<UserBean>> {
                override fun onResponse(call: Call<ResultBean<UserBean>>, response: Response<ResultBean<UserBean>>) {
                    val body = response.body()
                    if (body == null) {
                        it.resumeWithException(CustomException("-3", "接口请求错误"))
                    } else {
                        //一些异常量的判断
                        when (val value: Any = body) {
                            is ResultBean<*> -> {
                                val code = value.code
                                val msg = value.msg
                                if (code == "0") {
                                    it.resume(body)
                                } else {
                                    it.resumeWithException(CustomException(code, msg))
                                }
                            }
                            is ResultListBean<*> -> {
                                val code = value.code
                                val msg = value.msg
                                if (code == "0") {
                                    it.resume(body)
                                } else {
                                    it.resumeWithException(CustomException(code, msg, true))
                                }
                            }
                            else -> {
                                it.resume(body)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResultBean<UserBean>>, t: Throwable) {
                    //请求出错
                    t.printStackTrace()
                    val msg = if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
                    it.resumeWithException(CustomException("-2", msg,
                        ResultBean::class.java.name == ResultListBean::class.java.name))
                }
            })
        }
        // The LiveData carries the fetched user bean. The LoginBean from the first request is not
        // part of the result.
        Result.success(user)
    }

    /**
     * Bridges an order-book list response to a continuation typed Any, so whoever creates it must
     * cast the resumed value back to the list type.
     */
    class EbookOrderCallback(private val continuation: Continuation<Any>) : Callback<ResultListBean<OrderBookBean>> {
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
            // let runs only for a non-null body. The return inside it stops execution from falling
            // through to the line below, which would resume the continuation a second time and
            // throw IllegalStateException.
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
            // Reached only when the body is null, including every unsuccessful HTTP status.
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
        }

    }

    /**
     * A non-"0" code or a transport error is thrown as CustomException from the block. Its Result
     * is only ever a success.
     */
    fun getBookOrder(status: Int, start: Int): LiveData<Result<ResultListBean<OrderBookBean>>> = requestAsLiveData {
        // type is fixed at 0 and count at 20 per request, while start comes from the caller. For
        // example, getBookOrder(1, 20) sends status 1, type 0, start 20 and count 20 alongside the
        // user id and common params.
        val map = HashMap<String, Any>()
        map["userId"] = LoginUtils.getUserId()
        map["status"] = status
        map["type"] = 0
        map["start"] = start
        map["count"] = 20
        RequestUtils.addCommonParams(map)
        // OrderCallback resumes with Any, and the cast restores the declared type. At runtime the
        // cast checks only the ResultListBean class, not its element type.
        Result.success(suspendCoroutine<Any> {
            getApi().listBookOrders(map).enqueue(OrderCallback(it))
        } as ResultListBean<OrderBookBean>)
    }

    /**
     * Applies the same response rules as EbookOrderCallback for the same body type; getBookOrder
     * is the method that creates it.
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
            // The return after the when keeps the "-3" line below from resuming an already resumed
            // continuation.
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

    fun getBookOrderDetail(id: Long): LiveData<Result<ResultBean<BookOrderDetailBean>>> = requestAsLiveData {
        // The detail request sends only the order id plus common params, with no user id.
        val map = HashMap<String, Any>()
        map["id"] = id
        RequestUtils.addCommonParams(map)
        // The resumed Any is cast back to ResultBean. The BookOrderDetailBean type argument is
        // erased and not verified by the cast.
        Result.success(suspendCoroutine<Any> {
            getApi().getBookOrderDetail(map).enqueue(OrderDetailCallback(it))
        } as ResultBean<BookOrderDetailBean>)
    }

    /**
     * Resolves a detail response under the shared rules. A non-"0" code gives CustomException
     * without the third argument, because this body is a ResultBean.
     */
    class OrderDetailCallback(private val continuation: Continuation<Any>) : Callback<ResultBean<BookOrderDetailBean>> {
        override fun onFailure(call: Call<ResultBean<BookOrderDetailBean>>, error: Throwable) {
            error.printStackTrace()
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
            // A non-null body is resumed or rejected inside let, and the return prevents the
            // fallthrough resume below.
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

    fun getContentByType(type: String): LiveData<Result<ResultListBean<ContentBean>>> = requestAsLiveData {
        // The type string goes straight to the service with no map and no common params. The
        // result is cast back from Any like the order methods.
        Result.success(suspendCoroutine<Any> {
            getApi().getContentByType(type).enqueue(ContentCallback(it))
        } as ResultListBean<ContentBean>)
    }

    /**
     * Same continuation bridge as the order callbacks, for a content list.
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
            // As in the other callbacks, the return keeps a resolved body from also triggering the
            // "-3" resume.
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

// Enqueues the call and suspends until it completes; a missing body, a failed request
// or a result code other than "0" resumes with a CustomException.
internal suspend inline fun <reified T : Any> Call<T>.await(): T = suspendCoroutine { continuation ->
    enqueue(object : Callback<T> {
        // T is reified, so the flag passed below is true exactly when the declared body type is
        // ResultListBean. Call<ResultListBean<AddressBean>> gives true, while
        // Call<ResultBean<Any>> gives false.
        override fun onFailure(call: Call<T>, error: Throwable) {
            error.printStackTrace()
            val message = if (error is HttpException || error is UnknownHostException) {
                "网络未连接，请检查网络设置"
            } else {
                "接口请求错误"
            }
            continuation.resumeWithException(
                CustomException("-2", message, T::class.java.name == ResultListBean::class.java.name)
            )
        }

        // Runs on Retrofit's callback executor and must resume the continuation exactly once.
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (body == null) {
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                // Without this return, the when below would reach its else branch with the null
                // body and resume a second time, which throws IllegalStateException.
                return
            }
            // Every non-null body is checked by its runtime class. A code other than "0" on either
            // wrapper type turns into CustomException with the server's code and msg.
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
                        continuation.resumeWithException(CustomException(body.code, body.msg, true))
                    }
                }
                else -> {
                    // A body that is neither wrapper type, such as a plain bean, is returned
                    // without any code check.
                    continuation.resume(body)
                }
            }
        }
    })
}
