/*
 * Pairs a city name with the list of AreaBean areas it contains.
 */
package com.torverex.book.bean

data class AreaCityBean(
    val cityName:String,
    val mallAreaList:ArrayList<AreaBean>
)
