/*
 * Draws A–Z plus "#" in equal bands down its height and highlights the touched band; selected
 * tracks the band, with -1 meaning no finger is down. The popup TextView and the listener are
 * optional.
 */
package com.torverex.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * 字母索引条：按下或滑动时回调所在字母，并在 [setSelectedText] 传入的 TextView 中显示
 */
class SideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val letters = ('A'..'Z').map { it.toString() } + "#"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // scaledDensity makes the letters follow the user's font size setting.
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }
    private var selected = -1
    private var selectedText: TextView? = null
    private var listener: OnTouchingChangeListener? = null

    fun setSelectedText(textView: TextView) {
        selectedText = textView
    }

    fun setOnTouchingChangeListener(listener: OnTouchingChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val itemHeight = height.toFloat() / letters.size
        letters.forEachIndexed { i, letter ->
            paint.color = if (i == selected) Color.rgb(51, 133, 255) else Color.rgb(102, 102, 102)
            // Adding a third of textSize moves the baseline down, so each glyph sits roughly
            // centered in its band.
            canvas.drawText(letter, width / 2f, itemHeight * i + itemHeight / 2 + paint.textSize / 3, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Maps y to one of the 27 bands, clamped so dragging outside still picks A or "#":
                // with height 540 and y 100, 100/540·27 = 5, which is "F".
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                // Callbacks fire only when the band changes, not on every move.
                if (index != selected) {
                    selected = index
                    selectedText?.apply {
                        text = letters[index]
                        visibility = VISIBLE
                    }
                    listener?.onTouchingLetterChanged(letters[index])
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Releasing or cancelling clears the highlight, hides the popup and tells the
                // listener.
                selected = -1
                selectedText?.visibility = GONE
                listener?.cancel()
                invalidate()
            }
        }
        return true
    }

    interface OnTouchingChangeListener {
        fun onTouchingLetterChanged(value: String)
        fun cancel()
    }
}
