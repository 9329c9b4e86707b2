/*
 * Holds the order screens' requests. Each private MutableLiveData is a trigger, and a switchMap
 * turns every value posted to it into a UserRepository call whose Result is exposed as LiveData;
 * the action methods call startLoading() and then post the trigger. List requests take their page
 * from getOffset(), which they share with mRefreshLiveData in BaseListViewModel. switchMap
 * forwards only the latest request's result, so a new trigger before an answer arrives drops the
 * older one.
 */
package com.torverex.book.module.mine.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.AddressBean
import com.torverex.book.bean.BookOrderDetailBean
import com.torverex.book.bean.OrderBookBean
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.bean.OrderDetailBean
import com.torverex.book.bean.VipOrderBean
import com.torverex.book.model.repository.UserRepository

class OrderViewModel : BaseListViewModel() {

    private val orderIdLiveData: MutableLiveData<Long> = MutableLiveData()
    private val bookOrderListLiveData: MutableLiveData<Int> = MutableLiveData()
    private val addressLiveData: MutableLiveData<HashMap<String, Any>> = MutableLiveData()
    private val confirmReceiveLiveData: MutableLiveData<Long> = MutableLiveData()
    private val deleteOrderLiveData: MutableLiveData<Long> = MutableLiveData()
    private val bookOrderIdLiveData: MutableLiveData<Long> = MutableLiveData()
    private val otherListLivaData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Posting the same id again still starts a new request, since MutableLiveData does not skip
     * equal values.
     */
    val deleteOrderResult: LiveData<Result<ResultBean<Any>>> =
        Transformations.switchMap(deleteOrderLiveData) {
            UserRepository.deleteOrder(it)
        }

    /**
     * ebookOrderList and courseOrderList share mRefreshLiveData; a switchMap only listens to its
     * source while observed, so only the list a screen observes fetches.
     */
    val ebookOrderList: LiveData<Result<ResultListBean<OrderBookBean>>> =
        Transformations.switchMap(mRefreshLiveData) {
            UserRepository.getEbookOrder(getOffset())
        }

    // 订单详情
    val orderDetail: LiveData<Result<ResultBean<OrderDetailBean>>> =
        Transformations.switchMap(orderIdLiveData) {
            UserRepository.getOrderDetail(it)
        }

    // 课程订单列表
    val courseOrderList: LiveData<Result<ResultListBean<OrderCourseBean>>> =
        Transformations.switchMap(mRefreshLiveData) {
            UserRepository.getOrder(getOffset())
        }

    /**
     * The posted Boolean is ignored. Only the emission matters, and the page comes from
     * getOffset().
     */
    val otherOrderList: LiveData<Result<ResultListBean<VipOrderBean>>> = Transformations.switchMap(otherListLivaData) {
        UserRepository.getOtherOrder(getOffset())
    }

    fun refreshOtherList() {
        otherListLivaData.postValue(true)
    }

    /**
     * 设置订单id
     */
    fun setOrderId(orderId: Long) {
        // Uses value, not postValue, so it must run on the main thread and the request starts at
        // once; unlike the other actions it does not call startLoading().
        orderIdLiveData.value = orderId
    }

    fun updateAddress(orderId: Long, addressBean: AddressBean) {
        startLoading()
        // The map goes unchanged to UserRepository.changeOrderAddress: id holds orderId and each
        // receiver_* key takes one AddressBean field.
        addressLiveData.postValue(
            hashMapOf(
                "id" to orderId,
                "receiver_name" to addressBean.name,
                "receiver_phone" to addressBean.phone,
                "receiver_province" to addressBean.province,
                "receiver_city" to addressBean.city,
                "receiver_region" to addressBean.region,
                "receiver_detail_address" to addressBean.detailAddress,
            )
        )
    }

    fun confirmReceive(id: Long) {
        startLoading()
        // postValue hands the id over on the main thread later; several posts before then collapse
        // to the last, so only that id is confirmed.
        confirmReceiveLiveData.postValue(id)
    }

    fun deleteOrder(id: Long) {
        startLoading()
        deleteOrderLiveData.postValue(id)
    }

    fun requestBookOrderDetail(id: Long) {
        startLoading()
        bookOrderIdLiveData.postValue(id)
    }

    val bookOrderDetail: LiveData<Result<ResultBean<BookOrderDetailBean>>> = Transformations.switchMap(bookOrderIdLiveData) {
        UserRepository.getBookOrderDetail(it)
    }

    fun setBookOrderType(int: Int) {
        // Set at once, as refresh() does: the request takes the page just reset, and a list answer
        // still on its way is dropped instead of moving the page on first.
        bookOrderListLiveData.value = int
    }

    val bookOrderList: LiveData<Result<ResultListBean<OrderBookBean>>> =
        Transformations.switchMap(bookOrderListLiveData) {
            // Pairs the emitted type with the current getOffset(); re-emitting the same type
            // fetches again from wherever the offset then stands.
            UserRepository.getBookOrder(it, getOffset())
        }

    val addressResult: LiveData<Result<ResultBean<Any>>> = Transformations.switchMap(addressLiveData) {
        UserRepository.changeOrderAddress(it)
    }

    val confirmReceiveResult: LiveData<Result<ResultBean<Any>>> = Transformations.switchMap(confirmReceiveLiveData) {
        UserRepository.confirmReceive(it)
    }
}
