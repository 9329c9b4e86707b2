/*
 * Stand-in for TitleBar's com.hjq.bar.style.CommonBarStyle: the base that a concrete style extends
 * to provide ITitleBarStyle's drawables, colours and title style.
 */
package com.hjq.bar.style;

public abstract class CommonBarStyle implements ITitleBarStyle {
}
