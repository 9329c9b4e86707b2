/*
 * Turns request calls into LiveData results. Each request method writes a value into a trigger
 * LiveData, and switchMap swaps in the repository LiveData for that value. Observers see only the
 * result of the latest request.
 */
package com.torverex.book.module.book.ebook

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.book.bean.request.BookshelfRequest
import com.torverex.book.model.repository.BookRepository
import com.torverex.book.model.repository.UserRepository

class EBookDetailViewModel : BaseListViewModel() {

    val idLiveData = MutableLiveData<Long>()
    val addBookshelfLiveData = MutableLiveData<BookshelfRequest>()
    val pdfLiveData = MutableLiveData<Long>()

    val bookDetail = Transformations.switchMap(idLiveData) { id ->
        BookRepository.bookDetail(id)
    }

    val addBookshelfResult = Transformations.switchMap(addBookshelfLiveData) {
        UserRepository.addBookshelf(it.id, it.type)
    }

    /**
     * getOffset() is read each time an id is posted, so the page offset comes from the list state
     * at that moment.
     */
    val pdfList = Transformations.switchMap(pdfLiveData) { id ->
        BookRepository.bookPdfList(id, getOffset())
    }


    fun addToBookshelf(id: Long) {
        // Uses setValue, so it must run on the main thread; the shelf type is always book.
        addBookshelfLiveData.value = BookshelfRequest(id, "book")
    }

    fun requestBookDetail(bookId: Long) {
        idLiveData.value = bookId
    }


    fun requestPdfList(bookId: Long) {
        // postValue can be called from any thread. Values posted before the main thread handles
        // them collapse to the last one.
        pdfLiveData.postValue(bookId)
    }
}
