/*
 * Bottom-anchored sheet offering two photo sources: taking a photo or picking from the album. The
 * builder stores a PhotoSourceListener, and create() assigns it to the dialog. Each option's
 * handler forwards to that listener and then dismisses the dialog.
 */
package com.torverex.book.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.dialog.DialogConfig
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R

class SelectedImgDialog : DefaultDialog {

    /**
     * Public, so it can also be set or replaced directly on the dialog. The handlers read it at
     * tap time, not when initView runs.
     */
    var listener: PhotoSourceListener? = null

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<TextView>(R.id.tv_take_photo).setOnDoubleClickListener {
            // With no listener set, the tap does nothing except close the dialog.
            listener?.onTakePhoto()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_album).setOnDoubleClickListener {
            listener?.onAlbum()
            dismiss()
        }
    }

    constructor()
    constructor(context: Context, config: DialogConfig) : super(context, config)

    /**
     * 拍照和相册选取接口
     */
    interface PhotoSourceListener {
        fun onAlbum()
        fun onTakePhoto()
    }

    /**
     * Only the gravity is changed here; size and other settings are left to the base Builder.
     */
    class SelectedImgBuilder(context: Context) : BaseDialogFragment.Builder<SelectedImgBuilder, SelectedImgDialog>(context, R.layout.dialog_selected_img) {
        private var listener: PhotoSourceListener? = null
        init {
            setGravity(Gravity.BOTTOM)
        }

        fun setOnSelectedListener(onSelectedListener: PhotoSourceListener): SelectedImgBuilder {
            this.listener = onSelectedListener
            return this
        }

        /**
         * The listener is handed over once here. Setting it on the builder after create() does not
         * reach this dialog.
         */
        override fun create(): SelectedImgDialog {
            val dialog = SelectedImgDialog(context, config)
            dialog.listener = listener
            return dialog
        }
    }
}
