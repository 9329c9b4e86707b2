/*
 * Stand-in for TitleBar's com.hjq.bar.style.ITitleBarStyle: what a style gives a new TitleBar.
 */
package com.hjq.bar.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public interface ITitleBarStyle {

    Drawable getTitleBarBackground(Context context);

    /** The left view's icon. */
    Drawable getBackButtonDrawable(Context context);

    Drawable getLeftTitleBackground(Context context);

    Drawable getRightTitleBackground(Context context);

    /** The bottom line. */
    Drawable getLineDrawable(Context context);

    ColorStateList getTitleColor(Context context);

    ColorStateList getLeftTitleColor(Context context);

    ColorStateList getRightTitleColor(Context context);

    /** A Typeface style (Typeface.NORMAL, BOLD...). */
    int getTitleStyle(Context context);
}
