/*
 * Gives any implementer title bar helpers built on getTitleBar(), with the click callbacks
 * inherited from OnTitleBarListener; the setters do nothing while getTitleBar() returns null.
 */
package app.resources.action.titlebar

import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/**
 * 标题栏：点击回调（OnTitleBarListener，默认不处理）与设置方法
 */
interface TitleBarAction : OnTitleBarListener {

    fun getTitleBar(): TitleBar?

    fun setRightIcon(@DrawableRes id: Int) {
        getTitleBar()?.setRightIcon(id)
    }

    /** 设置标题栏右侧文字 */
    fun findTitleBarByTitle(title: CharSequence) {
        getTitleBar()?.setRightTitle(title)
    }

    /** 在布局中查找标题栏，找不到返回 null */
    fun createTitleBar(group: ViewGroup): TitleBar? {
        // Depth-first: a nested group is searched fully before its later siblings, so the first
        // title bar in layout order wins.
        for (i in 0 until group.childCount) {
            val view = group.getChildAt(i)
            if (view is TitleBar) return view
            if (view is ViewGroup) createTitleBar(view)?.let { return it }
        }
        return null
    }
}
