/*
 * Holds a single area name within a city's area list.
 */
package com.torverex.book.bean

data class AreaBean(
    val areaName: String
)
