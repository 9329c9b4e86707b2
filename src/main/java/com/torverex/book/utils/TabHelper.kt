/*
 * Makes a TabLayout's selected tab title bold and the others normal by replacing each tab's text
 * with a spanned copy whenever the selection changes. Tabs selected before the listener is added
 * keep their plain text until the selection next changes.
 */
package com.torverex.book.utils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import com.google.android.material.tabs.TabLayout

object TabHelper {
    fun applyTabStyle(tabLayout: TabLayout) {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The text is trimmed before spanning, so surrounding whitespace is dropped from
                // the title for good; a null tab or null text skips the update.
                tab?.text?.toString()?.trim()?.let { title ->
                    SpannableString(title).apply {
                        // The span covers the whole trimmed title; onTabSelected sets it BOLD and
                        // onTabUnselected sets it NORMAL.
                        setSpan(StyleSpan(Typeface.BOLD), 0, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }.also {
                        tab.setText(it)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.text?.toString()?.trim()?.let { title ->
                    SpannableString(title).apply {
                        setSpan(StyleSpan(Typeface.NORMAL), 0, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }.also {
                        tab.setText(it)
                    }
                }
            }
        })
    }
}
