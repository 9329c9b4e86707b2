/*
 * Returns the lowercase MD5 hex digest of a string, or an empty string if hashing throws.
 */
package com.torverex.base.utils

import java.security.MessageDigest

object EncryptUtils {
    @JvmStatic
    fun md5(content: String): String = try {
        val digest = MessageDigest.getInstance("MD5")
        digest.digest(content.toByteArray()).joinToString("") {
            // Masking maps a signed byte into 0..255, so -1 becomes ff, and the padding turns 10
            // into 0a to keep two digits per byte.
            var str = (it.toInt() and 255).toString(16)
            if (str.length < 2) str = "0$str"
            str
        }
    } catch (e: Exception) {
        ""
    }
}
