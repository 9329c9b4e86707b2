/*
 * Carries user profile fields; only nickname, gender and icon must be supplied, and the rest
 * default to empty strings.
 */
package com.torverex.book.bean

data class AuthLoginBean(
        val unionid: String = "",
        val nickname: String,
        val openId: String = "",
        val userID: String = "",
        val gender: String,
        val province: String = "",
        val city: String = "",
        val country: String = "",
        val icon: String
)
