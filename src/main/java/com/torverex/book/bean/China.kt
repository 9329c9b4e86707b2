package com.torverex.book.bean

import java.util.ArrayList

/**
 * explain：城市列表
 */
data class China(
    val china: ArrayList<CityBean>
)
