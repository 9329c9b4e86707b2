/*
 * Loads the logged-in user's saved addresses as a list result, suspending until the server
 * replies. The user id and the common parameters go to the listUserAddresses call, whose callback
 * resumes the coroutine once. Only a body with code "0" is returned, as Result.success. Network
 * failures, a null body and other codes are thrown as CustomException.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.AddressBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
suspend fun getAddressList(): Result<ResultListBean<AddressBean>> {
    val map = hashMapOf<String, Any>().apply {
        // Like the account request, only user_id is sent here; no paging fields are added.
        put("user_id", LoginUtils.getUserId())
    }.apply {
        RequestUtils.addCommonParams(this)
    }

    val bean = suspendCoroutine<Any?> { continuation ->
        UserRepository.getApi().listUserAddresses(map).enqueue(object : Callback<ResultListBean<AddressBean>> {
            override fun onFailure(call: Call<ResultListBean<AddressBean>>, t: Throwable) {
                t.printStackTrace()
                val errorMsg = if (t is HttpException || t is UnknownHostException) {
                    "网络未连接，请检查网络设置"
                } else {
                    "接口请求错误"
                }
                // Both sides name ResultListBean, so the flag is true here. That is the same value
                // the list branch passes for a non-zero code.
                continuation.resumeWithException(CustomException("-2", errorMsg, ResultListBean::class.java.name == ResultListBean::class.java.name))
            }

            override fun onResponse(call: Call<ResultListBean<AddressBean>>, response: Response<ResultListBean<AddressBean>>) {
                // An unsuccessful HTTP status leaves body() null, which is reported as "-3". A
                // parsed body is matched by its wrapper type.
                when (val result: Any? = response.body()) {
                    null -> {
                        continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                    }

                    is ResultBean<*> -> {
                        when (result.code) {
                            "0" -> {
                                continuation.resume(result)
                            }

                            else -> {
                                continuation.resumeWithException(CustomException(result.code, result.msg))
                            }
                        }
                    }

                    is ResultListBean<*> -> {
                        // This is the expected branch for this call: code "0" resumes with the
                        // list wrapper.
                        when (result.code) {
                            "0" -> {
                                continuation.resume(result)
                            }

                            else -> {
                                // A non-zero code, for example "1", is thrown with that code and
                                // msg and with the list flag set to true.
                                continuation.resumeWithException(CustomException(result.code, result.msg, true))
                            }
                        }
                    }

                    else -> continuation.resume(result)
                }
            }
        })
    }

    // The cast restores the AddressBean type argument; this line is reached only after a normal
    // resume.
    return Result.success(bean as ResultListBean<AddressBean>)
}
