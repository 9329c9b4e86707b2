/*
 * Subclasses supply a layout, which is inflated in onCreateView and passed to initView once
 * created; the window is styled in onStart before setupDialog runs. A showing flag is set by show
 * and cleared by dismiss or onDismiss, so dismiss skips dialogs that are not up, and a restored
 * instance counts as showing. rootView holds a value only from onViewCreated to onDestroyView.
 */
package com.torverex.base.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * 对话框基类：布局由 [layoutRes] 给出，视图创建后调用 [initView]。
 * 构造时传入的 Context 必须是 FragmentActivity，[show] 用它的 FragmentManager 显示对话框。
 */
abstract class BaseDialog : DialogFragment {

    /**
     * Set only by the Context constructor; the no-arg constructor leaves it null, so dialogContext
     * falls back to the attached fragment's context.
     */
    private var mContext: Context? = null

    private var showing = false

    /** 对话框的根视图，视图创建后才有值 */
    var rootView: View? = null
        private set

    constructor() : super()

    constructor(context: Context) : super() {
        mContext = context
    }

    @get:LayoutRes
    abstract val layoutRes: Int

    val dialogContext: Context?
        get() = mContext ?: context

    /** 视图创建后调用 */
    open fun initView(view: View) {}

    /** 窗口显示前设置取消方式等 */
    open fun setupDialog() {}

    open fun getGravity(): Int = Gravity.CENTER

    /** 窗口动画样式，0 表示不设置 */
    open fun getThemeRes(): Int = 0

    open fun clearViews() {}

    fun getDialogWindow(): Window? = dialog?.window

    fun isShowing(): Boolean = showing

    fun show() {
        // Returns without showing when the context is not a FragmentActivity, for example an
        // Application context. The tag is the subclass's simple name.
        val activity = dialogContext as? FragmentActivity ?: return
        show(activity.supportFragmentManager, javaClass.simpleName)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        showing = true
        super.show(manager, tag)
    }

    override fun dismiss() {
        // Calls after the first return here, so dismissAllowingStateLoss runs once per show.
        if (!showing) return
        showing = false
        dismissAllowingStateLoss()
    }

    fun setDialogVisible(visible: Boolean) {
        dialog?.apply { if (visible) show() else hide() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null state means the fragment was recreated while its dialog was up, so the flag
        // is restored.
        if (savedInstanceState != null) showing = true
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        // The transparent background lets the layout's own shape show; all of this is skipped
        // while there is no dialog window.
        getDialogWindow()?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(getGravity())
            if (getThemeRes() != 0) setWindowAnimations(getThemeRes())
        }
        setupDialog()
    }

    override fun onDismiss(dialog: DialogInterface) {
        showing = false
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }
}
