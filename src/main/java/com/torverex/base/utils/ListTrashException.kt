package com.torverex.base.utils

/**
 * 用于 [List] 接口的 异常
 */
class ListTrashException : Exception()
