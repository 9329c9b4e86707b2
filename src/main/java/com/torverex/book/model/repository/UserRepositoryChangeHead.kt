/*
 * Sends the path under "file" with the current username and common parameters, then suspends until
 * ChangeHeadCallback resumes. Failures surface as a thrown CustomException, so the returned Result
 * is only ever a success.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.UserBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

suspend fun changeHead(path: String): Result<ResultBean<UserBean>> = Result.success(suspendCoroutine<ResultBean<UserBean>> { continuation ->
    val api = UserRepository.getApi()
    val params = HashMap<String, Any>()
    params["file"] = path
    params["username"] = LoginUtils.getUsername()
    RequestUtils.addCommonParams(params)
    api.changeAvatar(params).enqueue(ChangeHeadCallback(continuation))
})
