/*
 * Shortcuts on Any that forward to ToastUtils and ignore their receiver. Only the string form goes
 * through showToastOnMain.
 */
package com.torverex.base.utils

import androidx.annotation.StringRes

fun Any.showResToast(@StringRes resId:Int) = ToastUtils.showToastRes(resId)

fun Any.showStringToast(string:String) = ToastUtils.showToastOnMain(string)
