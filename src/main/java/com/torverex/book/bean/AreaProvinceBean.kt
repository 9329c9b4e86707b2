/*
 * Pairs a province name with its list of AreaCityBean entries.
 */
package com.torverex.book.bean

import java.util.ArrayList

data class AreaProvinceBean(
    val provinceName: String,
    val mallCityList: ArrayList<AreaCityBean>
)
