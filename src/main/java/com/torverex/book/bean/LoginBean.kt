/*
 * Pairs a session key with a username that may be null.
 */
package com.torverex.book.bean

data class LoginBean(
    val sessionKey: String,
    val username: String?,
)
