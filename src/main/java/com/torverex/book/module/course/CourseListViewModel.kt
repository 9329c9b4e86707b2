/*
 * Turns list queries and delete requests from CourseListFragment into repository calls through two
 * LiveData triggers. Posting a CourseQuery through setQuery, or an id through deleteCourse, fires
 * a switchMap that calls CourseRepository or UserRepository. The fragment then observes the
 * LiveData that switchMap exposes.
 */
package com.torverex.book.module.course

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.torverex.base.base.BaseListViewModel
import com.torverex.book.bean.request.BookshelfRequest
import com.torverex.book.bean.request.CourseQuery
import com.torverex.book.bean.request.CourseType
import com.torverex.book.model.repository.CourseRepository
import com.torverex.book.model.repository.UserRepository

class CourseListViewModel : BaseListViewModel() {

    private val queryLiveData = MutableLiveData<CourseQuery>()
    private val deleteDataLiveData = MutableLiveData<BookshelfRequest>()

    /**
     * switchMap re-runs fetchCourses on each posted query and stops forwarding the previous
     * source, so observers only see the result of the latest query.
     */
    private val courseListResult =
        Transformations.switchMap(queryLiveData) { request -> request.fetchCourses(this) }

    private val deleteResult =
        Transformations.switchMap(deleteDataLiveData) { request -> removeFromBookshelf(request) }

    fun getCourseList() = courseListResult

    fun getDeleteResult() = deleteResult

    fun setQuery(bean: CourseQuery) {
        queryLiveData.value = bean
    }

    fun deleteCourse(id: Long) {
        // The kind is fixed to "course"; only the id varies between requests.
        deleteDataLiveData.value = BookshelfRequest(id, "course")
    }

    /**
     * These helpers take the view model as an argument because companion code has no instance of
     * its own to read getOffset from.
     */
    companion object {
        /**
         * For every type but "name", value must parse as a Long, or toLong throws. "audio_id"
         * and "course_id" share courseList and differ only in its second argument.
         */
        private fun CourseQuery.fetchCourses(viewModel: CourseListViewModel) =
            when (type) {
                "book" -> CourseRepository.bookCourseList(value.toLong(), viewModel.getOffset())
                "name" -> CourseRepository.searchCourseList(value, viewModel.getOffset())
                "audio_id" -> CourseRepository.courseList(
                    value.toLong(),
                    CourseType.AUDIO,
                    viewModel.getOffset()
                )
                "book_shelf" ->
                    CourseRepository.bookshelfCourse(viewModel.getOffset())
                "relate_book" ->
                    CourseRepository.recommendCourseList(value.toLong())
                "relate_course" ->
                    CourseRepository.courseRecommendCourseList(value.toLong())
                "course_id" -> CourseRepository.courseList(
                    value.toLong(),
                    CourseType.VIDEO,
                    viewModel.getOffset()
                )
                else -> {
                    // Reached for "home" and for any other type. Its value is never parsed, and a
                    // fixed 20 is passed along with the current offset.
                    CourseRepository.homeCourse(viewModel.getOffset(), 20)
                }
            }

        private fun removeFromBookshelf(request: BookshelfRequest) =
            UserRepository.removeBookshelf(request.id, request.type)
    }

}
