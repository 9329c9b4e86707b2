/*
 * An empty singleton; it declares no members or state.
 */
package com.torverex.book.utils

object IntentKey
