/*
 * Exposes the membership card list, order creation, charge lookup and current user as LiveData
 * results. Each one is built with switchMap over its own trigger, so a repository call starts only
 * when that trigger receives a value. A new value replaces the previous source. The public methods
 * push values into these triggers, and screens observe the matching result streams.
 */
package com.torverex.book.module.mine.vip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.PayBookCharBean
import com.torverex.book.bean.PayVipResultBean
import com.torverex.book.bean.UserBean
import com.torverex.book.bean.VipCardBean
import com.torverex.book.model.repository.UserRepository
import com.torverex.book.model.repository.VipRepository

import kotlin.Result

class VipViewModel : BaseViewModel() {

    private val goPayLiveData = MutableLiveData<Int>()
    private val payResultLiveData = MutableLiveData<String>()
    private val getUserLiveData = MutableLiveData<Boolean>()
    /**
     * Reloads the card list each time mRefreshLiveData, which is not declared in this class,
     * emits.
     */
    val vipCardsLiveData: LiveData<Result<ResultListBean<VipCardBean>>> =
        Transformations.switchMap(mRefreshLiveData) {
            VipRepository.getVips()
        }

    val orderLiveData: LiveData<Result<ResultBean<PayBookCharBean>>> =
        Transformations.switchMap(goPayLiveData) { vipId ->
            VipRepository.createOrder(vipId)
        }
    val chargeResultLiveData: LiveData<Result<ResultBean<PayVipResultBean>>> =
        Transformations.switchMap(payResultLiveData) { chargeLogId ->
            VipRepository.queryCharge(chargeLogId)
        }
    val userLiveData: LiveData<Result<ResultBean<UserBean>>> = Transformations.switchMap(getUserLiveData) {
        UserRepository.getUser()
    }


    fun requestUser() {
        // The emitted value is ignored; posting true only signals that the user should be fetched
        // again.
        getUserLiveData.postValue(true)
    }
    fun goPay(vipId: Int) {
        // This uses setValue rather than postValue, so goPay must be called on the main thread.
        // The order request then starts without waiting for a posted update.
        goPayLiveData.value = vipId
    }
    fun queryCharge(chargeLogId: String) {
        payResultLiveData.postValue(chargeLogId)
    }
}
