/*
 * Exposes the current user as LiveData: each value on mRefreshLiveData makes switchMap drop the
 * previous source and follow a new UserRepository.getUser() result.
 */
package com.torverex.book.module.mine

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.UserBean
import com.torverex.book.model.repository.UserRepository
import kotlin.Result

class MineViewModel : BaseViewModel() {

    val userLiveData: LiveData<Result<ResultBean<UserBean>>> = Transformations.switchMap(mRefreshLiveData) {
        UserRepository.getUser()
    }
}
