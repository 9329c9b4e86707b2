/*
 * Declares the Retrofit calls for VIP purchases: listing the VIP cards, creating a VIP order and
 * querying its payment. Every method is a GET, so the order and query maps travel as URL query
 * parameters.
 */
package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.PayBookCharBean
import com.torverex.book.bean.PayVipResultBean
import com.torverex.book.bean.VipCardBean

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface VipApi {
    /**
     * vip列表
     */
    @GET("userVip/getVips")
    fun listVips(): Call<ResultListBean<VipCardBean>>

    /**
     * 创建vip订单
     */
    @GET("userVip/createOrder")
    fun createVipOrder(@QueryMap params: HashMap<String, Any>): Call<ResultBean<PayBookCharBean>>

    /**
     * 查询vip支付
     */
    @GET("userVip/payQuery")
    fun queryVipPay(@QueryMap params: HashMap<String, Any>): Call<ResultBean<PayVipResultBean>>
}
