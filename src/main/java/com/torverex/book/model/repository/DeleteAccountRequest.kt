/*
 * Asks the server to cancel the logged-in user's account, identified by username, and suspends
 * until DeleteAccountCallback resumes with the reply.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.UserBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

/**
 * 注销账户
 */
suspend fun deleteAccountRequest(): Result<ResultBean<UserBean>> {
    val map = hashMapOf<String, Any>()
    map["username"] = LoginUtils.getUsername()

    RequestUtils.addCommonParams(map)
    val call = UserRepository.getApi().cancelUser(map)
    // A CustomException resumed by the callback is thrown from here, so the Result below is only
    // ever a success.
    val result = suspendCoroutine<ResultBean<UserBean>> { continuation ->
        call.enqueue(DeleteAccountCallback(continuation))
    }
    return Result.success(result)
}
