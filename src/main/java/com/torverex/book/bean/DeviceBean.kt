package com.torverex.book.bean

/**
 * 设备信息
 */
data class DeviceBean(val name: String, val value: String?)
