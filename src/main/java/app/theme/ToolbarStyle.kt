/*
 * Styles the title bar with a white background, black text on all three titles, the app's back
 * icon, and transparent side backgrounds and divider. Each getter builds a fresh drawable or
 * colour list from resource colours on every call; none keeps a cached instance.
 */
package app.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.hjq.bar.TitleBarSupport
import com.hjq.bar.style.CommonBarStyle

/**
 * 标题栏样式
 */
class ToolbarStyle : CommonBarStyle() {
    override fun getTitleStyle(context: Context): Int {
        return 1
    }

    override fun getBackButtonDrawable(context: Context): Drawable {
        return TitleBarSupport.getDrawable(context, R.drawable.icon_back)
    }

    override fun getLeftTitleBackground(context: Context): Drawable {
        // Transparent, so the white bar background from getTitleBarBackground shows behind the
        // left title.
        return ColorDrawable(ResourcesUtils.getColorById(R.color.transparent))
    }

    /**
     * The three title colours all return the same black ColorStateList, so change them together
     * to keep the colours matching.
     */
    override fun getTitleColor(context: Context): ColorStateList {
        return ColorStateList.valueOf(ResourcesUtils.getColorById(R.color.black))
    }

    override fun getRightTitleBackground(context: Context): Drawable {
        return ColorDrawable(ResourcesUtils.getColorById(R.color.transparent))
    }

    override fun getTitleBarBackground(context: Context): Drawable {
        // The black title colours rely on this white background for contrast, so change them
        // together.
        return ColorDrawable(ResourcesUtils.getColorById(R.color.white))
    }

    override fun getLeftTitleColor(context: Context): ColorStateList {
        return ColorStateList.valueOf(ResourcesUtils.getColorById(R.color.black))
    }

    override fun getRightTitleColor(context: Context): ColorStateList {
        return ColorStateList.valueOf(ResourcesUtils.getColorById(R.color.black))
    }

    override fun getLineDrawable(context: Context): Drawable {
        // A transparent line drawable leaves no visible divider under the bar.
        return ColorDrawable(ResourcesUtils.getColorById(R.color.transparent))
    }


}
