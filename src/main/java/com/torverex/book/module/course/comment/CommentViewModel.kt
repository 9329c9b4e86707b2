/*
 * Turns request values into repository calls through two independent switchMap pipelines, one for
 * posting a comment and one for loading a comment's detail. Callers set the trigger LiveData
 * through publishComment or requestDetail, and observers receive the repository's result LiveData.
 */
package com.torverex.book.module.course.comment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.CommentDetailBean
import com.torverex.book.bean.request.CommentRequest
import com.torverex.book.model.repository.CourseRepository

class CommentViewModel : BaseViewModel(){

    val commentRequestData = MutableLiveData<CommentRequest>()
    val commentDetailLiveData = MutableLiveData<Long>()

    //评论数据
    val commentResult: LiveData<Result<ResultBean<Any>>> = Transformations.switchMap(commentRequestData) {
        CourseRepository.postComment(it.userName, it.courseId, it.text, it.starts)
    }
    val detailResult: LiveData<Result<ResultBean<CommentDetailBean>>> = Transformations.switchMap(commentDetailLiveData) {
        CourseRepository.commentDetail(it)
    }

    fun publishComment(username: String, courseId: Long, text: String, starts: Int) {
        commentRequestData.value = CommentRequest(
            username,
            courseId,
            text,
            starts
        )
    }

    //查询课程评论详情
    fun requestDetail(commentId: Long) {
        // setValue must run on the main thread. Each call triggers a new commentDetail request
        // through detailResult.
        commentDetailLiveData.value = commentId
    }

}
