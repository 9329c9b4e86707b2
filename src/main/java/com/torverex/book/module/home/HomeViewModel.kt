/*
 * Exposes the home content as LiveData. Each new refresh value starts a fresh
 * HomeRepository.homeContent() request, and switchMap drops the previous source, so only the
 * latest result reaches homeContent.
 */
package com.torverex.book.module.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.HomeContentBean
import com.torverex.book.model.repository.HomeRepository

class HomeViewModel : BaseViewModel() {

    /**
     * 首页内容数据
     */
    private val homeContentLiveData = Transformations.switchMap(mRefreshLiveData) {
        HomeRepository.homeContent()
    }
    val homeContent: LiveData<Result<ResultBean<HomeContentBean>>>
        get() = homeContentLiveData
}
