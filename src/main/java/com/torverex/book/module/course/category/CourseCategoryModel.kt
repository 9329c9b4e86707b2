/*
 * Holds the category list for CourseCategoryActivity, reloaded whenever a refresh value arrives.
 */
package com.torverex.book.module.course.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CategoryBean
import com.torverex.book.model.repository.CourseRepository

/**
 *    desc   : 课程大分类 Model
 */
class CourseCategoryModel : BaseViewModel() {

    /**
     * Each value in mRefreshLiveData starts a new courseCategory() request. switchMap forwards
     * only the latest request's result.
     */
    val courseCategoryData: LiveData<Result<ResultListBean<CategoryBean>>> =
        Transformations.switchMap(mRefreshLiveData) {
            CourseRepository.courseCategory()
        }

}
