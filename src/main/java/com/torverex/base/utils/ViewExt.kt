/*
 * Extension helpers: setOnDoubleClickListener wraps a lambda in an OnDoubleClickListener, and
 * toast overloads callable on any receiver forward text or string resources to ToastUtils.
 */
package com.torverex.base.utils

import android.view.View
import androidx.annotation.StringRes

fun View.setOnDoubleClickListener(block: () -> Unit) {
    setOnClickListener(object : OnDoubleClickListener() {
        override fun onDoubleClick(view: View) {
            block()
        }

    })
}

fun Any.toast(@StringRes resId: Int) {
    ToastUtils.showToastRes(resId)
}

fun Any.toast(string: String) {
    ToastUtils.showToast(string)
}
