/*
 * A loading dialog fragment that uses the dialog_loading layout unless another one is given.
 * LoadingBuilder's init block fills the config with preset values before the caller touches the
 * builder, so later setter calls override them. create() then hands the config to the two-argument
 * constructor. No views are bound here, and onDestroyView only empties the view map after the base
 * teardown.
 */
package com.torverex.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.annotation.LayoutRes
import com.torverex.base.R
import app.dialog.DialogConfig
import com.torverex.base.utils.ResourcesUtils

class DialogLoading : BaseDialogFragment {
    constructor() : super()

    constructor(context: Context, config: DialogConfig?) : super(context, config)

    class LoadingBuilder(context: Context, @LayoutRes layoutRes: Int = R.layout.dialog_loading) :
        Builder<LoadingBuilder, DialogLoading>(context, layoutRes) {
        override fun create() = DialogLoading(context, config)

        init {
            setStyle(ResourcesUtils.getDimenPixelSize(R.dimen.dp_80))
            setAnimation(ResourcesUtils.getDimenPixelSize(R.dimen.dp_80))
            setGravity(Gravity.CENTER)
            setCancelable2(true)
            setDimEnabled(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun clearViews() {
        views.clear()
    }

    private val views = mutableMapOf<Int, View>()
}
