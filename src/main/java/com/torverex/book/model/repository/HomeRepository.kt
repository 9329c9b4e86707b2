/*
 * Exposes home-screen requests as LiveData: each call wraps a Retrofit enqueue in suspendCoroutine
 * so the matching callback can resume or fail the coroutine run by requestAsLiveData.
 */
package com.torverex.book.model.repository

import androidx.lifecycle.LiveData
import app.api.HomeApi
import app.server.ApiServiceCreator
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BannerBean
import com.torverex.book.bean.HomeContentBean
import com.torverex.book.http.requestAsLiveData
import kotlin.coroutines.suspendCoroutine

object HomeRepository {

    private val api: HomeApi = ApiServiceCreator.createService(HomeApi::class.java)

    fun focusPicture(type: Int, start: Int = 0, count: Int = 10): LiveData<Result<ResultListBean<BannerBean>>> = requestAsLiveData {
        // The coroutine suspends until the callback resumes; a resumeWithException throws out of
        // this block, so Result.success wraps only returned bodies.
        Result.success(suspendCoroutine<ResultListBean<BannerBean>> {
            api.getBanners(type, start, count).enqueue(FocusPictureCallback(it))
        })
    }

    fun homeContent(): LiveData<Result<ResultBean<HomeContentBean>>> = requestAsLiveData {
        Result.success(suspendCoroutine<ResultBean<HomeContentBean>> {
            api.getHomeContent().enqueue(HomeContentCallback(it))
        })
    }
}
