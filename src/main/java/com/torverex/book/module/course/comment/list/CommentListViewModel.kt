package com.torverex.book.module.course.comment.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CommendBean
import com.torverex.book.model.repository.CourseRepository

class CommentListViewModel: BaseListViewModel() {
    private val idLiveData = MutableLiveData<Long>()
    /**
     * Each new id starts a fresh request and drops the previous source; getOffset() is read when
     * the id changes.
     */
    val resultLiveData: LiveData<Result<ResultListBean<CommendBean>>> = Transformations.switchMap(idLiveData) {
        CourseRepository.commentList(it, getOffset())
    }

    /**
     * LiveData.setValue must be called on the main thread.
     */
    fun setCommentId(id: Long) {
        idLiveData.value = id
    }
}
