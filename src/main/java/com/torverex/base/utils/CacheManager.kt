/*
 * Measures and clears the app's internal cache directory, and the external cache directory too
 * when external storage is mounted; FileUtils does the file work.
 */
package com.torverex.base.utils

import android.content.Context
import android.os.Environment

object CacheManager {
    /**
     * 清除本地缓存
     */
    fun clearCache(context: Context) {
        FileUtils.deleteFile(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            FileUtils.deleteFile(context.externalCacheDir)
        }
    }

    /**
     * 获取缓存大小
     */
    fun getCacheSize(context: Context): String {
        var cacheSize = FileUtils.getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += FileUtils.getFolderSize(context.externalCacheDir)
        }
        // The summed size of both directories is returned as formatted text rather than as a
        // number.
        return FileUtils.formatFileSize(cacheSize.toDouble())
    }

}
