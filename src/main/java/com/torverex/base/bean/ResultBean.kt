/*
 * Wraps one response payload of any type with its code and message.
 */
package com.torverex.base.bean

data class ResultBean<T>(
    val data: T,
    val code: String,
    val msg: String
)
