/*
 * Gets the version LiveData from UserRepository once, when the view model is constructed, for
 * AboutActivity to observe.
 */
package com.torverex.book.module.mine.about

import androidx.lifecycle.LiveData
import com.torverex.base.base.BaseViewModel
import com.torverex.book.bean.VersionBean
import com.torverex.book.model.repository.UserRepository

class AboutViewModel : BaseViewModel() {

    val versionLiveData: LiveData<Result<VersionBean>> = UserRepository.getVersion()

}
