/*
 * Exposes the discovery page data as LiveData that is requested again from
 * CourseRepository.findHome each time mRefreshLiveData emits.
 */
package com.torverex.book.module.find

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.FindHomeBean
import com.torverex.book.model.repository.CourseRepository

class FindViewModel : BaseListViewModel() {

    companion object {
        private fun loadFindHome(refresh: Boolean?): LiveData<Result<ResultBean<FindHomeBean>>> {
            return CourseRepository.findHome()
        }
    }

    val findHomeResult: LiveData<Result<ResultBean<FindHomeBean>>> =
        Transformations.switchMap(mRefreshLiveData) { loadFindHome(it) }

}
