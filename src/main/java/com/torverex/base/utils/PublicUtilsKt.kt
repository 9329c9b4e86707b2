package com.torverex.base.utils

import android.view.View

fun View.setGone(gone:Boolean){
    // Passing true hides the view.
    visibility = if(gone) View.GONE else View.VISIBLE
}

fun View.setVisible(visible:Boolean){
    // Passing false hides the view but keeps its space.
    visibility = if(visible) View.VISIBLE else View.INVISIBLE
}
