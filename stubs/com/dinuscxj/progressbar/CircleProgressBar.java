/*
 * Stand-in for dinuscxj's CircleProgressBar (com.dinuscxj.progressbar.CircleProgressBar): a
 * ProgressBar drawn as a ring, filled clockwise from the top by progress / max. The ring takes
 * android:progressTint and android:progressBackgroundTint when the layout sets them.
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        // No default style: the theme's progress bar is an indeterminate spinner, which ignores progress.
        super(context, attrs, 0);
        setIndeterminate(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        ColorStateList background = getProgressBackgroundTintList();
        paint.setColor(background != null ? background.getDefaultColor() : 0x1F000000);
        canvas.drawArc(oval, 0, 360, false, paint);
        ColorStateList progress = getProgressTintList();
        paint.setColor(progress != null ? progress.getDefaultColor() : 0xFF333333);
        if (getMax() > 0) {
            canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, paint);
        }
    }
}
