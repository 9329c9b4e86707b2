/*
 * Edits the quantity of a cart item and reports it to an OnCountChangeListener. The field starts
 * with the count the Builder passed in create(). A text watcher then strips non-digit endings and
 * clamps numbers to 1..10 as the user types. On confirm, empty text shows a toast; otherwise the
 * text is parsed to an Int and passed with the dialog to the listener. The dialog does not dismiss
 * itself.
 */
package com.torverex.book.dialog

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.dialog.DialogConfig
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R

/**
 * 修改购物车数量
 */
class CartCountDialog : DefaultDialog {

    private var listener: OnCountChangeListener? = null
    /**
     * Default of 1 when no count is set; it is read only once, in initView.
     */
    private var count: Int = 1

    override fun initView(view: View) {
        super.initView(view)

        requireView().findViewById<TextView>(R.id.tv_define).setOnDoubleClickListener {
            val text = requireView().findViewById<EditText>(R.id.et_code).text.trim().toString()
            if (TextUtils.isEmpty(text)) {
                showStringToast("请输入商品数量")
                return@setOnDoubleClickListener
            }
            // Parsing relies on the watcher having left only text that PublicUtils.isDigitsOnly
            // accepts and that lies in 1..10, so "7" arrives as 7; leading zeros such as "05"
            // arrive as 5.
            listener?.onCountChanged(this, text.toInt())
        }
        // The text is set before the watcher is attached, so the initial count is shown as given,
        // without the 1..10 clamp.
        requireView().findViewById<EditText>(R.id.et_code).setText(count.toString())
        // Puts the cursor after the last digit, e.g. at index 1 for "3".
        requireView().findViewById<EditText>(R.id.et_code).setSelection(count.toString().length)
        requireView().findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                p0?.let {
                    val content = it.toString()
                    // Empty text is left alone so the user can clear the field; confirm then stops
                    // at the toast.
                    if (content != null && !TextUtils.isEmpty(content)) {
                        if (!PublicUtils.isDigitsOnly(content)) {
                            val length = content.length
                            // Drops only the last character, but setText fires this watcher again,
                            // so it repeats until the text passes the digit check or is empty:
                            // "a5b" becomes "a5", then "a", then "".
                            requireView().findViewById<EditText>(R.id.et_code).setText(content.removeRange(length - 1, length))
                            // setText moves the cursor back to the start, so it is put at the end
                            // again after each rewrite.
                            requireView().findViewById<EditText>(R.id.et_code).setSelection(requireView().findViewById<EditText>(R.id.et_code).text.length)
                        } else {
                            val temp = content.toInt()
                            if (temp < 1) {
                                // Example: "0" or "00" parses to 0 and is replaced by "1"; the
                                // rewrite fires the watcher once more and then stops, since 1 is
                                // in range.
                                requireView().findViewById<EditText>(R.id.et_code).setText("1")
                                requireView().findViewById<EditText>(R.id.et_code).setSelection(requireView().findViewById<EditText>(R.id.et_code).text.length)
                            } else if (temp > 10) {
                                // Example: typing a second digit to make "12" replaces the text
                                // with "10", so typing never builds a number above 10.
                                requireView().findViewById<EditText>(R.id.et_code).setText("10")
                                requireView().findViewById<EditText>(R.id.et_code).setSelection(requireView().findViewById<EditText>(R.id.et_code).text.length)
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    fun setCount(count: Int) {
        this.count = count
    }

    fun setListener(listener: OnCountChangeListener?) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Builder constructor(context: Context, @LayoutRes layoutRes: Int = R.layout.dialog_cart_count) : BaseDialogFragment.Builder<Builder, CartCountDialog>(context, layoutRes) {

        private var listener: OnCountChangeListener? = null
        private var count: Int = 1

        init {
            setMaxWidth(32)
            setHeight(32)
        }

        fun setListener(onCountChangeListener: OnCountChangeListener): Builder {
            this.listener = onCountChangeListener
            return this
        }

        fun setCount(count: Int): Builder {
            this.count = count
            return this
        }

        override fun create(): CartCountDialog {
            val dialog = CartCountDialog(context, config)
            dialog.setListener(listener)
            // Both values are copied to the dialog before it is shown, since initView reads the
            // count only once.
            dialog.setCount(count)
            return dialog
        }
    }

    constructor() : super()

    constructor(context: Context, config: DialogConfig?) : super(context, config)

    interface OnCountChangeListener {

        fun onCountChanged(dialog: CartCountDialog, count: Int)

    }
}
