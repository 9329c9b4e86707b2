/*
 * Holds the shop screen's three results, which are banner pictures, book categories and cart
 * count.
 */
package com.torverex.book.module.mall

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BannerBean
import com.torverex.book.bean.CategoryBean
import com.torverex.book.model.repository.BookRepository
import com.torverex.book.model.repository.HomeRepository
import kotlin.Result

class MallViewModel : BaseListViewModel() {
    /**
     * Each time mRefreshLiveData emits, switchMap makes a fresh repository call and stops
     * following the previous one, so observers only see the latest result.
     */
    val bannerLiveData: LiveData<Result<ResultListBean<BannerBean>>> =
        Transformations.switchMap(mRefreshLiveData) {
            HomeRepository.focusPicture(1)
        }
    val categoryLiveData: LiveData<Result<ResultListBean<CategoryBean>>> =
        Transformations.switchMap(mRefreshLiveData) {
            BookRepository.bookCategory()
        }
    val cartCountLiveData: LiveData<Result<ResultBean<Int>>> =
        Transformations.switchMap(mRefreshLiveData) {
            BookRepository.cartCount()
        }

}
