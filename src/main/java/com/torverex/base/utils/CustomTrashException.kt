/*
 * Declares a bare exception type that carries no message or data.
 */
package com.torverex.base.utils

class CustomTrashException : Exception()
