/*
 * Holds the preference keys LoginUtils uses for client id, user and history.
 */
package com.torverex.book.utils

object Constant {

    object Cache {
        const val CLIENT_ID = "client_id"
        const val USER_BEAN = "user_bean"
        const val BOOK_HISTORY = "book_history"

    }

}
