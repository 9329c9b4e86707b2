/*
 * Stand-in for FlycoRoundView's com.flyco.roundview.RoundRelativeLayout: a RelativeLayout whose background
 * RoundViewDelegate draws.
 */
package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Unlike the library, this stub never squares the view for rv_isWidthHeightEqual.
 */
public class RoundRelativeLayout extends RelativeLayout {

    private final RoundViewDelegate delegate;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
        delegate.setBgSelector();
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            delegate.setBgSelector();
        }
    }
}
