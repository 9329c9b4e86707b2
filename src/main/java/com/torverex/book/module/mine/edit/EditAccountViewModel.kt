/*
 * Each edit is driven by a trigger LiveData. A setter starts loading and sets the value, and a
 * switchMap turns it into a UserRepository call whose LiveData the activity observes. Nickname and
 * location edits send both fields, taking the unchanged one from LoginUtils. saveUser keeps
 * LoginUtils and userLiveData in step.
 */
package com.torverex.book.module.mine.edit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseViewModel
import com.torverex.base.utils.FileUtils
import com.torverex.book.bean.UserBean
import com.torverex.book.model.repository.UserRepository
import com.torverex.book.utils.LoginUtils

class EditAccountViewModel : BaseViewModel() {

    val headPathLiveData = MutableLiveData<String>()

    val nicknameLiveData = MutableLiveData<String>()
    val locationLiveData = MutableLiveData<String>()
    val bindWechatLiveData = MutableLiveData<String>()

    val userLiveData = MutableLiveData<UserBean?>()

    /**
     * The repository request is made once, when the ViewModel is built.
     */
    val userInfoLiveData = UserRepository.getUser()


    /**
     * With switchMap, a new key drops the previous bind request's LiveData.
     */
    val bindWechatResult = Transformations.switchMap(bindWechatLiveData) {
        UserRepository.bindWechat(it)
    }

    fun setBindWechatKey(thirdKey: String) {
        startLoading()
        // postValue, unlike the other setters, may be called off the main thread.
        bindWechatLiveData.postValue(thirdKey)
    }


    val headResult = Transformations.switchMap(headPathLiveData) {
        // `compressImage` may return null. The path is then empty and the Base64 encoder fails
        // to read it.
        val compressedFile = FileUtils.compressImage(it)
        UserRepository.changeHead(FileUtils.encodeImageToBase64(compressedFile?.absolutePath ?: ""))
    }

    fun setHeadPath(path: String) {
        startLoading()
        headPathLiveData.value = path
    }


    /**
     * 更新地区
     */

    val locationResult = Transformations.switchMap(locationLiveData) {
        // editUser takes both fields, so the stored nickname is resent and only the city changes.
        val nickname = LoginUtils.nickname
        UserRepository.editUser(nickname, it)
    }

    fun setLocation(location: String) {
        startLoading()
        locationLiveData.value = location
    }

    /**
     * 更新昵称
     */

    val nicknameResult = Transformations.switchMap(nicknameLiveData) {
        // Likewise, the stored city is resent and only the nickname changes.
        val city = LoginUtils.city
        UserRepository.editUser(it, city)
    }

    fun setNickname(nickname: String) {
        startLoading()
        nicknameLiveData.value = nickname
    }

    /**
     * 更新用户
     */

    fun saveUser(userBean: UserBean?) {
        // The stored user is updated before the LiveData, so an observer that reads LoginUtils
        // already sees the new user.
        LoginUtils.setUserBean(userBean)
        userLiveData.value = userBean
    }
}
