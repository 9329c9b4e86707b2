package com.torverex.book.utils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import com.google.android.material.tabs.TabLayout

object TabHelper {
    fun changeTabLayoutStyle(tabLayout: TabLayout) {
        tabLayout.d(object : TabLayout.d {
            override fun a(tab: TabLayout.Tab?) {

            }

            override fun b(tab: TabLayout.Tab?) {
                // A null tab or a null title skips the call entirely.
                tab?.i()?.toString()?.trim()?.let { title ->
                    SpannableString(title).apply {
                        // The span covers the whole trimmed title; b sets it BOLD and c sets it
                        // NORMAL.
                        setSpan(StyleSpan(Typeface.BOLD), 0, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }.also {
                        tab.r(it)
                    }
                }
            }

            override fun c(tab: TabLayout.Tab?) {
                tab?.i()?.toString()?.trim()?.let { title ->
                    SpannableString(title).apply {
                        setSpan(StyleSpan(Typeface.NORMAL), 0, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }.also {
                        tab.r(it)
                    }
                }
            }
        })
    }
}
