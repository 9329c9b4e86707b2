/*
 * A dialog fragment that fills a title, message, confirm button and cancel view in its inflated
 * layout from the texts and listeners in its DialogConfig. DefaultDialogBuilder collects that
 * config, and create() passes it to the two-argument constructor. The no-argument constructor lets
 * Android recreate the fragment. initView relies on the base class having set rootView first, and
 * onDestroyView empties the view map after the base teardown.
 */
package com.torverex.base.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.torverex.base.R
import app.dialog.DialogConfig
import com.torverex.base.utils.setOnDoubleClickListener

open class DefaultDialog : BaseDialogFragment {

    constructor() : super()

    constructor(context: Context, config: DialogConfig?) : super(context, config)

    open class DefaultDialogBuilder(
        context: Context, @LayoutRes layoutRes: Int
    ) : Builder<DefaultDialogBuilder, DefaultDialog>(context, layoutRes) {
        override fun create() = DefaultDialog(context, config)

        // Applies fixed size values through the base Builder setters and returns the same builder
        // for chaining; the numbers are passed on unchanged.
        fun useDefaults(): DefaultDialogBuilder {
            setMaxWidth(30)
            setHeight(30)
            setMaxHeight(100)
            setWidth(100)
            return this
        }
    }

    private var titleView: TextView? = null
    private var messageView: TextView? = null
    var confirmView: TextView? = null
        private set
    private var cancelView: View? = null
    override fun initView(view: View) {
        super.initView(view)
        // Both must be present: ids are found in rootView and texts come from config. If either is
        // null, the layout stays as inflated and no click handling is attached.
        if (rootView != null && config != null) {
            titleView = rootView!!.findViewById(R.id.tv_title)
            messageView = rootView!!.findViewById(R.id.tv_message)
            confirmView = rootView!!.findViewById(R.id.tv_define)
            cancelView = rootView!!.findViewById(R.id.btn_cancel)
            // Null or empty texts are skipped, so the text the layout defines stays.
            if (!TextUtils.isEmpty(config?.title)) titleView?.text = config?.title
            if (!TextUtils.isEmpty(config?.message)) messageView?.text = config?.message
            if (!TextUtils.isEmpty(config?.positiveText)) confirmView?.text = config?.positiveText
            // The cancel id may be any View, but only a TextView gets the negative text.
            if (cancelView is TextView && !TextUtils.isEmpty(config?.negativeText)) {
                (cancelView as TextView).text = config?.negativeText
            }
            // Passes this dialog to positiveListener without dismissing it, so the listener
            // decides whether to close.
            confirmView?.setOnDoubleClickListener {
                config?.positiveListener?.onClick(this)
            }
            // Without a cancel listener the dialog simply closes
            cancelView?.setOnDoubleClickListener {
                if (config?.negativeListener == null) {
                    dismiss()
                } else {
                    config?.negativeListener?.onClick(this)
                }
            }
        }
    }

    override fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private val views = mutableMapOf<Int, View>()
}
