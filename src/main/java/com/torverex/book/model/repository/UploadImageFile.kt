package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.utils.CustomException
import com.torverex.base.utils.FileUtils
import com.torverex.book.bean.UploadBean
import java.io.File
import java.net.URLEncoder
import kotlin.coroutines.suspendCoroutine
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * A CustomException thrown in this block, including one thrown while awaiting the callback, is
 * passed on as is; any other exception becomes CustomException("-3", ...) carrying its message.
 */
suspend internal fun uploadImageFile(readFile: File?) = try {
    // A null readFile is passed on as an empty path.
    val requestFile =
        FileUtils.compressImage(readFile?.absolutePath ?: "")
    //文件名格式转化
    val fileName = URLEncoder.encode(requestFile?.name,"UTF-8")


    val builder = MultipartBody.Builder()
    builder.addFormDataPart(
        "file",
        fileName,
        requestFile!!.asRequestBody("multipart/form-data".toMediaType()))
    val request = UserRepository.getApi().uploadFile(builder.build().parts)
    Result.success(suspendCoroutine<Any> {
        request.enqueue(UploadImageCallback(it))
    } as ResultBean<UploadBean>)
} catch (e: Exception) {
    Result.failure(if (e is CustomException) e else CustomException("-3", e.message ?: ""))
}
