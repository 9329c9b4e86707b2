package com.torverex.book.module.book.pdf

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BookPdfBean
import com.torverex.book.model.repository.BookRepository

/**
 * @descItem: 课本关联的pdf的viewModel
 */
class BookPdfListViewModel : BaseListViewModel() {

    private val boolIdLiveData = MutableLiveData<Long>()

    /**
     * Each new id calls the repository again. The start offset is read from getOffset() at that
     * moment.
     */
    val resultLiveData: LiveData<Result<ResultListBean<BookPdfBean>>> = Transformations.switchMap(boolIdLiveData) {
        BookRepository.bookPdfList(it, getOffset())
    }

    /**
     * setValue must run on the main thread.
     */
    fun setBookId(id: Long) {
        boolIdLiveData.setValue(id)
    }
}
