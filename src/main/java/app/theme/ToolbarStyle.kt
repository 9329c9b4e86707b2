package app.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import f.i.a.i_2
import f.i.a.j.a

/**
 * 标题栏样式
 */
class ToolbarStyle : a() {
    /**
     * This style always returns the constant 1, whatever the context.
     */
    override fun o(context: Context): Int {
        return 1
    }

    override fun e(context: Context): Drawable {
        return i_2.b(context, R.drawable.icon_back)
    }

    /**
     * Each call builds a new ColorDrawable, so no two callers share one drawable instance.
     */
    override fun N(context: Context): Drawable {
        return ColorDrawable(ResourcesUtils.getColor(R.color.transparent))
    }

    /**
     * O, G and z all return the same black ColorStateList, so change them together to keep the
     * colours matching.
     */
    override fun O(context: Context): ColorStateList {
        return ColorStateList.valueOf(ResourcesUtils.getColor(R.color.black))
    }

    override fun P(context: Context): Drawable {
        return ColorDrawable(ResourcesUtils.getColor(R.color.transparent))
    }

    override fun E(context: Context): Drawable {
        return ColorDrawable(ResourcesUtils.getColor(R.color.white))
    }

    override fun G(context: Context): ColorStateList {
        return ColorStateList.valueOf(ResourcesUtils.getColor(R.color.black))
    }

    override fun z(context: Context): ColorStateList {
        return ColorStateList.valueOf(ResourcesUtils.getColor(R.color.black))
    }

    override fun q(context: Context): Drawable {
        return ColorDrawable(ResourcesUtils.getColor(R.color.transparent))
    }


}
