/*
 * Collects up to six characters through a hidden, cursorless EditText and shows them one per
 * TextView in six boxes. Each keystroke lands in the EditText, is moved into a shared buffer, and
 * the field is cleared, so the buffer holds the code, not the EditText. The delete key trims the
 * buffer instead. After each change the boxes are redrawn from the buffer, and the completion
 * listener gets the code when the buffer fills to six characters.
 */
package com.torverex.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.torverex.base.R

class VerificationCodeView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the entered code and never grows past six characters; the boxes and the listener read
     * only from it.
     */
    private val inputBuffer: StringBuffer = StringBuffer()
    /**
     * Box i shows character i of the buffer, so the order the TextViews are stored in init decides
     * which box shows which position.
     */
    private val codeViews = arrayOfNulls<TextView>(6)
    private var completeListener: InputCompleteListener? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.verification_code_view, null)
        addView(view)
        val tv1: TextView = view.findViewById(R.id.tv_1)
        val tv2: TextView = view.findViewById(R.id.tv_2)
        val tv3: TextView = view.findViewById(R.id.tv_3)
        val tv4: TextView = view.findViewById(R.id.tv_4)
        val tv5: TextView = view.findViewById(R.id.tv_5)
        val tv6: TextView = view.findViewById(R.id.tv_6)
        val et: EditText = view.findViewById(R.id.et_code)
        et.isCursorVisible = false
        codeViews[0] = tv1
        codeViews[1] = tv2
        codeViews[2] = tv3
        codeViews[3] = tv4
        codeViews[4] = tv5
        codeViews[5] = tv6
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val editContent = s.toString()
                if (TextUtils.isEmpty(editContent)) return
                //最多接收六个数字
                if (inputBuffer.length < 6) {
                    // Takes only as many characters as there are free slots: with four stored and
                    // "12345" arriving, minOf(5, 2) appends "12" and the rest is dropped.
                    inputBuffer.append(editContent, 0, minOf(editContent.length, 6 - inputBuffer.length))
                    //校验是否输入完成
                    if (inputBuffer.length == 6 && completeListener != null) {
                        completeListener!!.onInputComplete(inputBuffer.toString())
                    }
                }
                // Clearing the field calls afterTextChanged again with empty text, and the isEmpty
                // check above ends that call; input that arrives while the buffer is full is
                // dropped here.
                et.setText("")
                //显示输入的验证码
                updateCodeViews()
            }
        })
        // The EditText is always empty, so a delete there would remove nothing; the key is applied
        // to the buffer instead, and only ACTION_DOWN counts, so one press removes one character.
        et.setOnKeyListener { v, keyCode, event ->
            //在keyCode等于DEL时，删除末尾的字符
            if (keyCode == KeyEvent.KEYCODE_DEL
                && event.action == KeyEvent.ACTION_DOWN
            ) {
                val length = inputBuffer.length
                if (length == 0) {
                    // An empty buffer has nothing to delete, but the key is still reported as
                    // handled.
                    return@setOnKeyListener true
                }
                inputBuffer.deleteCharAt(length - 1)
                //显示输入的验证码
                updateCodeViews()
                return@setOnKeyListener true
            }
            false
        }
    }

    fun setCompleteListener(completeListener: InputCompleteListener) {
        this.completeListener = completeListener
    }

    /**
     * 显示输入的验证码
     */
    fun updateCodeViews() {
        // Fills the boxes below the buffer length and blanks the rest: with length 3, boxes 0 to 2
        // show characters and boxes 3 to 5 are cleared.
        val length = inputBuffer.length
        for (i in codeViews.indices) {
            val textView = codeViews[i]
            if (i < length) {
                textView?.text = inputBuffer[i].toString() + ""
            } else {
                textView?.text = ""
            }
        }
    }

    companion object

    interface InputCompleteListener {
        /**
         * 输入完成回调
         * @param code 输入的验证码
         */
        fun onInputComplete(code: String)
    }
}
