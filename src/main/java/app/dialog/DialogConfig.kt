/*
 * Holds one dialog's settings, keyed by its layout resource, as mutable properties with defaults,
 * so callers change only what differs; nothing here checks the values.
 */
package app.dialog

import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.torverex.base.dialog.BaseDialogFragment

/**
 * 对话框配置
 */
class DialogConfig(@LayoutRes val layoutRes: Int){

    var cancelable: Boolean = false // 是否可取消
    var offsetX: Int = 0 // 窗口横向偏移量
    var offsetY: Int = 0 // 窗口纵向偏移量
    var animStyle: Int = 0
    var themeRes: Int = 0
    var positiveListener: BaseDialogFragment.OnDialogClickListener? = null // 确定按钮的点击事件
    var negativeListener: BaseDialogFragment.OnDialogClickListener? = null // 取消按钮的点击事件
    var layoutWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT // 整体布局中根View的Width
    /**
     * Together these defaults make the root view as tall as its container but only as wide as its
     * content.
     */
    var layoutHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT // 整体布局中根View的Height

    var gravity: Int = Gravity.CENTER // 设置Window的位置
    var cancelOnTouchOutside: Boolean = true // 点击窗口之外的区域是否可以取消对话框
    /**
     * cancelable defaults to false, unlike the outside-touch and back-key flags, which default to
     * true; the three are separate settings.
     */
    var cancelOnBack: Boolean= true // 点击返回键是否可以取消对话框

    var title: String = ""
    var message: String = ""
    var positiveText: String = "确定"
    var negativeText: String = "取消"

}
