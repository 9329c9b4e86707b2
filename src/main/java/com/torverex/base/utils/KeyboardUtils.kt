/*
 * Wraps InputMethodManager; both calls default to the activity's focused view.
 */
package com.torverex.base.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘显示与隐藏；不传 view 时使用当前获得焦点的 view
 */
object KeyboardUtils {

    fun hideKeyboard(activity: Activity, view: View? = activity.currentFocus) {
        // Hiding needs only a window token, so with nothing focused the decor view's token is
        // used.
        val target = view ?: activity.window.decorView
        inputMethodManager(activity).hideSoftInputFromWindow(target.windowToken, 0)
    }

    fun showKeyboard(activity: Activity, view: View? = activity.currentFocus) {
        // Showing needs a concrete view, so with none the call does nothing.
        val target = view ?: return
        target.requestFocus()
        inputMethodManager(activity).showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun inputMethodManager(activity: Activity) =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
