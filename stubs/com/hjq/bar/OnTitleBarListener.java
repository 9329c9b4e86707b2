/*
 * Stand-in for TitleBar's com.hjq.bar.OnTitleBarListener: clicks on the left, title and right views.
 */
package com.hjq.bar;

public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {
    }

    default void onTitleClick(TitleBar titleBar) {
    }

    default void onRightClick(TitleBar titleBar) {
    }
}
