/*
 * Stand-in for FlycoRoundView's com.flyco.roundview.RoundViewDelegate: draws its view's background
 * as a GradientDrawable from the background colour, corner radius (whole, per corner, or half the
 * height), stroke width and colour, with the pressed background and text colours when set.
 * Layout attributes: stubs/res/values/roundview_attrs.xml.
 */
package com.flyco.roundview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

public class RoundViewDelegate {

    /**
     * Only these seven attributes are read here; the library also reads rv_cornerRadius_TL, _TR,
     * _BL and _BR, rv_strokePressColor, rv_isRippleEnable and rv_isWidthHeightEqual, which this
     * stub ignores in a layout.
     */
    private static final String[] ATTRS = {"rv_backgroundColor", "rv_backgroundPressColor", "rv_cornerRadius",
            "rv_strokeWidth", "rv_strokeColor", "rv_isRadiusHalfHeight", "rv_textPressColor"};

    private final View view;
    private final Context context;
    private int backgroundColor = Color.TRANSPARENT;
    private Integer backgroundPressColor;
    private int cornerRadius;
    private int cornerRadiusTL;
    private int strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private boolean isRadiusHalfHeight;
    private Integer textPressColor;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        // The attributes are the app's (no R class exists for this package): look them up by name.
        int[] ids = new int[ATTRS.length];
        for (int i = 0; i < ATTRS.length; i++) {
            ids[i] = context.getResources().getIdentifier(ATTRS[i], "attr", context.getPackageName());
        }
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray array = context.obtainStyledAttributes(attrs, sorted);
        for (int i = 0; i < ATTRS.length; i++) {
            int index = Arrays.binarySearch(sorted, ids[i]);
            if (ids[i] == 0 || !array.hasValue(index)) {
                continue;
            }
            switch (ATTRS[i]) {
                case "rv_backgroundColor":
                    backgroundColor = array.getColor(index, backgroundColor);
                    break;
                case "rv_backgroundPressColor":
                    backgroundPressColor = array.getColor(index, 0);
                    break;
                case "rv_cornerRadius":
                    cornerRadius = array.getDimensionPixelSize(index, 0);
                    break;
                case "rv_strokeWidth":
                    strokeWidth = array.getDimensionPixelSize(index, 0);
                    break;
                case "rv_strokeColor":
                    strokeColor = array.getColor(index, strokeColor);
                    break;
                case "rv_isRadiusHalfHeight":
                    isRadiusHalfHeight = array.getBoolean(index, false);
                    break;
                default:
                    textPressColor = array.getColor(index, 0);
                    break;
            }
        }
        array.recycle();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    /** Radius of every corner, in dp. */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = dp2px(cornerRadius);
        setBgSelector();
    }

    /** Radius of the top-left corner, in dp; 0 leaves it to setCornerRadius. */
    public void setCornerRadius_TL(int cornerRadius_TL) {
        this.cornerRadiusTL = dp2px(cornerRadius_TL);
        setBgSelector();
    }

    /**
     * The library draws the pressed colour as a RippleDrawable on Lollipop and later when
     * rv_isRippleEnable is set; this stub always uses a plain StateListDrawable, and only when a
     * pressed colour is given.
     */
    public void setBgSelector() {
        GradientDrawable normal = shape(backgroundColor);
        if (backgroundPressColor == null) {
            view.setBackground(normal);
        } else {
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_pressed}, shape(backgroundPressColor));
            selector.addState(new int[]{}, normal);
            view.setBackground(selector);
        }
        if (view instanceof TextView && textPressColor != null) {
            TextView textView = (TextView) view;
            textView.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                    new int[]{textPressColor, textView.getTextColors().getDefaultColor()}));
        }
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        int radius = isRadiusHalfHeight ? view.getHeight() / 2 : cornerRadius;
        if (cornerRadiusTL > 0 && !isRadiusHalfHeight) {
            drawable.setCornerRadii(new float[]{cornerRadiusTL, cornerRadiusTL, radius, radius,
                    radius, radius, radius, radius});
        } else {
            drawable.setCornerRadius(radius);
        }
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
