/*
 * Turns each requestDeleteAccount call into a fresh UserRepository.deleteAccount call through
 * switchMap. The result is exposed as deleteAccountResult, and loading has been started before the
 * request goes out.
 */
package com.torverex.book.module.mine.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.UserBean
import com.torverex.book.model.repository.UserRepository
import kotlin.Result

class SettingViewModel : BaseViewModel() {
    private val deleteAccountLiveData = MutableLiveData<Boolean>()
    val deleteAccountResult: LiveData<Result<ResultBean<UserBean>>> =
        Transformations.switchMap(deleteAccountLiveData) {
            UserRepository.deleteAccount()
        }

    fun requestDeleteAccount() {
        // setValue dispatches even when true is set again, so every call reruns the request; it
        // has to be called on the main thread.
        startLoading()
        deleteAccountLiveData.value = true
    }
}
