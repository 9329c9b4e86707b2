/*
 * Turns a course id into the course catalog request and exposes its result as LiveData. Each id
 * set on courseIdLivedata makes switchMap observe a new repository LiveData and drop the previous
 * one.
 */
package com.torverex.book.module.course.catalog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CatalogResultBean
import com.torverex.book.model.repository.CourseRepository
import kotlin.Result

/**
 * 课程目录 数据加载
 */
class CatalogViewModel : BaseViewModel() {

    private val courseIdLivedata = MutableLiveData<Long>()

    private val catalogLiveData = Transformations.switchMap(courseIdLivedata) {
        CourseRepository.courseCatalog(it)
    }

    fun getCatalogResult(): LiveData<Result<ResultListBean<CatalogResultBean>>> {
        return catalogLiveData
    }

    /**
     * 设置课程Id
     */
    fun setCourseId(courseId: Long?) {
        if (courseId != null) {
            // A null id is ignored, so the current catalog stays. Setting the same id again still
            // starts a new request.
            courseIdLivedata.value = courseId
        }
    }
}
