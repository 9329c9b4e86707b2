/*
 * An Exception that carries a string code and a list flag next to its message.
 */
package com.torverex.base.utils

class CustomException(val code: String, msg: String?, val isList: Boolean = false) : Exception(
    msg
)
