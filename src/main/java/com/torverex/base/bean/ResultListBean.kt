/*
 * Same shape as ResultBean, but the payload is a list of items.
 */
package com.torverex.base.bean

data class ResultListBean<T>(
    val data: List<T>,
    val code: String,
    val msg: String
)
