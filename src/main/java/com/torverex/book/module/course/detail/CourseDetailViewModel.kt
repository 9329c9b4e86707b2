/*
 * Backs the course detail screen through three trigger LiveData, each mapped by switchMap to a
 * repository call whose LiveData becomes the matching public result. setCourseId loads the detail,
 * setActivatingCode starts activation and addCourseToBookshelf adds the course to the bookshelf.
 * Activation reads the course id held at that moment, so setCourseId has to run first or the
 * activation result never emits. Each new trigger value swaps in a fresh repository LiveData, so a
 * result only ever reflects the latest request.
 */
package com.torverex.book.module.course.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.request.BookshelfRequest
import com.torverex.book.model.repository.CourseRepository
import com.torverex.book.model.repository.UserRepository

class CourseDetailViewModel : BaseViewModel() {

    /**
     * 课程详情
     */
    val courseIdLiveData = MutableLiveData<Long>()

    /** 触发激活课程 */
    private val activatingCodeLiveData = MutableLiveData<String>()

    /** 触发加入书架 */
    private val bookshelfRequestLiveData = MutableLiveData<BookshelfRequest>()

    //================================================= Result ========================================================

    val courseDetailResult: LiveData<Result<ResultBean<CourseBean>>> = Transformations.switchMap(courseIdLiveData) {
        // Runs for every value set, including a repeat of the same id, so re-setting an id reloads
        // the detail.
        CourseRepository.courseDetail(it)
    }

    /** 激活课程 */
    val activateResult: LiveData<Result<ResultBean<Any>>> = Transformations.switchMap(activatingCodeLiveData) { code ->
        // 没有课程 id 时不发起请求
        courseIdLiveData.value?.let { id -> CourseRepository.activateCourse(code, id) }
    }

    /** 加入书架 */
    val addBookshelfResult: LiveData<Result<ResultBean<Boolean>>> = Transformations.switchMap(bookshelfRequestLiveData) {
        // The bookshelf request carries both the id and the type string to the user repository.
        UserRepository.addBookshelf(it.id, it.type)
    }

    //================================================= Public Method ========================================================

    fun setCourseId(id: Long) {
        // Must be called on the main thread, as LiveData setValue requires.
        courseIdLiveData.value = id
    }

    /**
     * Has an effect only after a course id is set, because activateResult reads courseIdLiveData
     * at this moment.
     */
    fun setActivatingCode(activatingCode: String) {
        activatingCodeLiveData.value = activatingCode
    }

    fun addCourseToBookshelf(courseId: Long) {
        // The type is fixed to "course" here.
        bookshelfRequestLiveData.value = BookshelfRequest(courseId, "course")
    }
}
