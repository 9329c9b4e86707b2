/*
 * A Robolectric test checks that RequestUtils.addCommonParams adds appId, a nonce_str and a sign
 * to a map. The sign is rebuilt here from the keys sorted, empty and null values left out, and
 * &key= appended.
 */
package com.torverex.book.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigInteger
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class RequestUtilsTest {

    @Test
    fun signIsTheUppercaseMd5OfTheSortedNonEmptyParamsAndTheKey() {
        val map = hashMapOf<String, Any?>("user_id" to 7L, "b" to "x", "empty" to "", "none" to null)
        RequestUtils.addCommonParams(map)

        assertEquals("YOUR_APP_ID", map["appId"])
        val nonce = map["nonce_str"] as String
        assertTrue(nonce, nonce.matches(Regex("\\d{13}[A-Za-z0-9]{6}")))
        // Sorted keys give appId, b, nonce_str, user_id; "empty" and "none" are absent.
        val raw = "appId=YOUR_APP_ID&b=x&nonce_str=$nonce&user_id=7&key=YOUR_SIGN_KEY"
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(raw.toByteArray()))
        // %032X keeps leading zeros that BigInteger drops, giving 32 upper-case hex digits.
        assertEquals(String.format("%032X", md5), map["sign"])
    }
}
