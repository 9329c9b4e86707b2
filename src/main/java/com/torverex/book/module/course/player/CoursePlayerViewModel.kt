/*
 * Turns three trigger LiveData values into repository calls through switchMap, so each new trigger
 * value starts a fresh call and observers move to that call's result. The study and lesson detail
 * triggers are set through null-ignoring setters. The catalog runs on the base refresh signal and
 * reads `course` only at that moment, so `course` has to be assigned before a refresh is fired.
 */
package com.torverex.book.module.course.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseViewModel
import com.torverex.book.bean.CourseBean
import com.torverex.book.model.repository.CourseRepository

class CoursePlayerViewModel : BaseViewModel() {

    var course: CourseBean? = null

    // 选择的课节id
    private val lessonIdLiveData = MutableLiveData<Long>()

    private val lessonStudyLiveData = MutableLiveData<Long>()

    val lessonStudyResult = Transformations.switchMap(lessonStudyLiveData) { lessonStudyId ->
        CourseRepository.lessonStudy(lessonStudyId)
    }

    val catalogResult = Transformations.switchMap(mRefreshLiveData) {
        // With no course set, the catalog is requested for id 0.
        CourseRepository.courseCatalog(course?.id ?: 0L)
    }

    val lessonDetailResult = Transformations.switchMap(lessonIdLiveData) {
        CourseRepository.getAuditionUrl(it)
    }

    fun setLessonId(lessonId: Long?) {
        // A null id is dropped, so no new request starts and the previous result stays current.
        if (lessonId == null) return
        lessonIdLiveData.value = lessonId
    }

    // 行为记录
    fun setLessonStudyId(lessonStudyId: Long?) {
        if (lessonStudyId == null) return
        lessonStudyLiveData.value = lessonStudyId
    }
}
