/*
 * Exposes course, comment and learning-log requests as LiveData built by requestAsLiveData. Most
 * methods enqueue a Retrofit call inside suspendCoroutine and pass the continuation to an
 * endpoint-specific callback class. They then cast the Any? result back to the typed bean. These
 * casts are unchecked, which the object-wide suppression covers. Several methods only wrap
 * same-named top-level functions of this package, while postComment and activateCourse await their
 * call directly instead of going through a callback.
 */
package com.torverex.book.model.repository

import app.api.CourseApi
import app.server.ApiServiceCreator
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CatalogResultBean
import com.torverex.book.bean.CategoryBean
import com.torverex.book.bean.CommendBean
import com.torverex.book.bean.CommentDetailBean
import com.torverex.book.bean.CourseBean
import com.torverex.book.http.requestAsLiveData
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

/**
 * Each call returns a LiveData that sends its request when observed. Inside, each request
 * suspends until its callback resumes; errors surface as a thrown CustomException, which
 * requestAsLiveData turns into its result.
 */
@Suppress("UNCHECKED_CAST")
object CourseRepository {

    /**
     * Created once, on first access to the object. courseCategory uses BookRepository.service
     * instead of this instance.
     */
    val bookService: CourseApi = ApiServiceCreator.createService(CourseApi::class.java)


    /**
     * 评论详情
     */
    fun commentDetail(id: Long) = requestAsLiveData {
        // The block only enqueues the call. The coroutine stays suspended until
        // CommentDetailCallback resumes it, and a CustomException from the callback is thrown
        // here, so Result.success is skipped.
        val body = suspendCoroutine<Any?> { continuation ->
            bookService.getCourseByCommentId(
                id
            ).enqueue(CommentDetailCallback(continuation))
        }
        // Because of erasure, this cast checks only the raw class and not the CommentDetailBean
        // argument.
        Result.success(body as ResultBean<CommentDetailBean>)
    }


    /**
     * 评论列表列表
     * @param id 系统课id
     * @param start 开始
     * @param count 一次请求量
     */
    fun commentList(id: Long, start: Int, count: Int = 20) = requestAsLiveData {
        // count defaults to 20, so commentList(7, 40) sends courseId 7, start 40 and count 20
        // together with the logged-in user's id.
        val body = suspendCoroutine<Any?> { continuation ->
            val map: HashMap<String, Any> = hashMapOf(
                "courseId" to id,
                "userId" to LoginUtils.getUserId(),
                "start" to start,
                "count" to count
            )
            bookService.getCommentList(
                map
            ).enqueue(CommentListCallback(continuation))
        }
        Result.success(body as ResultListBean<CommendBean>)
    }


    /**
     * 课程目录
     */
    fun courseCatalog(courseId:Long) = requestAsLiveData {
        val body = suspendCoroutine<Any?> { continuation ->
            bookService.getCourseCatalog(
                courseId = courseId
            ).enqueue(CourseCatalogCallback(continuation))
        }
        Result.success(body as ResultListBean<CatalogResultBean>)
    }

    /**
     * 获取系统课分类
     */
    fun courseCategory() = requestAsLiveData {
        // Categories come from BookRepository.service with the fixed type "bookCourse", not from
        // bookService.
        val body = suspendCoroutine<Any?> { continuation ->
            BookRepository.service.bookCategory(
                t = "bookCourse"
            ).enqueue(CourseCategoryCallback(continuation))
        }
        Result.success(body as ResultListBean<CategoryBean>)
    }


    fun homeCourse(
        start: Int,
        count: Int
    ) = requestAsLiveData {
        // The cast applies to the value from suspendCoroutine before Result.success wraps it.
        Result.success(suspendCoroutine<Any?> { suspend ->
            bookService.getTopQualityCourses(start, count).enqueue(HomeCourseCallback(suspend))
        } as ResultListBean<CourseBean>)
    }

    fun lessonStudy(lessonId: Long) = requestAsLiveData {
        Result.success(suspendCoroutine<Any?> { suspend ->
            val params = HashMap<String, Any>().apply {
                put("username", LoginUtils.getUsername())
                put("lessonId", lessonId)
            }
            // apply returns the same map, so the service receives params after
            // RequestUtils.addCommonParams has been called on it.
            bookService.postLearningLog(params.apply { RequestUtils.addCommonParams(this) })
                .enqueue(LessonStudyCallback(suspend))
        } as ResultBean<Any>)
    }

    fun recommendCourseList(id: Long) = requestAsLiveData {
        Result.success(suspendCoroutine<Any?> { suspend ->
            bookService.getRecommendedCoursesForBook(id)
                .enqueue(RecommendCourseListCallback(suspend))
        } as ResultListBean<CourseBean>)
    }

    fun searchCourseList(name: String, start: Int) = requestAsLiveData {
        Result.success(suspendCoroutine<Any?> { suspend ->
            bookService.searchCourseList(name, start)
                .enqueue(SearchCourseListCallback(suspend))
        } as ResultListBean<CourseBean>)
    }

    /**
     * The name is fully qualified so the call resolves to the top-level courseDetail of this
     * package. An unqualified name would bind to this member and recurse.
     */
    fun courseDetail(id: Long) = requestAsLiveData { com.torverex.book.model.repository.courseDetail(id) }

    fun courseList(id: Long, resourceType: Int, start: Int) =
        requestAsLiveData { com.torverex.book.model.repository.courseList(id, resourceType, start) }

    fun courseRecommendCourseList(id: Long) = requestAsLiveData { com.torverex.book.model.repository.courseRecommendCourseList(id) }

    /**
     * getBookshelfCourse has a name of its own, so no qualification is needed.
     */
    fun bookshelfCourse(start: Int) = requestAsLiveData { getBookshelfCourse(start) }

    fun findHome() = requestAsLiveData { com.torverex.book.model.repository.findHome() }

    fun getAuditionUrl(lessonId: Long) = requestAsLiveData { com.torverex.book.model.repository.getAuditionUrl(lessonId) }

    fun getUrl(lessonId: Long) = requestAsLiveData { com.torverex.book.model.repository.getUrl(lessonId) }

    /**
     * Courses that go with one book, one page from start.
     */
    fun bookCourseList(bookId: Long, start: Int) = requestAsLiveData {
        // The continuation is typed ResultListBean<CourseBean>, so CourseListCallback's result
        // needs no cast.
        Result.success(suspendCoroutine<ResultListBean<CourseBean>> {
            bookService.bookCourseList(bookId, start).enqueue(CourseListCallback(it))
        })
    }

    /**
     * 发表课程评论
     */
    fun postComment(userName: String, courseId: Long, text: String, stars: Int) = requestAsLiveData {
        val params = hashMapOf<String, Any>(
            "username" to userName,
            "courseId" to courseId,
            "text" to text,
            "stars" to stars
        )
        // The common parameters are added to the same map before it is sent.
        RequestUtils.addCommonParams(params)
        // No callback class checks the result code here. Result.success wraps whatever await
        // returns, and any exception from await leaves the block instead.
        Result.success(bookService.postComment(params).await())
    }

    /**
     * 激活课程: opens the course with a learning card's code.
     */
    fun activateCourse(code: String, courseId: Long) = requestAsLiveData {
        val params = hashMapOf<String, Any>(
            "username" to LoginUtils.getUsername(),
            "courseId" to courseId,
            "code" to code
        )
        RequestUtils.addCommonParams(params)
        // As in postComment, the awaited body is wrapped as it is, with no code check in this
        // method.
        Result.success(bookService.postOpenCard(params).await())
    }
}
