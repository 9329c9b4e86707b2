package com.torverex.book.model.repository

import androidx.lifecycle.LiveData
import app.server.ApiServiceCreator
import app.api.BookApi2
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
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Built once on first use of the object and shared by every request below.
 */
object UserRepository {
    private val api = ApiServiceCreator.instance.createService(BookApi2::class.java)

    fun sendCode(map: HashMap<String, Any>): LiveData<Result<ResultBean<Any>>> =
        requestAsLiveData { Result.success(api.sendCode(map).await()) }

    fun phoneLogin(map: HashMap<String, Any>): LiveData<Result<ResultBean<UserBean>>> =
        requestAsLiveData { Result.success(api.phoneLogin(map).await()) }

    /**
     * The default is read from LoginUtils on each call, so it follows the user logged in at that
     * moment.
     */
    fun getUser(
        username: String = LoginUtils.getUsername()
    ): LiveData<Result<ResultBean<UserBean>>> = requestAsLiveData { Result.success(api.user(username).await()) }

    fun thirdLogin(map: HashMap<String, Any>): LiveData<Result<ResultBean<LoginBean>>> =
        requestAsLiveData { Result.success(api.thirdLogin(map).await()) }


    /**
     * Unlike the other calls, this one goes through BindWechatCallback with an untyped
     * continuation instead of await().
     */
    fun bindWechat(
        thirdKey: String
    ): LiveData<Result<ResultBean<UserBean>>> = requestAsLiveData {
        val response = suspendCoroutine<Any?> { cont ->
            api.bindWechat(thirdKey).enqueue(BindWechatCallback(cont))
        }
        // The callback resumes with the body only when it is non-null and its code is "0", so for
        // a ResultBean body this cast holds.
        @Suppress("UNCHECKED_CAST")
        Result.success(response as ResultBean<UserBean>)
    }

    fun bindPhone(map: HashMap<String, Any>): LiveData<Result<ResultBean<UserBean>>> =
        requestAsLiveData { Result.success(api.bindPhone(map).await()) }


    fun editUser(
        nickname: String, location: String
    ): LiveData<Result<ResultBean<UserBean>>> =
        requestAsLiveData { Result.success(api.editUser(nickname, location).await()) }

    fun changeHead(path: String): LiveData<Result<ResultBean<UserBean>>> =
        requestAsLiveData { Result.success(api.changeHead(path).await()) }

    fun uploadImage(file: File?): LiveData<Result<ResultBean<UploadBean>>> =
        requestAsLiveData { Result.success(api.uploadImage(file).await()) }

    fun getVersion(): LiveData<Result<VersionBean>> =
        requestAsLiveData { Result.success(api.version().await()) }

    fun getAccount(): LiveData<Result<ResultBean<AccountBean>>> =
        requestAsLiveData { Result.success(api.account().await()) }

    fun getOrder(
        status: Int
    ): LiveData<Result<ResultListBean<OrderCourseBean>>> = requestAsLiveData { Result.success(api.order(status).await()) }

    fun getOtherOrder(status: Int): LiveData<Result<ResultListBean<VipOrderBean>>> =
        requestAsLiveData { Result.success(api.otherOrder(status).await()) }

    fun getOrderDetail(
        id: Long
    ): LiveData<Result<ResultBean<OrderDetailBean>>> = requestAsLiveData { Result.success(api.orderDetail(id).await()) }

    fun getEbookOrder(
        status: Int
    ): LiveData<Result<ResultListBean<OrderBookBean>>> = requestAsLiveData { Result.success(api.ebookOrder(status).await()) }


    fun deleteOrder(
        id: Long
    ): LiveData<Result<ResultBean<Any>>> = requestAsLiveData { Result.success(api.deleteOrder(id).await()) }


