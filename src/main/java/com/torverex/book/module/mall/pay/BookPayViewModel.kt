/*
 * Holds the order and payment requests for books and e-books: creating an order, fetching confirm
 * info, requesting prepay data and querying the charge status. Each request method posts to a
 * private trigger LiveData. A public result LiveData maps that trigger through switchMap to an
 * OrderRepository call, so a new trigger replaces the previous repository source. Because
 * postValue is used, the request methods can be called from any thread. Posts made before the main
 * thread handles them collapse into the last one.
 */
package com.torverex.book.module.mall.pay

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.CreateBookOrderBean
import com.torverex.book.bean.OrderBookConfirmBean
import com.torverex.book.bean.OrderBookPayDetailBean
import com.torverex.book.bean.PayBookCharBean
import com.torverex.book.bean.request.OrderPayRequest
import com.torverex.book.bean.request.OrderRequest
import com.torverex.book.model.repository.OrderRepository
import com.torverex.book.utils.RequestUtils

import app.pay.info.PayInfo

import java.util.HashMap

import kotlin.Result

class BookPayViewModel : BaseViewModel() {

    private val payLiveData = MutableLiveData<Long>()

    /**
     * Fed by BookPayDetailActivity's polling, so each tick's query replaces the previous one.
     */
    private val payIdLiveData = MutableLiveData<PayInfo>()

    private val prepayInfoLiveData = MutableLiveData<OrderRequest>()

    private val createPayLiveData = MutableLiveData<OrderPayRequest>()

    private val createEBookPayLiveData = MutableLiveData<Long>()

    private val payEBookLiveData = MutableLiveData<Long>()

    private val payIdEbookLiveData = MutableLiveData<HashMap<String, Any>>()


    val payBookResult: LiveData<Result<ResultBean<PayBookCharBean>>> =
        Transformations.switchMap(payLiveData) { payBookOrder(it) }

    val payDetailResult: LiveData<Result<ResultBean<OrderBookPayDetailBean>>> =
        Transformations.switchMap(payIdLiveData) { queryPayDetail(it) }

    val prepayInfoResult: LiveData<Result<ResultBean<OrderBookConfirmBean>>> =
        Transformations.switchMap(prepayInfoLiveData) { queryPrepayInfo(it) }

    val createPayResult: LiveData<Result<ResultBean<CreateBookOrderBean>>> =
        Transformations.switchMap(createPayLiveData) { createBookOrder(it) }

    val createEBookPayResult: LiveData<Result<ResultBean<CreateBookOrderBean>>> =
        Transformations.switchMap(createEBookPayLiveData) { createEBookOrder(it) }

    val payEBookResult: LiveData<Result<ResultBean<PayBookCharBean>>> =
        Transformations.switchMap(payEBookLiveData) { payEBookOrder(it) }

    private val payDetailEbookResult = Transformations.switchMap(payIdEbookLiveData) { queryEBookCharge(it) }

    companion object {


        private fun payEBookOrder(id: Long) = OrderRepository.payEBookOrder(id)

        private fun queryEBookCharge(map: HashMap<String, Any>) = OrderRepository.queryEBookCharge(map)

        private fun createEBookOrder(id: Long) = OrderRepository.createEBookOrder(id)

        private fun payBookOrder(id: Long) = OrderRepository.payBookOrder(id)

        /**
         * Passes the cart ids and book id from OrderRequest, field by field, to the order confirm
         * call.
         */
        private fun queryPrepayInfo(request: OrderRequest) =
            OrderRepository.orderBookConfirm(request.cartIds, request.bookId)

        /**
         * Like queryPrepayInfo, plus the address id.
         */
        private fun createBookOrder(request: OrderPayRequest) =
            OrderRepository.createBookOrder(request.cartIds, request.bookId, request.addressId)

        /**
         * Builds the query map from the order number, a fixed pay_type of 1 and the common params,
         * then picks the endpoint by type. For example, PayInfo(2, "A1") gives {out_order_no:
         * "A1", pay_type: 1, ...}, which is sent to queryBookCharge. Any other type, such as 1,
         * goes to queryEBookCharge.
         */
        private fun queryPayDetail(payInfo: PayInfo): LiveData<Result<ResultBean<OrderBookPayDetailBean>>> {
            val map = HashMap<String, Any>()
            map["out_order_no"] = payInfo.outOrderNo
            map["pay_type"] = 1
            return if (payInfo.type == 2) {
                RequestUtils.addCommonParams(map)
                OrderRepository.queryBookCharge(map)
            } else {
                RequestUtils.addCommonParams(map)
                OrderRepository.queryEBookCharge(map)
            }
        }
    }

    /**
     * The cart ids arrive as one string and are passed on unchanged.
     */
    fun requestCreatePay(cartIds: String, bookId: Long, addressId: Long) {
        createPayLiveData.postValue(OrderPayRequest(cartIds, bookId, addressId))
    }

    fun requestCreateEBookPay(bookId: Long) {
        createEBookPayLiveData.postValue(bookId)
    }

    fun requestPayBook(orderId: Long) {
        payLiveData.postValue(orderId)
    }

    fun requestPayEBook(orderId: Long) {
        payEBookLiveData.postValue(orderId)
    }

    fun requestPrepayInfo(cartIds: String, bookId: Long) {
        prepayInfoLiveData.postValue(OrderRequest(cartIds, bookId))
    }

    fun requestPayDetail(payInfo: PayInfo) {
        payIdLiveData.postValue(payInfo)
    }
}
