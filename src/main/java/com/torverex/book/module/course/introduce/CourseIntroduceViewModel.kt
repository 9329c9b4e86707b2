/*
 * Turns a course id into a comment list request. Each setCourseId swaps in a new
 * CourseRepository.commentList LiveData, which the fragment observes.
 */
package com.torverex.book.module.course.introduce

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CommendBean
import com.torverex.book.model.repository.CourseRepository

class CourseIntroduceViewModel : BaseViewModel() {

    private val courseIdLiveData = MutableLiveData<Long>()

    val commentListResult: LiveData<Result<ResultListBean<CommendBean>>> = Transformations.switchMap(courseIdLiveData) {
        // The fragment shows at most three of the returned comments and uses any extra one to
        // reveal its "more" link.
        CourseRepository.commentList(it, 0, 4)
    }

    fun setCourseId(courseId: Long){
        courseIdLiveData.value = courseId
    }
}