    /**
     * The user id is read when the request runs, not when the LiveData is created.
     */
    fun addBookshelf(id: Long, type: String): LiveData<Result<ResultBean<Boolean>>> = requestAsLiveData {
        val map = HashMap<String, Any>()
        map["user_id"] = LoginUtils.getUserId()
        map["type"] = type
        map["id"] = id
        // Common params go in after the three request keys, so any key they share is overwritten
        // by the common value.
        RequestUtils.addCommonParams(map)
        Result.success(api.addToBookshelf(map).await())
    }

    fun removeBookshelf(id: Long, type: String): LiveData<Result<ResultBean<Any>>> =
        requestAsLiveData { Result.success(api.removeBookshelf(type, id).await()) }


    fun getAddressList(): LiveData<Result<ResultListBean<AddressBean>>> =
        requestAsLiveData { Result.success(api.addressList().await()) }

    fun createAddress(
        address: AddressBean
    ): LiveData<Result<ResultBean<Any>>> = requestAsLiveData { Result.success(api.createAddress(address).await()) }


    fun editAddress(
        address: AddressBean
    ): LiveData<Result<ResultBean<Any>>> = requestAsLiveData { Result.success(api.editAddress(address).await()) }

    fun getContentByType(
        type: String
    ): LiveData<Result<ResultListBean<ContentBean>>> = requestAsLiveData { Result.success(api.content(type).await()) }

    fun deleteAddress(
        id: Long
    ): LiveData<Result<ResultBean<Any>>> = requestAsLiveData { Result.success(api.deleteAddress(id).await()) }


    fun getBookOrder(
        page: Int,
        pageSize: Int
    ): LiveData<Result<ResultListBean<OrderBookBean>>> =
        requestAsLiveData { Result.success(api.bookOrder(page, pageSize).await()) }


    fun getBookOrderDetail(
        id: Long
    ): LiveData<Result<ResultBean<BookOrderDetailBean>>> =
        requestAsLiveData { Result.success(api.bookOrderDetail(id).await()) }

    fun confirmReceive(
        id: Long
    ): LiveData<Result<ResultBean<Any>>> = requestAsLiveData { Result.success(api.confirmReceive(id).await()) }



    fun changeOrderAddress(
        hashMap: HashMap<String, Any>
    ): LiveData<Result<ResultBean<Any>>> =
        requestAsLiveData { Result.success(api.changeOrderAddress(hashMap).await()) }


    fun deleteAccount(): LiveData<Result<ResultBean<UserBean>>> =
        requestAsLiveData { Result.success(api.deleteAccount().await()) }


}

// Enqueues the call and suspends until it completes; a missing body, a failed request
// or a result code other than "0" resumes with a CustomException.
private suspend inline fun <reified T : Any> Call<T>.await(): T = suspendCoroutine { continuation ->
    enqueue(object : Callback<T> {
        // Covers transport failures, where no response was received; the stack trace is only
        // printed.
        override fun onFailure(call: Call<T>, error: Throwable) {
            error.printStackTrace()
            // Only HttpException and UnknownHostException get the "network not connected" text;
            // every other error gets the generic request-error text.
            val message = if (error is HttpException || error is UnknownHostException) {
                "网络未连接，请检查网络设置"
            } else {
                "接口请求错误"
            }
            // "-2" marks a transport failure. The flag is true only when T is ResultListBean,
            // compared by class name because T is reified and erased to its raw class.
            continuation.resumeWithException(
                CustomException("-2", message, T::class.java.name == ResultListBean::class.java.name)
            )
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Retrofit gives a null body for non-2xx responses, so HTTP errors end up here as "-3"
            // rather than "-2".
            val body = response.body()
            if (body == null) {
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                return
            }
            when (body) {
                is ResultBean<*> -> {
                    // The server's success code is the string "0"; any other code becomes a
                    // CustomException carrying the server's code and message.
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
                        // Passes true so list failures can be told apart from single-item
                        // failures.
                        continuation.resumeWithException(CustomException(body.code, body.msg, true))
                    }
                }
                else -> {
                    // Bodies without a result code, such as VersionBean, are returned as-is with
                    // no success check.
                    continuation.resume(body)
                }
            }
        }
    })
}
