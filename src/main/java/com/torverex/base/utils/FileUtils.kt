/*
 * Stateless file and image helpers. compressImage chains decodeBitmapFromPath, getExifRotation and
 * rotateBitmap, lowers JPEG quality until the bytes fit, then writes them to the pictures
 * directory. downloadFile, inside the block given to ktxRunOnBgSingle, calls createFileIfNotExists
 * and streams a Retrofit response body into the file, reporting percent progress, success or error
 * to the listener. Several helpers print exceptions and return 0, "", false or null instead of
 * throwing.
 */
package com.torverex.base.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import app.base.core.application.BaseApplication
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigDecimal

object FileUtils {

    /**
     * 文件夹大小计算
     */
    fun getFolderSize(file: File?): Long {
        var size: Long = 0
        try {
            // listFiles returns null unless the path is a readable directory, so a plain file
            // gives 0, not its length; on an exception the bytes summed so far are returned.
            val fileList: Array<File> = file?.listFiles() ?: return 0
            for (i in fileList.indices) {
                size += if (fileList[i].isDirectory) {
                    getFolderSize(fileList[i])
                } else {
                    fileList[i].length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * Divides by powers of 1024 and rounds half up to one decimal in the largest unit reached.
     * Example: 1536.0 / 1024 = 1.5, under 1024, so "1.5K"; 512.0 stays "512.0B" via
     * Double.toString.
     */
    fun formatFileSize(s: Double): String {
        val KB = 1024.0
        val MB = KB * KB
        val GB = KB * MB
        val TB = KB * GB
        val fileSize: String = if (s / KB < 1) {
            s.toString() + "B"
        } else if (s / MB < 1) {
            // toString hands BigDecimal the short decimal form of the quotient before rounding;
            // the TB branch passes the Double itself.
            BigDecimal((s / KB).toString()).setScale(1, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "K"
        } else if (s / GB < 1) {
            BigDecimal((s / MB).toString()).setScale(1, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "M"
        } else if (s / TB < 1) {
            BigDecimal((s / GB).toString()).setScale(1, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "GB"
        } else {
            BigDecimal(s / TB).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
        }
        return fileSize
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable.
     */
    fun getDownloadDirPath(): String? {
        return BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
    }

    fun getPicturesDirPath(): String? {
        return BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath
    }

    /**
     * Null does nothing. Each child of a directory goes back through this method; delete() is
     * called only in the non-directory branch.
     */
    fun deleteFile(file: File?) {
        try {
            if (file != null && file.isDirectory) {
                val sonFiles: Array<String>? = file.list()
                if (sonFiles != null) {
                    for (sonFile in sonFiles) {
                        val f = File(file, sonFile)
                        deleteFile(f)
                    }
                }
            } else {
                file?.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun encodeImageToBase64(filePath: String): String {
        try {
            val fileInputStream = FileInputStream(
                filePath
            )
            // The buffer is sized by available() and filled by one read() call; the prefix is
            // always image/jpeg, NO_WRAP keeps the text on one line, and any failure returns an
            // empty string.
            val buffer = ByteArray(fileInputStream.available())
            fileInputStream.read(buffer)
            fileInputStream.close()
            return "data:image/jpeg;base64," + Base64.encodeToString(buffer, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * True if something already exists there, otherwise the result of createNewFile; false for
     * null or when creation throws, such as with a missing parent directory.
     */
    fun createFileIfNotExists(file: File?): Boolean {
        if (file == null) {
            return false
        }
        if (!file.exists()) {
            try {
                return file.createNewFile()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
        return true
    }

    fun fileExists(path: String?): Boolean {
        return if (!TextUtils.isEmpty(path)) {
            File(path!!).exists()
        } else false

    }


    fun compressImage(imgPath: String): File? {
        try {
            // A null from decodeFile throws when stored in the non-null Bitmap, so the catch makes
            // the method return null.
            val bitmap: Bitmap = decodeBitmapFromPath(imgPath)
            val bitmap2 = rotateBitmap(getExifRotation(imgPath), bitmap)
            var baos: ByteArrayOutputStream
            baos = ByteArrayOutputStream()
            var options = 100
            bitmap2.compress(Bitmap.CompressFormat.JPEG, options, baos)
            // In whole KB, the loop runs while the output is at least 1025 * 1024 = 1,049,600
            // bytes, trying quality 100, 90, down to 0; if 0 is still too large, -10 breaks and
            // those bytes are kept.
            while (baos.toByteArray().size / 1024 > 1024) {
                options -= 10
                if (options < 0) {
                    break
                }
                baos.reset()
                bitmap2.compress(Bitmap.CompressFormat.JPEG, options, baos)
            }
            val outPath = getPicturesDirPath()
            // A fixed name, so each call overwrites the last result; the bytes written are JPEG.
            val outimage = "$outPath/image.png"
            val fOut = FileOutputStream(outimage)
            try {
                fOut.write(baos.toByteArray())
                fOut.flush()
            } finally {
                fOut.close()
            }
            baos.close()
            val f = File(outimage)
            if (f.exists()) {
                return f
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Returns a new filtered bitmap rotated clockwise; 90 or 270 swaps width and height.
     */
    fun rotateBitmap(degree: Int, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    //从文件路径解码bitmap
    fun decodeBitmapFromPath(imgPath: String): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = false
        options.inPurgeable = true
        options.inInputShareable = true
        options.inSampleSize = 1
        // RGB_565 uses 2 bytes per pixel with no alpha, and inSampleSize 1 keeps full resolution,
        // so a bitmap costs width * height * 2 bytes.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeFile(imgPath, options)
    }

    //获取Exif旋转信息
    fun getExifRotation(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            // Only the 90, 180 and 270 tags change degree; a missing tag, flip or transpose
            // orientations and read errors give 0.
            when (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_NORMAL -> {}
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return degree
    }

    /**
     * 下载文件
     */
    fun downloadFile(file: File, response: Response<ResponseBody>, downloadListener: DownloadListener) {
        ktxRunOnBgSingle {

            val body = response.body()
            // A null body, or a file that cannot be created, ends the task without any listener
            // call.
            if (body != null) {
                val inputStream = body.byteStream()
                val total = body.contentLength()
                if (!createFileIfNotExists(file)) {
                    body.close()
                    return@ktxRunOnBgSingle
                }
                var readSum = 0
                var bos: BufferedOutputStream? = null
                try {
                    bos = BufferedOutputStream(FileOutputStream(file))

                    var read: Int
                    val buffer = ByteArray(1024)
                    while (inputStream.read(buffer, 0, buffer.size).also { read = it } != -1) {
                        bos.write(buffer, 0, read)
                        readSum += read
                        // contentLength is -1 when unknown, so progress needs a positive total;
                        // readSum * 100L divides in Long, e.g. 512,000 of 1,024,000 bytes gives
                        // 50.
                        if (total > 0) {
                            val schedule = (readSum * 100L / total).toInt()
                            downloadListener.onProgress(schedule)
                        }
                    }
                    // Reached at end of stream; a failure while reading or writing goes to onError
                    // instead, and both streams close in finally.
                    downloadListener.onSuccess(file.absolutePath)
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                    downloadListener.onError(ex.message)
                } finally {
                    try {
                        inputStream?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        bos?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}
