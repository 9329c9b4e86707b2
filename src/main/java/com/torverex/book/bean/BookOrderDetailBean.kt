package com.torverex.book.bean

import java.util.ArrayList

/**
 * 订单详情
 */
data class BookOrderDetailBean(
    val id: Long, // 订单id
    val orderSn: String, // 订单编号
    val status: Int, // 订单状态
    val statusName: String, // 订单状态名称
    val totalAmount: Double, // 订单总金额
    val totalAmountStr: Double, // 订单总金额
    val payAmount: Double, // 应付金额（实际支付金额）
    val payAmountStr: Double, // 应付金额（实际支付金额）
    val freightAmount: Double, // 运费金额
    val freightAmountStr: Double, // 运费金额
    val promotionAmount: Double, // 促销优化金额
    val promotionAmountStr: Double, // 促销优化金额
    val payType: Int, // 支付方式
    val payTypeName: String, // 支付方式名称
    val receiverName: String, // 收货人姓名
    val receiverPhone: String, // 收货人手机号
    val receiverProvince: String, // 省/直辖市
    val receiverCity: String, // 市
    val receiverRegion: String, // 区
    val receiverDetailAddress: String, // 详细地址
    val createTime: String, // 订单创建时间
    val paymentTime: String,// 支付时间
    val deliveryTime: String, // 发货时间
    val receiveTime: String, // 确认收货时间
    val deliverySn: String, // 物流单号
    val itemList: ArrayList<GoodsBean> // 订单商品列表
)
