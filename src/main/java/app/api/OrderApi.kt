package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.CreateBookOrderBean
import com.torverex.book.bean.CreateChargeBean
import com.torverex.book.bean.CreateOrderBean
import com.torverex.book.bean.OrderBookConfirmBean
import com.torverex.book.bean.OrderBookPayDetailBean
import com.torverex.book.bean.OrderDetailBean
import com.torverex.book.bean.PayBookCharBean
import o.d
import o.y.c
import o.y.e_2
import o.y.m_2
import o.y.s

/**
 * 订单API接口定义
 */
interface OrderApi {

    /**
     * 创建图书订单
     * @param params 请求参数
     * @return 订单创建结果
     */
    @o.y.d
    @m_2("bookOrder/create")
    fun createBookOrder(
        @c params: HashMap<String, Any>
    ): d<ResultBean<CreateBookOrderBean>>

    /**
     * 支付图书订单
     * @param params 请求参数
     * @return 图书订单支付结果
     */
    @o.y.d
    @m_2("bookOrderPay/pay")
    fun payBookOrder(
        @c params: HashMap<String, Any>
    ): d<ResultBean<PayBookCharBean>>


    /**
     * 创建电子书订单
     * @param params 请求参数
     * @return 电子书订单创建结果
     */
    @o.y.d
    @m_2("eBookOrder/create")
    fun createEBookOrder(
        @c params: HashMap<String, Any>
    ): d<ResultBean<CreateBookOrderBean>>

    /**
     * 支付电子书订单
     * @param params 请求参数
     * @return 电子书订单支付结果
     */
    @o.y.d
    @m_2("eBookOrderPay/pay")
    fun payEBookOrder(
        @c params: HashMap<String, Any>
    ): d<ResultBean<PayBookCharBean>>


    /**
     * 查询电子书订单支付
     * @param params 请求参数
     * @return 电子书订单支付结果
     */
    @e_2("eBookOrderPay/query")
    fun queryEBookPay(
        @s params: HashMap<String, Any>
    ): d<ResultBean<OrderBookPayDetailBean>>

    /**
     * 查询图书订单支付
     * @param params 请求参数
     * @return 图书订单支付结果
     */
    @e_2("bookOrderPay/query")
    fun queryBookOrderPay(
        @s params: HashMap<String, Any>
    ): d<ResultBean<OrderBookPayDetailBean>>

    /**
     * 查询订单
     * @param params 请求参数
     * @return 订单查询结果
     */
    @e_2("v2/pay/query")
    fun queryPayOrder(
        @s params: HashMap<String, Any>
    ): d<ResultBean<OrderDetailBean>>




    /**
     * 保存图书订单
     * @param params 请求参数
     * @return 订单创建结果
     */
    @e_2("b_order/save")
    fun saveBookOrder(
        @s params: HashMap<String, Any>
    ): d<ResultBean<CreateOrderBean>>

    /**
     * 确认图书订单
     * @param params 请求参数
     * @return 订单确认结果
     */
    @e_2("bookOrder/confirm")
    fun confirmBookOrder(
        @s params: HashMap<String, Any>
    ): d<ResultBean<OrderBookConfirmBean>>


    /**
     * 创建计费订单
     * @param params 请求参数
     * @return 计费结果
     */
    @e_2("v2/pay/charge")
    fun createCharge(
        @s params: HashMap<String, Any>
    ): d<ResultBean<CreateChargeBean>>
}
