/*
 * Each refresh makes switchMap drop the last account request and observe a new
 * UserRepository.getAccount() LiveData, so accountLiveData always reflects the latest request.
 */
package com.torverex.book.module.mine.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.AccountBean
import com.torverex.book.model.repository.UserRepository

class AccountViewModel : BaseListViewModel() {

    val accountLiveData: LiveData<Result<ResultBean<AccountBean>>> =
        Transformations.switchMap(mRefreshLiveData) {
            UserRepository.getAccount()
        }

}
