package com.torverex.base.utils

import android.view.View

fun View.setGone(gone:Boolean){
    // Passing true hides the view.
    visibility = if(gone) View.GONE else View.VISIBLE
}

fun View.setInvisible(visible:Boolean){
    // The polarity is the opposite of setGone: passing true makes the view visible.
    visibility = if(visible) View.VISIBLE else View.INVISIBLE
}
