/*
 * Sends the current username and the given third-party key through the user API, then suspends
 * until BindWechatCallback resumes. The resumed value is cast to ResultBean<UserBean>, and a
 * resume with an exception throws instead of giving Result.failure.
 */
package com.torverex.book.model.repository

import com.torverex.book.bean.UserBean
import com.torverex.base.bean.ResultBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

suspend fun bindWechat(thirdKey: String): Result<ResultBean<UserBean>> = Result.success(suspendCoroutine<Any?> {
    val api = UserRepository.getApi()
    val params = HashMap<String, Any>()
    params["username"] = LoginUtils.getUsername()
    params["thirdKey"] = thirdKey
    RequestUtils.addCommonParams(params)
    api.bindWechat(params).enqueue(BindWechatCallback(it))
} as ResultBean<UserBean>)
