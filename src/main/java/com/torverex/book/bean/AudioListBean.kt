/*
 * Holds a list of AudioBean items together with a totalRow count.
 */
package com.torverex.book.bean

import java.util.ArrayList

data class AudioListBean(
    val totalRow: Int,
    val list: ArrayList<AudioBean>
)
