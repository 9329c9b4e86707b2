/*
 * Small drawing helpers: a bit-flag test, a debug canvas fill, dp-to-pixel conversion, and Paint
 * setup as an anti-aliased fill. containsFlags is true when every bit of flag is already set in
 * sourceValue, so 6 with 4 is true and 6 with 8 is false.
 */
package com.torverex.base.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.annotation.ColorInt

/**
 * 1. 判断数值是否含flag
 */
fun containsFlags(sourceValue: Int, flag: Int) = sourceValue or flag == sourceValue

/**
 * 2. 调试绘制颜色模式 绘制颜色为绿色
 */
fun Canvas.drawDebugColor(isDebug : Boolean) {
    if (isDebug) {
        this.drawColor(Color.GREEN)
    }
}

/**
 * 3. 根据设备像素密度把 dp 转换为 px
 */
fun Context.dpToPx(dp: Float): Float {
    if (dp == 0f) {
        return 0f
    }
    val density = resources.displayMetrics.density
    // Adds 0.5 to the float result, so 10 dp at density 2.0 gives 20.5, which toInt() truncates to
    // 20.
    return dp * density + 0.5f
}

/**
 * 4. 任何View 获取绘制Paint
 */
fun <T: View> T.createPaint(colorHex: String? = null, @ColorInt color: Int? = null): Paint = Paint().apply { setupPaint(colorHex, color)}

/**
 * 5. 绘制Paint相关配置
 */
fun Paint.setupPaint(colorString: String? = null,@ColorInt color: Int? = null) {
    // Resetting first clears earlier settings, so a reused Paint starts fresh.
    this.reset()
    // An explicit color wins. Otherwise the string is parsed, defaulting to white, and
    // Color.parseColor throws IllegalArgumentException on a string it can't recognise.
    this.color = color ?: Color.parseColor(colorString ?: "#FFFFFF")
    this.isAntiAlias = true
    this.style = Paint.Style.FILL
    this.strokeWidth = 0f
}
