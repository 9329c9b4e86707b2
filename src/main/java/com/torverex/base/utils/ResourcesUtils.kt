/*
 * Reads app resources, screen metrics and the clipboard through the application context held by
 * BaseApplication. Because of that, none of these helpers can be called before that context is
 * set.
 */
package com.torverex.base.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.base.core.application.BaseApplication

object ResourcesUtils {
    fun getDimenPixelSize(@DimenRes id: Int): Int = getAppResources().getDimensionPixelSize(id)

    fun getStringById(@StringRes id: Int): String = getAppResources().getString(id)

    /**
     * With a null theme, theme attributes in the drawable are not resolved.
     */
    fun getDrawableById(@DrawableRes id: Int): Drawable? = ResourcesCompat.getDrawable(getAppResources(),id,null)

    /**
     * Goes through ContextCompat so that newer APIs can apply the application context's theme.
     */
    fun getColorById(@ColorRes id: Int): Int = ContextCompat.getColor(BaseApplication.context, id)

    fun getAppResources(): Resources = BaseApplication.context.resources

    fun isLargeScreen(context: Context): Boolean {
        val metrics = getAppResources().configuration
        // The screenLayout size bits are compared against LARGE, so both LARGE and XLARGE screens
        // return true.
        return (metrics.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun dpToPx(dp: Float): Int {
        // Uses the system display metrics rather than the app's resources. The +0.5f rounds: 10 dp
        // at density 2.75 is 27.5, plus 0.5 is 28.0, giving 28.
        val metrics = Resources.getSystem().displayMetrics
        return (dp * metrics.density + 0.5f).toInt()
    }

    fun copyToClipboard(data: String): Boolean {
        return try {
            val cm = BaseApplication.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText(null, data))
            true
        } catch (e: Exception) {
            return false
        }
    }

}
