/*
 * Turns calls from FeedbackActivity into repository requests through three trigger LiveData, each
 * mapped with switchMap so that a new trigger value switches observers to the newest request's
 * result. sendFeedback and requestFeedbackList set values directly and so must run on the main
 * thread. uploadImage uses postValue because the activity calls it from a background thread. The
 * refresh flag is not read here; the activity sets it before requesting and reads it when the list
 * result arrives.
 */
package com.torverex.book.module.mine.feedback

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.UriUtils
import com.torverex.book.bean.FeedbackBean
import com.torverex.book.bean.UploadBean
import com.torverex.book.bean.request.FeedbackRequest
import com.torverex.book.model.repository.MessageRepository
import com.torverex.book.model.repository.UserRepository
import kotlin.Result

class FeedbackViewModel : BaseListViewModel() {
    private val sendFeedbackTrigger = MutableLiveData<FeedbackRequest>()
    private val feedbackTimeTrigger = MutableLiveData<String>()
    private val uploadUriTrigger = MutableLiveData<Uri>()

    /**
     * 下拉刷新的标志
     */
    var refresh = true

    /**
     * 请求发送,请进行反馈
     */
    fun sendFeedback(feedbackRequest: FeedbackRequest) {
        // Loading is started for sends and uploads, but not for list requests.
        startLoading()
        sendFeedbackTrigger.value = feedbackRequest
    }

    /**
     * 发送 用户选择的图片所对应的uri
     */
    fun uploadImage(uri: Uri) {
        startLoading()
        uploadUriTrigger.postValue(uri)
    }

    /**
     * 发送消息的结果
     */
    val sendResult: LiveData<Result<ResultBean<Any>>> = Transformations.switchMap(sendFeedbackTrigger) {
        sendFeedbackRequest(it)
    }

    /**
     * 将用户选择的图片，上传的结果
     */
    val uploadResult: LiveData<Result<ResultBean<UploadBean>>> = Transformations.switchMap(uploadUriTrigger) {
        uploadImageFile(it)
    }

    /**
     * 请求反馈列表
     */
    fun requestFeedbackList(time: String) {
        feedbackTimeTrigger.value = time
    }

    val feedbackListResult = Transformations.switchMap(feedbackTimeTrigger) {
        fetchFeedbackList(it)
    }

    companion object {
        private fun fetchFeedbackList(time: String): LiveData<Result<ResultListBean<FeedbackBean>>> {
            return MessageRepository.getFeedbackList(time)
        }

        private fun uploadImageFile(uri: Uri): LiveData<Result<ResultBean<UploadBean>>> {
            // The picked uri is converted to a File before it is uploaded.
            return UserRepository.uploadImage(UriUtils.uri2File(uri))
        }

        private fun sendFeedbackRequest(it: FeedbackRequest): LiveData<Result<ResultBean<Any>>> = run {
            // Text feedback passes a null imagePath, and image feedback passes a null info.
            return@run MessageRepository.sendFeedback(it.info, it.imagePath)
        }
    }

}
