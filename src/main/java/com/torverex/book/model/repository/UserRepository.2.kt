package com.torverex.book.model.repository

import app.server.ApiUrls
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.LoginBean
import com.torverex.book.bean.UserBean
import com.torverex.book.bean.VersionBean
import com.torverex.book.utils.RequestUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Every method throws a CustomException from the suspend call on failure instead of returning
 * Result.failure, so callers need try/catch around these calls as well as checking the Result.
 */
object UserRepository {

    /**
     * 获取用户信息
     */
    suspend fun getUser(username: String) = Result.success(suspendCoroutine<ResultBean<UserBean>> {
        val service = getApi()

        val map = hashMapOf<String, Any>().apply {
            put("username", username)
        }

        // Common params are added into the same map after "username", so a common key with that
        // name would overwrite it.
        RequestUtils.addCommonParams(map)

        service.getUser(map).enqueue(object : Callback<ResultBean<UserBean>> {
            override fun onResponse(call: Call<ResultBean<UserBean>>, response: Response<ResultBean<UserBean>>) {
                val body = response.body()
                // Retrofit leaves body() null for non-2xx responses and empty bodies. Both cases
                // surface as code "-3", and the HTTP status is not kept.
                if (body == null) {
                    it.resumeWithException(CustomException("-3", "接口请求错误"))
                } else {
                    //一些异常量的判断
                    when (val value: Any = body) {
                        is ResultBean<*> -> {
                            val code = value.code
                            val msg = value.msg
                            if (code == "0") {
                                // Each path resumes the continuation exactly once. A second resume
                                // would make suspendCoroutine throw IllegalStateException.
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
                // Only HttpException and UnknownHostException get the network hint. Any other
                // throwable, such as a timeout, gets the generic request-error text.
                val msg = if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
                // The third argument compares two different class names, so it is always false
                // here. Transport failures use code "-2", and a null body uses "-3".
                it.resumeWithException(CustomException("-2", msg,
                    ResultBean::class.java.name == ResultListBean::class.java.name))
            }
        })
    })

    /**
     * 获取版本信息
     */
    suspend fun getVersion() = Result.success(suspendCoroutine<VersionBean> {
        val service = getApi()

        // The version check takes its URL straight from ApiUrls and sends no common params.
        service.checkVersion(ApiUrls.VERSION_URL).enqueue(object : Callback<VersionBean> {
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
                val msg = if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
                it.resumeWithException(CustomException("-2", msg,
                    VersionBean::class.java.name == ResultListBean::class.java.name))
            }
        })
    })

    /**
     * 手机登录
     */
    suspend fun phoneLogin(map: HashMap<String, Any>): Result<ResultBean<UserBean>> {
        // The caller's map is sent unchanged. Unlike the user lookup, no common params are added
        // to it.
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
        // When this fails, the server's message is replaced by a fixed login-failure text and only
        // the code is kept.
        if (loginResult.code != "0") {
            return Result.failure(CustomException(loginResult.code, "登录失败"))
        }
        // 登录成功后再拉取用户信息
        val user = suspendCoroutine<ResultBean<UserBean>> {
            val userMap = hashMapOf<String, Any>().apply {
                // A null username from the login data is sent as an empty string rather than
                // skipping the lookup.
                put("username", loginResult.data.username ?: "")
            }

            val service = getApi()

            // Common params are added after the username, the same as in getUser.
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
        // Only the user result is returned, and the login payload is not passed back to the
        // caller.
        return Result.success(user)
    }
}
