/*
 * Uses the view's rectangle as its outline and a fixed 4 dp elevation, so the system shadow
 * follows the layout's bounds and ignores the shapes of its children.
 */
package com.torverex.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/**
 * 带阴影的容器，阴影由系统按外框和 elevation 绘制
 */
class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        outlineProvider = ViewOutlineProvider.BOUNDS
        elevation = 4 * resources.displayMetrics.density
    }
}
