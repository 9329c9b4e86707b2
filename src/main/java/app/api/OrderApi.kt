package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.CreateBookOrderBean
import com.torverex.book.bean.CreateChargeBean
import com.torverex.book.bean.CreateOrderBean
import com.torverex.book.bean.OrderBookConfirmBean
import com.torverex.book.bean.OrderBookPayDetailBean
import com.torverex.book.bean.OrderDetailBean
import com.torverex.book.bean.PayBookCharBean
import retrofit2.Call
import retrofit2.http.FormUrlEncoded
import retrofit2.http.FieldMap
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 订单API接口定义
 */
interface OrderApi {

    /**
     * 创建图书订单
     * @param params 请求参数
     * @return 订单创建结果
     */
    @FormUrlEncoded
    @POST("bookOrder/create")
    fun createBookOrder(
        @FieldMap params: HashMap<String, Any>
    ): Call<ResultBean<CreateBookOrderBean>>

    /**
     * 支付图书订单
     * @param params 请求参数
     * @return 图书订单支付结果
     */
    @FormUrlEncoded
    @POST("bookOrderPay/pay")
    fun payBookOrder(
        @FieldMap params: HashMap<String, Any>
    ): Call<ResultBean<PayBookCharBean>>


    /**
     * 创建电子书订单
     * @param params 请求参数
     * @return 电子书订单创建结果
     */
    @FormUrlEncoded
    @POST("eBookOrder/create")
    fun createEBookOrder(
        @FieldMap params: HashMap<String, Any>
    ): Call<ResultBean<CreateBookOrderBean>>

    /**
     * 支付电子书订单
     * @param params 请求参数
     * @return 电子书订单支付结果
     */
    @FormUrlEncoded
    @POST("eBookOrderPay/pay")
    fun payEBookOrder(
        @FieldMap params: HashMap<String, Any>
    ): Call<ResultBean<PayBookCharBean>>


    /**
     * 查询电子书订单支付
     * @param params 请求参数
     * @return 电子书订单支付结果
     */
    @GET("eBookOrderPay/query")
    fun queryEBookPay(
        @QueryMap params: HashMap<String, Any>
    ): Call<ResultBean<OrderBookPayDetailBean>>

    /**
     * 查询图书订单支付
     * @param params 请求参数
     * @return 图书订单支付结果
     */
    @GET("bookOrderPay/query")
    fun queryBookOrderPay(
        @QueryMap params: HashMap<String, Any>
    ): Call<ResultBean<OrderBookPayDetailBean>>

    /**
     * 查询订单
     * @param params 请求参数
     * @return 订单查询结果
     */
    @GET("v2/pay/query")
    fun queryPayOrder(
        @QueryMap params: HashMap<String, Any>
    ): Call<ResultBean<OrderDetailBean>>




    /**
     * 保存图书订单
     * @param params 请求参数
     * @return 订单创建结果
     */
    @GET("b_order/save")
    fun saveBookOrder(
        @QueryMap params: HashMap<String, Any>
    ): Call<ResultBean<CreateOrderBean>>

    /**
     * 确认图书订单
     * @param params 请求参数
     * @return 订单确认结果
     */
    @GET("bookOrder/confirm")
    fun confirmBookOrder(
        @QueryMap params: HashMap<String, Any>
    ): Call<ResultBean<OrderBookConfirmBean>>


    /**
     * 创建计费订单
     * @param params 请求参数
     * @return 计费结果
     */
    @GET("v2/pay/charge")
    fun createCharge(
        @QueryMap params: HashMap<String, Any>
    ): Call<ResultBean<CreateChargeBean>>
}
