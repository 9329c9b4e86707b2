/*
 * Adds an app id, a nonce and an MD5 signature to request parameters. buildSign and buildRawSign
 * build the same sorted key=value& string. They differ only in which secret is appended and in
 * buildSign uppercasing its hash.
 */
package com.torverex.book.utils

import android.text.TextUtils
import com.torverex.base.utils.EncryptUtils
import org.apache.commons.lang3.RandomStringUtils
import java.util.Locale
import java.util.TreeSet

object RequestUtils {

    private const val SIGN_KEY = "YOUR_SIGN_KEY"
    private const val DIGEST_KEY = "YOUR_DIGEST_KEY"
    private const val APP_ID = "YOUR_APP_ID"

    // 升序排列
    fun compareKeysForSign(lhs: String, rhs: String): Int {
        return lhs.compareTo(rhs)
    }

    // 升序排列
    fun compareKeysForDigest(lhs: String, rhs: String): Int {
        return lhs.compareTo(rhs)
    }

    /**
     * Mutates and returns the same map. The sign covers appId and nonce_str because it is computed
     * after both are put in. The nonce is the current time in milliseconds followed by six random
     * letters or digits.
     */
    fun addCommonParams(hashMap: MutableMap<String, in String>): MutableMap<String, in String> {
        hashMap["appId"] = APP_ID
        hashMap["nonce_str"] = "${System.currentTimeMillis()}${RandomStringUtils.randomAlphanumeric(6)}"
        // 签名
        hashMap["sign"] = buildSign(hashMap)
        return hashMap
    }

    fun buildSign(request: Map<String, *>): String {
        val keys: MutableSet<String> = TreeSet { lhs, rhs ->
            compareKeysForSign(lhs, rhs)
        }
        keys.addAll(request.keys)
        val builder = StringBuilder()
        // Keys are visited in ascending order, and null or empty values are skipped: {b=2, a=1,
        // c=} gives "a=1&b=2&" followed by the key part.
        keys.forEach {
            if (request[it] != null) {
                val value = request[it].toString()
                if (!TextUtils.isEmpty(value)) {
                    builder.append("$it=${request[it]}&")
                }
            }
        }
        builder.append("key=$SIGN_KEY")
        return EncryptUtils.md5(builder.toString()).uppercase(Locale.ROOT)
    }

    fun buildRawSign(map: HashMap<String, Any?>): String {
        val keys: MutableSet<String> = TreeSet { lhs, rhs ->
            compareKeysForDigest(lhs, rhs)
        }
        keys.addAll(map.keys)
        val builder = StringBuilder()
        keys.forEach {
            if (map[it] != null) {
                val value = map[it].toString()
                if (!TextUtils.isEmpty(value)) {
                    builder.append("$it=${map[it]}&")
                }
            }
        }
        builder.append("key=$DIGEST_KEY")
        return EncryptUtils.md5(builder.toString())
    }

}
