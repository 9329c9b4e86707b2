/*
 * Base view model with lazily created LiveData for the loading state and for refresh requests.
 * startRefresh sets its value directly, so it must be called on the main thread. showLoading and
 * showError post their values and may be called from any thread.
 */
package com.torverex.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.torverex.base.bean.LoadingState
import com.torverex.base.utils.CustomException
import kotlinx.coroutines.Dispatchers

abstract class BaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * Because it is lazy, the LiveData is only created when it is first read or written.
     */
    val mLoadStatusLiveData by lazy { MutableLiveData<LoadingState>() }
    val mRefreshLiveData by lazy { MutableLiveData<Boolean>() }

    // Emits a single failed result on the IO dispatcher
    private val mErrorLiveDate: LiveData<Result<Int>> = liveData(Dispatchers.IO) {
        emit(Result.failure(CustomException("", "")))
    }

    fun startRefresh() {
        mRefreshLiveData.value = true
    }

    fun showLoading() {
        mLoadStatusLiveData.postValue(LoadingState(1))
    }

    fun showError() {
        mLoadStatusLiveData.postValue(LoadingState(2))
    }
}
