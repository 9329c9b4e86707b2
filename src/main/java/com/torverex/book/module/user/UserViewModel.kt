/*
 * Turns user-entered login and binding details into request maps and exposes the server replies as
 * LiveData. Each public method fills a map, or passes a username, and posts it to a private
 * trigger LiveData. The matching public result is a switchMap over that trigger, so each post
 * starts a new `UserRepository` call and the result follows only the latest one.
 * `Transformations.switchMap` runs its function only while the result has an active observer, so
 * screens must observe the result LiveData for any request to run.
 */
package com.torverex.book.module.user

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseViewModel
import com.torverex.book.model.repository.UserRepository
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils

class UserViewModel : BaseViewModel() {
    /**
     * Trigger fields are set with postValue, so the value reaches observers later on the main
     * thread, and when two posts land before delivery only the last one is delivered.
     */
    private val thirdLoginLiveData = MutableLiveData<HashMap<String, Any>>()
    private val phoneLoginLiveData = MutableLiveData<HashMap<String, Any>>()
    private val sendCodeLiveData = MutableLiveData<HashMap<String, Any>>()
    private val bindPhoneLiveData = MutableLiveData<HashMap<String, Any>>()
    private val getUserLiveData = MutableLiveData<String>()

    val thirdLoginResult = Transformations.switchMap(thirdLoginLiveData) { UserRepository.thirdLogin(it) }
    val phoneLoginResult = Transformations.switchMap(phoneLoginLiveData) { UserRepository.phoneLogin(it) }
    val sendCodeResult = Transformations.switchMap(sendCodeLiveData) { UserRepository.sendCode(it) }
    val bindPhoneResult = Transformations.switchMap(bindPhoneLiveData) { UserRepository.bindPhone(it) }
    val userResult = Transformations.switchMap(getUserLiveData) { UserRepository.getUser(it) }

    /**
     * Unlike the other methods, this one neither calls startLoading nor adds common params; the
     * caller's map is posted as given.
     */
    fun thirdLogin(map: HashMap<String, Any>) {
        thirdLoginLiveData.postValue(map)
    }

    /**
     * Starts the loading state, then fills the login keys; addCommonParams runs after them, so the
     * posted map carries both the keys set here and the shared request fields.
     */
    fun phoneLogin(phone: String, code: String, regionNumber: String) {
        startLoading()
        val map = HashMap<String, Any>()
        map["phone"] = phone
        map["regionNumber"] = regionNumber
        map["clientId"] = LoginUtils.getClientId()
        map["phoneCode"] = code
        map["phoneType"] = "Android"
        RequestUtils.addCommonParams(map)
        phoneLoginLiveData.postValue(map)
    }

    /**
     * ticket and randStr come from the caller, and the version key is always 2; contentStatus is
     * passed through untouched.
     */
    fun sendCode(phone: String, contentStatus: Int, regionNumber: String, ticket: String, randStr: String) {
        startLoading()
        val map = HashMap<String, Any>()
        map["version"] = 2
        map["regionNumber"] = regionNumber
        map["phone"] = phone
        map["contentStatus"] = contentStatus
        map["ticket"] = ticket
        map["randstr"] = randStr
        RequestUtils.addCommonParams(map)
        sendCodeLiveData.postValue(map)
    }

    /**
     * Like phoneLogin, but the code goes under "code" rather than "phoneCode", and thirdKey ties
     * the phone to the account being bound.
     */
    fun bindPhone(phone: String, code: String, thirdKey: String, regionNumber: String) {
        startLoading()
        val map = HashMap<String, Any>()
        map["regionNumber"] = regionNumber
        map["phone"] = phone
        map["code"] = code
        map["thirdKey"] = thirdKey
        map["clientId"] = LoginUtils.getClientId()
        map["phoneType"] = "Android"
        RequestUtils.addCommonParams(map)
        bindPhoneLiveData.postValue(map)
    }

    /**
     * Only the username is posted; no map or common params are built here.
     */
    fun fetchUser(username: String) {
        startLoading()
        getUserLiveData.postValue(username)
    }
}
