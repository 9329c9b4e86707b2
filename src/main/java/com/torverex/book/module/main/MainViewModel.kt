/*
 * Exposes two streams taken from UserRepository when the view model is built, the version info and
 * the current user, which MainActivity observes in initObserve.
 */
package com.torverex.book.module.main

import androidx.lifecycle.LiveData

import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.UserBean
import com.torverex.book.bean.VersionBean
import com.torverex.book.model.repository.UserRepository

import kotlin.Result

class MainViewModel : BaseViewModel() {

    val versionLiveData: LiveData<Result<VersionBean>> = UserRepository.getVersion()

    val userLiveData: LiveData<Result<ResultBean<UserBean>>> = UserRepository.getUser()

}
