/*
 * Stand-in for TitleBar (com.hjq.bar.TitleBar): a bar with a left view (icon and text), a centred
 * title, a right view (text and icon) and a bottom line, styled by the default ITitleBarStyle and
 * reporting clicks to an OnTitleBarListener. Layout attributes: stubs/res/values/titlebar_attrs.xml.
 */
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hjq.bar.style.ITitleBarStyle;

import java.util.Arrays;

public class TitleBar extends FrameLayout {

    private static ITitleBarStyle defaultStyle;

    private static final String[] ATTRS = {"bar_title", "bar_leftTitle", "bar_rightTitle", "bar_leftIcon", "bar_rightIcon"};

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private final View lineView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(15);
        leftView = new TextView(context);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(padding, 0, padding, 0);
        leftView.setCompoundDrawablePadding(dp(5));
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        rightView = new TextView(context);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setPadding(padding, 0, padding, 0);
        rightView.setCompoundDrawablePadding(dp(5));
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        lineView = new View(context);
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
        setMinimumHeight(dp(48));

        ITitleBarStyle style = defaultStyle;
        // With no default style set, this stub leaves the bar unstyled, with no back icon,
        // background, line or colours; TitleBar itself falls back to its own light style.
        if (style != null) {
            if (getBackground() == null) {
                setBackground(style.getTitleBarBackground(context));
            }
            setLeftIcon(style.getBackButtonDrawable(context));
            leftView.setBackground(style.getLeftTitleBackground(context));
            rightView.setBackground(style.getRightTitleBackground(context));
            lineView.setBackground(style.getLineDrawable(context));
            leftView.setTextColor(style.getLeftTitleColor(context));
            titleView.setTextColor(style.getTitleColor(context));
            rightView.setTextColor(style.getRightTitleColor(context));
            titleView.setTypeface(Typeface.defaultFromStyle(style.getTitleStyle(context)));
        }

        // The attributes are the app's (no R class exists for this package): look them up by name.
        int[] ids = new int[ATTRS.length];
        for (int i = 0; i < ATTRS.length; i++) {
            ids[i] = context.getResources().getIdentifier(ATTRS[i], "attr", context.getPackageName());
        }
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray array = context.obtainStyledAttributes(attrs, sorted);
        // This stub reads only these five attributes and skips any the app does not define;
        // TitleBar itself also reads attributes such as text colours and line visibility.
        for (int i = 0; i < ATTRS.length; i++) {
            int index = Arrays.binarySearch(sorted, ids[i]);
            if (ids[i] == 0 || !array.hasValueOrEmpty(index)) {
                continue;
            }
            switch (ATTRS[i]) {
                case "bar_title":
                    setTitle(array.getText(index));
                    break;
                case "bar_leftTitle":
                    setLeftTitle(array.getText(index));
                    break;
                case "bar_rightTitle":
                    setRightTitle(array.getText(index));
                    break;
                case "bar_leftIcon":
                    setLeftIcon(array.getDrawable(index));
                    break;
                default:
                    setRightIcon(array.getDrawable(index));
                    break;
            }
        }
        array.recycle();

        leftView.setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick(this);
        });
        titleView.setOnClickListener(v -> {
            if (listener != null) listener.onTitleClick(this);
        });
        rightView.setOnClickListener(v -> {
            if (listener != null) listener.onRightClick(this);
        });
    }

    /** The style of every TitleBar made from now on. */
    public static void setDefaultStyle(ITitleBarStyle style) {
        defaultStyle = style;
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TitleBar setTitle(int id) {
        return setTitle(getResources().getText(id));
    }

    public TitleBar setLeftTitle(CharSequence text) {
        leftView.setText(text);
        return this;
    }

    public TitleBar setRightTitle(CharSequence text) {
        rightView.setText(text);
        return this;
    }

    public TitleBar setLeftIcon(int id) {
        return setLeftIcon(TitleBarSupport.getDrawable(getContext(), id));
    }

    public TitleBar setLeftIcon(Drawable drawable) {
        leftView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        return this;
    }

    public TitleBar setRightIcon(int id) {
        return setRightIcon(TitleBarSupport.getDrawable(getContext(), id));
    }

    public TitleBar setRightIcon(Drawable drawable) {
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
