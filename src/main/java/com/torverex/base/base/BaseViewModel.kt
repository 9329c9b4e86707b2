/*
 * Holds loading state shared with ViewAction: start and finish are posted with postValue, so any
 * thread may send them, and an observing screen shows or hides its loading dialog.
 */
package com.torverex.base.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torverex.base.bean.LoadingState

abstract class BaseViewModel : ViewModel(), LifecycleObserver {
    private val loadStatusLiveData = MutableLiveData<LoadingState>()

    fun startLoading() {
        loadStatusLiveData.postValue(LoadingState.LoadingStart)
    }

    fun finishLoading() {
        loadStatusLiveData.postValue(LoadingState.LoadingFinish)
    }

    fun getLoadStatusLiveData() = loadStatusLiveData

    val mRefreshLiveData by lazy { MutableLiveData<Boolean>() }

    open fun refresh() {
        // Uses setValue, so unlike the loading calls this must run on the main thread.
        mRefreshLiveData.value = true
    }
}
