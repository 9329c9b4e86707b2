package com.torverex.book.bean

/**
 * Holds one downloaded audio with its book and its group; none may be null.
 */
data class BookDownloadBean(val audioBean: AudioBean, val bookBean: BookBean, val audioGroupBean: AudioGroupBean)
