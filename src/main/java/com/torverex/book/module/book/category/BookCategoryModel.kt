/*
 * Holds the category state for the category screen: the first-level list from BookRepository, the
 * current parent id, and the selected id that the book list follows. Each new parent id goes
 * through switchMap, which moves subCategories over to a fresh repository query for that parent.
 */
package com.torverex.book.module.book.category

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CategoryBean
import com.torverex.book.model.repository.BookRepository

//图书分类的ViewModel
class BookCategoryModel : BaseViewModel(){

    val selectedCategoryId = MutableLiveData<Long>()
    //一级分类id
    private val parentCategoryId = MutableLiveData<Long>()

    val bookCategories = BookRepository.bookCategory()
    val subCategories = Transformations.switchMap(parentCategoryId, CategoryByIdFunction)
    fun setParentCategoryId(parentCategoryId: Long){
        this.parentCategoryId.value = parentCategoryId
    }
    /**
     * Null input is ignored. -1 means to go back to the parent, so it copies the current parent
     * id, which is still null if setParentCategoryId was never called.
     */
    fun selectCategory(categoryId: Long?){
        categoryId?:return
        if (categoryId == -1L)
            selectedCategoryId.value = parentCategoryId.value
        else
            selectedCategoryId.value = categoryId

    }

    private object CategoryByIdFunction:Function<Long,LiveData<Result<ResultListBean<CategoryBean>>>>{
        override fun apply(input: Long): LiveData<Result<ResultListBean<CategoryBean>>> {
            return BookRepository.bookCategory(input)

        }

    }


}
