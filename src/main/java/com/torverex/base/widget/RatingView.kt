/*
 * Draws five stars in a row, each in a square cell of starSize (20 dp), and fills the first
 * current of them. A touch sets current from the finger's horizontal position and notifies the
 * listener when it changes. The view measures to five cells plus padding unless the parent forces
 * another size.
 */
package com.torverex.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

/**
 * 五星评分：[current] 颗星为实色，可点击或滑动选择（只读时不响应）
 */
class RatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val max = 5
    private val starSize = 20 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val starPath = Path()
    private var readOnly = false
    private var listener: OnRatingChangeListener? = null

    var current = 0
        set(value) {
            // Out-of-range values are clamped, so 7 becomes 5 and -1 becomes 0, and then the view
            // redraws.
            field = value.coerceIn(0, max)
            invalidate()
        }

    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((starSize * max).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(starSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        // An outer radius of 0.45 of the cell leaves a small gap between stars.
        val radius = starSize * 0.45f
        for (i in 0 until max) {
            val cx = paddingLeft + starSize * i + starSize / 2
            val cy = paddingTop + starSize / 2
            starPath.reset()
            // 十个顶点交替取外圆与内圆上的点
            for (k in 0 until 10) {
                val r = if (k % 2 == 0) radius else radius * 0.4f
                // Points step 36° from -90°, so k = 0 is the top tip and the even k values give
                // the five outer tips.
                val angle = Math.toRadians(-90.0 + k * 36)
                val x = cx + (r * cos(angle)).toFloat()
                val y = cy + (r * sin(angle)).toFloat()
                if (k == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
            }
            starPath.close()
            paint.color = if (i < current) Color.rgb(255, 180, 0) else Color.rgb(221, 221, 221)
            canvas.drawPath(starPath, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (readOnly) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Rounding up makes a touch inside a star select it: at density 3 a star is 60 px,
                // and 70 px past the left padding gives ceil(1.17) = 2; anything left of the first
                // star gives 0.
                val rating = ceil((event.x - paddingLeft) / starSize).toInt().coerceIn(0, max)
                if (rating != current) {
                    current = rating
                    listener?.onRatingChanged(rating)
                }
            }
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true
    }

    interface OnRatingChangeListener {
        fun onRatingChanged(rating: Int)
    }
}
