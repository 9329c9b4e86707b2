/*
 * Pairs drawable and string resource ids with an optional description.
 */
package com.torverex.book.bean

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class MineMenuBean(@DrawableRes val tag: Int, @StringRes val name: Int, val desc: String = "")
