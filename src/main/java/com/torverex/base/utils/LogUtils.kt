/*
 * Logging entry points; both methods return without using the message.
 */
package com.torverex.base.utils

object LogUtils {

    fun logInfo(msg: String) {
    }

    fun logDebug(msg: String) {
    }
}
