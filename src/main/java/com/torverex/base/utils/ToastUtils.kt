/*
 * Shows short toasts through one Toast instance. The Toast is created from the application context
 * on first use and reused for every later message.
 */
package com.torverex.base.utils

import android.widget.Toast
import androidx.annotation.StringRes
import app.base.core.application.BaseApplication

object ToastUtils {
    private val mToast: Toast? by lazy { Toast.makeText(BaseApplication.context, "", Toast.LENGTH_SHORT) }


    fun showToast(s: String) {
        // Any exception from setting the text or showing it is printed and swallowed.
        kotlin.runCatching {
            mToast?.apply {
                setText(s)
                duration = Toast.LENGTH_SHORT
                show()
            }
        }.getOrElse  { it.printStackTrace() }
    }

    @JvmStatic
    fun showToastOnMain(message: String){
        // Hands the call to ktxRunOnUi rather than showing it on the caller's thread.
        ktxRunOnUi { showToast(message) }
    }

    fun showToastRes(@StringRes id: Int) {
        showToast(ResourcesUtils.getStringById(id))
    }
}
