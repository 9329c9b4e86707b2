/*
 * Configurable dialog whose layout, cancel behaviour, gravity, size, padding and dimming are all
 * read from one DialogConfig. A subclass of the nested Builder fills that config through chained
 * setters, and create() builds the dialog. The dialog then reads the config in setupDialog,
 * getGravity and onStart. When config is null, as after the no-arg constructor, each read falls
 * back to a default and onStart leaves the window alone.
 */
package com.torverex.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import androidx.annotation.LayoutRes
import com.torverex.base.R
import app.dialog.DialogConfig
import com.torverex.base.utils.ResourcesUtils

open class BaseDialogFragment : BaseDialog {

    constructor() : super() //无参构造
    /**
     * Set only by the two-argument constructor; null means defaults everywhere.
     */
    var config: DialogConfig? = null
        private set
    constructor(mContext: Context, config: DialogConfig?) : super(mContext) {
        this.config=config
    }
    //对话框的内容，创建对话框布局用
    override val layoutRes:Int
        get() = config?.layoutRes ?: R.layout.dialog_default

    override fun initView(view: View) {}



    /**
     * With no config, touching outside cancels the dialog but the back key does not, since
     * isCancelable defaults to false.
     */
    override fun setupDialog() {
        dialog?.setCanceledOnTouchOutside(config?.cancelOnTouchOutside ?: true)
        isCancelable = config?.cancelOnBack ?: false
    }

    override fun getGravity(): Int {
        return config?.gravity ?: Gravity.CENTER
    }

    /**
     * Assigning the attributes back is what makes the window apply the changed dimAmount; 0
     * removes the background shade.
     */
    open fun clearDimAmount(window: Window?) {
        val windowParams= window?.attributes
        windowParams?.dimAmount=0f
        window?.attributes= windowParams
    }

    override fun onStart() {
        super.onStart()

        // Nothing runs without both a window and a config, so a dialog made with the no-arg
        // constructor keeps the size the base class gives it.
        if (getDialogWindow() != null&&config!=null) {
            // layoutHeight is passed as the width argument of Window.setLayout and layoutWidth as
            // the height argument.
            getDialogWindow()?.setLayout(config!!.layoutHeight, config!!.layoutWidth)
            // -1 equals MATCH_PARENT, the value every padding setter in Builder forces, so padding
            // is applied only when that width argument fills the screen.
            if(config!!.layoutHeight==-1){
                // 宽度占满时设置内边距: left setMaxWidth, top setMaxHeight, right setHeight, bottom setWidth
                getDialogWindow()?.decorView?.setPadding(config!!.offsetY,
                    config!!.offsetX, config!!.themeRes, config!!.animStyle)
            }
            // cancelable, set through setCancelable2, only switches off dimming here; it does not
            // affect cancellation.
            if (config!!.cancelable) {
            clearDimAmount(getDialogWindow())
            }
        }

    }

    /***
     * ------------------------------------------------------------------------------------------------
     *                               对话框的Builder
     * ------------------------------------------------------------------------------------------------
     */
    abstract class Builder<B : Builder<B, D>, D : BaseDialogFragment>(
        val context: Context,
        @LayoutRes layoutRes: Int
    ) {
        /**
         * Each builder creates its own config from layoutRes, and every setter writes straight
         * into it.
         */
        val config: DialogConfig = DialogConfig(layoutRes)

        abstract fun create(): D

        /**
         * 窗口宽度参数，-1 表示占满
         */
        fun setStyle(style: Int): B {
            config.layoutHeight = style
            // The unchecked cast holds only when the subclass declares itself as B, which lets
            // chained calls keep the subclass type.
            return this as B
        }

        fun setAnimation(animation: Int): B {
            config.layoutWidth = animation
            return this as B
        }

        fun setTitle(title: String): B {
            config.message = title
            return this as B
        }

        /**
         * 以下四个方法按 dp 设置窗口内边距，并把窗口宽度参数设为 -1
         */
        fun setMaxWidth(maxWidth: Int): B {
            // Example: setMaxWidth(16) first sets layoutHeight to -1, then stores 16 dp converted
            // to pixels in offsetY, which onStart uses as the left padding.
            if (config.layoutHeight != -1) {
                setStyle(-1)
            }
            config.offsetY = ResourcesUtils.dpToPx(maxWidth.toFloat())
            return this as B
        }
        fun setMaxHeight(maxHeight: Int): B {
            if (config.layoutHeight != -1) {
                setStyle(-1)
            }
            config.offsetX = ResourcesUtils.dpToPx(maxHeight.toFloat())
            return this as B
        }
        fun setWidth(width: Int): B {
            if (config.layoutHeight != -1) {
                setStyle(-1)
            }
            config.animStyle = ResourcesUtils.dpToPx(width.toFloat())
            return this as B
        }
        fun setHeight(height: Int): B {
            if (config.layoutHeight != -1) {
                setStyle(-1)
            }
            config.themeRes = ResourcesUtils.dpToPx(height.toFloat())
            return this as B
        }

        /**
         * setMessage, setTag, setDescription and setTitle only store text in positiveText,
         * negativeText, title and message; nothing in this file reads them.
         */
        fun setMessage(message: String): B {
            config.positiveText = message
            return this as B
        }

        fun setTag(tag: String): B {
            config.negativeText = tag
            return this as B
        }

        fun setDescription(description: String): B {
            config.title = description
            return this as B
        }

        /**
         * 控制对话框位置的方法,取值和重力值相同即可
         */
        fun setGravity(gravity: Int): B {
            config.gravity = gravity
            return this as B
        }

        /**
         * The flag is stored as cancelOnTouchOutside, which setupDialog applies to outside
         * touches.
         */
        fun setDimEnabled(dimAmount: Boolean): B {
            config.cancelOnTouchOutside = dimAmount
            return this as B
        }

        /**
         * Stored as cancelOnBack, which setupDialog turns into isCancelable.
         */
        fun setCanceledOnTouchOutside(cancelable: Boolean): B {
            config.cancelOnBack = cancelable
            return this as B
        }

        fun setCancelable2(cancelable: Boolean): B {
            config.cancelable = cancelable
            return this as B
        }

        fun setOnDismissListener(onClickListener: OnDialogClickListener): B {
            config.negativeListener = onClickListener
            return this as B
        }

        fun setOnCancelListener(onClickListener: OnDialogClickListener): B {
            config.positiveListener = onClickListener
            return this as B
        }



    }

    /***
     * ------------------------------------------------------------------------------------------------
     *                              对外提供的接口回调
     * ------------------------------------------------------------------------------------------------
     */
    fun interface OnDialogClickListener {
        fun onClick(dialog: BaseDialogFragment)
    }
}
