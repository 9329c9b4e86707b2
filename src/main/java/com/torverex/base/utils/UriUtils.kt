/*
 * Needs BaseApplication.context to be set, because the name lookup and copy go through the
 * application's ContentResolver; each call copies again.
 */
package com.torverex.base.utils

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import app.base.core.application.BaseApplication
import java.io.File

/**
 * Uri 转文件：file Uri 直接取路径，content Uri 复制到缓存目录
 */
object UriUtils {

    fun getPathFromUri(uri: Uri): String = uri2File(uri).absolutePath

    fun uri2File(uri: Uri): File {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return File(uri.path ?: "")
        val resolver = BaseApplication.context.contentResolver
        // Name order: the DISPLAY_NAME column, then the Uri's last path segment, then "file".
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "file"
        // Only the part after the last slash is kept, and an empty name, "." or ".." becomes
        // "file", so "docs/a.pdf" lands at cacheDir/a.pdf; a cache file with the same name is
        // overwritten.
        val file = File(BaseApplication.context.cacheDir, name.substringAfterLast('/').takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "file")
        resolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }
}
