/*
 * Callbacks for a download's progress, the saved path on success, or an error.
 */
package com.torverex.base.utils

interface DownloadListener {
    fun onProgress(progress: Int)
    fun onSuccess(path: String)
    fun onError(error: String?)
}
