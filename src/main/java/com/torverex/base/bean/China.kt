/*
 * Holds a list of CityBean entries in its single field china.
 */
package com.torverex.base.bean

data class China(
        val china: ArrayList<CityBean>
)
