/*
 * Fetches the VIP card list, checks an order's payment state and creates a VIP order, each as a
 * block handed to requestAsLiveData. Each block enqueues a Retrofit call on the shared service and
 * suspends in suspendCoroutine until the Callback resumes it. A success resumes with the body,
 * which is then wrapped in Result.success. A failure resumes with a CustomException coded "-3" for
 * an empty body, "-2" for a transport failure, or the server's own code otherwise.
 */
package com.torverex.book.model.repository

import app.server.ApiServiceCreator
import app.api.VipApi
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.PayBookCharBean
import com.torverex.book.bean.PayVipResultBean
import com.torverex.book.bean.VipCardBean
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

object VipRepository {

    /**
     * Created once, when the object is first used, and shared by all three requests; each request
     * builds a fresh Call from it.
     */
    private val service = ApiServiceCreator.createService(VipApi::class.java)

    fun getVips() = requestAsLiveData<ResultListBean<VipCardBean>> {
        // The coroutine stays suspended until onResponse or onFailure resumes it. A resumed value
        // is cast to the list type and wrapped in Result.success, while resumeWithException throws
        // out of this block instead.
        Result.success(suspendCoroutine<Any?> {
            service.listVips().enqueue(object : Callback<ResultListBean<VipCardBean>> {
                override fun onResponse(call: Call<ResultListBean<VipCardBean>>, response: Response<ResultListBean<VipCardBean>>) {
                    // The body is widened to Any? so the when can test both bean types whatever
                    // the declared type. Retrofit returns a null body for a non-2xx response, and
                    // that lands in the null branch.
                    when (val body: Any? = response.body()) {
                        null -> {
                            it.resumeWithException(CustomException("-3", "接口请求错误"))
                        }

                        is ResultBean<*> -> {
                            // Only code "0" counts as success; a body with code "1001" and message
                            // m becomes CustomException("1001", m).
                            if (body.code == "0")
                                it.resume(body)
                            else
                                it.resumeWithException(CustomException(body.code, body.msg))
                        }

                        is ResultListBean<*> -> {
                            // Same check as for ResultBean, but a failed list body passes true as
                            // the third CustomException argument.
                            if (body.code == "0")
                                it.resume(body)
                            else
                                it.resumeWithException(CustomException(body.code, body.msg, true))
                        }

                        else -> {
                            // A body of any other type resumes unchecked and is left to the cast
                            // after suspendCoroutine.
                            it.resume(body)
                        }
                    }
                }

                override fun onFailure(call: Call<ResultListBean<VipCardBean>>, t: Throwable) {
                    t.printStackTrace()
                    // HttpException and UnknownHostException both map to the network-not-connected
                    // message; any other throwable, such as a parse error, gets the generic
                    // request-error message.
                    val msg = if (t is HttpException || t is UnknownHostException)
                        "网络未连接，请检查网络设置"
                    else
                        "接口请求错误"
                    // Both sides name the same class, so the third argument is always true here.
                    it.resumeWithException(CustomException("-2", msg, ResultListBean::class.java.name == ResultListBean::class.java.name))
                }
            })
        } as ResultListBean<VipCardBean>)
    }

    /**
     * The request map carries out_order_no plus pay_type 1, the same pay_type that createOrder
     * sends.
     */
    fun queryCharge(outOrderNo: String) = requestAsLiveData<ResultBean<PayVipResultBean>> {
        val map = HashMap<String, Any>()
        map["out_order_no"] = outOrderNo
        map["pay_type"] = 1
        Result.success(suspendCoroutine<Any?> {
            service.queryVipPay(map).enqueue(object : Callback<ResultBean<PayVipResultBean>> {
                override fun onResponse(call: Call<ResultBean<PayVipResultBean>>, response: Response<ResultBean<PayVipResultBean>>) {
                    when (val body: Any? = response.body()) {
                        null -> {
                            it.resumeWithException(CustomException("-3", "接口请求错误"))
                        }

                        is ResultBean<*> -> {
                            if (body.code == "0")
                                it.resume(body)
                            else
                                it.resumeWithException(CustomException(body.code, body.msg))
                        }

                        is ResultListBean<*> -> {
                            if (body.code == "0")
                                it.resume(body)
                            else
                                it.resumeWithException(CustomException(body.code, body.msg, true))
                        }

                        else -> {
                            it.resume(body)
                        }
                    }
                }

                override fun onFailure(call: Call<ResultBean<PayVipResultBean>>, t: Throwable) {
                    t.printStackTrace()
                    val msg = if (t is HttpException || t is UnknownHostException)
                        "网络未连接，请检查网络设置"
                    else
                        "接口请求错误"
                    // ResultBean and ResultListBean have different class names, so the third
                    // argument here is false.
                    it.resumeWithException(CustomException("-2", msg, ResultBean::class.java.name == ResultListBean::class.java.name))
                }
            })
        } as ResultBean<PayVipResultBean>)
    }

    /**
     * The map gets the user id from LoginUtils, pay_type 1 and vip_type set to type.
     * RequestUtils.addCommonParams then adds its entries to that same map before the call is sent.
     */
    fun createOrder(type: Int) = requestAsLiveData<ResultBean<PayBookCharBean>> {
        val map = HashMap<String, Any>()
        map["user_id"] = LoginUtils.getUserId()
        map["pay_type"] = 1
        map["vip_type"] = type
        RequestUtils.addCommonParams(map)
        Result.success(suspendCoroutine<Any?> {
            service.createVipOrder(map).enqueue(object : Callback<ResultBean<PayBookCharBean>> {
                override fun onResponse(call: Call<ResultBean<PayBookCharBean>>, response: Response<ResultBean<PayBookCharBean>>) {
                    when (val body: Any? = response.body()) {
                        null -> {
                            it.resumeWithException(CustomException("-3", "接口请求错误"))
                        }

                        is ResultBean<*> -> {
                            if (body.code == "0")
                                it.resume(body)
                            else
                                it.resumeWithException(CustomException(body.code, body.msg))
                        }

                        is ResultListBean<*> -> {
                            if (body.code == "0")
                                it.resume(body)
                            else
                                it.resumeWithException(CustomException(body.code, body.msg, true))
                        }

                        else -> {
                            it.resume(body)
                        }
                    }
                }

                override fun onFailure(call: Call<ResultBean<PayBookCharBean>>, t: Throwable) {
                    t.printStackTrace()
                    val msg = if (t is HttpException || t is UnknownHostException)
                        "网络未连接，请检查网络设置"
                    else
                        "接口请求错误"
                    // As in queryCharge, the class names differ, so the third argument is false.
                    it.resumeWithException(CustomException("-2", msg, ResultBean::class.java.name == ResultListBean::class.java.name))
                }
            })
        } as ResultBean<PayBookCharBean>)
    }
}
