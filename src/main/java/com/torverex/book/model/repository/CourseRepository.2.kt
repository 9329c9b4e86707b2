package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CourseBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

/**
 * Each method returns a suspend lambda, and the request is sent only when that lambda is invoked.
 * Callback failures are thrown out of the lambda, so its Result is always a success.
 */
object CourseRepository {

    /**
     * The start and count values go to getTopQualityCourses unchanged.
     */
    fun homeCourse(
        start: Int,
        count: Int
    ): suspend () -> Result<ResultListBean<CourseBean>> = {
        Result.success(suspendCoroutine<Any?> { suspend ->
            getBookService().getTopQualityCourses(start, count).enqueue(HomeCourseCallback(suspend))
        } as ResultListBean<CourseBean>)
    }

    fun lessonStudy(lessonId: Long): suspend () -> Result<ResultBean<Any>> = {
        Result.success(suspendCoroutine<Any?> { suspend ->
            val params = HashMap<String, Any>().apply {
                put("username", LoginUtils.getUsername())
                put("lessonId", lessonId)
            }
            // Common parameters are added to the same map just before it is posted.
            getBookService().postLearningLog(params.apply { RequestUtils.addCommonParams(this) })
                .enqueue(LessonStudyCallback(suspend))
        } as ResultBean<Any>)
    }

    /**
     * The resumed body is cast to the list envelope, so any other body type throws
     * ClassCastException here.
     */
    fun recommendCourseList(id: Long): suspend () -> Result<ResultListBean<CourseBean>> = {
        Result.success(suspendCoroutine<Any?> { suspend ->
            getBookService().getRecommendedCoursesForBook(id)
                .enqueue(RecommendCourseListCallback(suspend))
        } as ResultListBean<CourseBean>)
    }

    fun searchCourseList(name: String, start: Int): suspend () -> Result<ResultListBean<CourseBean>> = {
        Result.success(suspendCoroutine<Any?> { suspend ->
            getBookService().searchCourses(name, start)
                .enqueue(SearchCourseListCallback(suspend))
        } as ResultListBean<CourseBean>)
    }
}
