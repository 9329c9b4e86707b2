package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CatalogResultBean
import com.torverex.book.bean.CategoryBean
import com.torverex.book.bean.CommendBean
import com.torverex.book.bean.CommentDetailBean
import com.torverex.book.utils.LoginUtils
import kotlin.coroutines.suspendCoroutine

/**
 * Each call suspends until its callback resumes. Errors surface as a thrown CustomException, so
 * the returned Result is always a success.
 */
object CourseRepository {


    /**
     * 评论详情
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun commentDetail(id: Long): Result<ResultBean<CommentDetailBean>> {
        // suspendCoroutine is not cancellable. Cancelling the caller leaves the enqueued call
        // running, and the coroutine waits for the callback.
        val body = suspendCoroutine<Any?> { continuation ->
            bookService.commentDetail(
                id
            ).enqueue(CommentDetailCallback(continuation))
        }
        // Only the raw class is checked at runtime. The generic argument is unchecked, hence the
        // suppression.
        return Result.success(body as ResultBean<CommentDetailBean>)
    }


    /**
     * 评论列表列表
     * @param id 系统课id
     * @param start 开始
     * @param count 一次请求量
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun commentList(id: Long, start: Int, count: Int): Result<ResultListBean<CommendBean>> {
        // The user id is read each time a request is built.
        val body = suspendCoroutine<Any?> { continuation ->
            val map: HashMap<String, Any> = hashMapOf(
                "courseId" to id,
                "userId" to LoginUtils.getUserId(),
                "start" to start,
                "count" to count
            )
            bookService.commentList(
                map
            ).enqueue(CommentListCallback(continuation))
        }
        return Result.success(body as ResultListBean<CommendBean>)
    }


    /**
     * 课程目录
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun courseCatalog(courseId:Long): Result<ResultListBean<CatalogResultBean>> {
        val body = suspendCoroutine<Any?> { continuation ->
            bookService.courseCatalog(
                courseId = courseId
            ).enqueue(CourseCatalogCallback(continuation))
        }
        return Result.success(body as ResultListBean<CatalogResultBean>)
    }

    /**
     * 获取系统课分类
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun courseCategory(): Result<ResultListBean<CategoryBean>> {
        val body = suspendCoroutine<Any?> { continuation ->
            courseService.courseCategory(
                type = "bookCourse"
            ).enqueue(CourseCategoryCallback(continuation))
        }
        return Result.success(body as ResultListBean<CategoryBean>)
    }




}
