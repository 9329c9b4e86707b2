/*
 * Pairs a display name with an icon whose int must be a drawable resource id.
 */
package com.torverex.book.bean

import androidx.annotation.DrawableRes

data class MenuBean(
        val name: String,

        @DrawableRes val icon: Int
)
