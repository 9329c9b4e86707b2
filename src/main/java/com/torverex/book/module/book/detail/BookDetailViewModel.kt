/*
 * Each request is a MutableLiveData trigger that switchMap turns into a repository LiveData,
 * exposed as the matching result field for the screen to observe. A new trigger value replaces the
 * previous source, so an earlier request's result is no longer forwarded. A request runs only
 * while its result field has an active observer.
 */
package com.torverex.book.module.book.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.request.BookshelfRequest
import com.torverex.book.model.repository.BookRepository
import com.torverex.book.model.repository.UserRepository

import kotlin.Result

class BookDetailViewModel : BaseViewModel() {

    val idLiveData = MutableLiveData<Long>()

    val isbnLiveData = MutableLiveData<String>()

    val bookDetailResult: LiveData<Result<ResultBean<BookBean>>> = Transformations.switchMap(idLiveData) {
        BookRepository.bookDetail(it)
    }

    val isbnBookListResult: LiveData<Result<ResultListBean<BookBean>>> = Transformations.switchMap(isbnLiveData) {
        // The ISBN goes in the second argument, with an empty first argument and 0 as the third.
        BookRepository.searchBookListByKeyword("", it, 0)
    }

    val addBookshelfLiveData = MutableLiveData<BookshelfRequest>()

    val addBookshelfResult: LiveData<Result<ResultBean<Boolean>>> = Transformations.switchMap(addBookshelfLiveData) {
        // Both bookshelf requests take the id and type from BookshelfRequest, and the public
        // methods always set the type to "book".
        UserRepository.addBookshelf(it.id, it.type)
    }

    val removeBookshelfLiveData = MutableLiveData<BookshelfRequest>()

    val removeBookshelfResult: LiveData<Result<ResultBean<Any>>> = Transformations.switchMap(removeBookshelfLiveData) {
        UserRepository.removeBookshelf(it.id, it.type)
    }

    val bookLiveData = MutableLiveData<Long>()

    val bookListResult: LiveData<Result<ResultListBean<BookBean>>> = Transformations.switchMap(bookLiveData) {
        BookRepository.bookList(it)
    }

    val addCartLiveData = MutableLiveData<Long>()

    val addCartResult: LiveData<Result<ResultBean<Int>>> = Transformations.switchMap(addCartLiveData) {
        BookRepository.addCart(it)
    }

    val cartCountLiveData = MutableLiveData<Boolean>()

    /**
     * The Boolean value is ignored, and posting it again still dispatches, so each
     * refreshCartCount call fetches the count again.
     */
    val cartCountResult: LiveData<Result<ResultBean<Int>>> = Transformations.switchMap(cartCountLiveData) {
        BookRepository.cartCount()
    }

    /**
     * 加入书架
     */
    fun addToBookshelf(resourceId: Long) {
        // postValue lets these methods run on any thread, but if several posts arrive before the
        // main thread handles them, only the last one is delivered.
        addBookshelfLiveData.postValue(BookshelfRequest(resourceId, "book"))
    }

    /**
     * 加入购物车
     */
    fun addToCart(resourceId: Long) {
        addCartLiveData.postValue(resourceId)
    }

    /**
     * @param id 详情id
     */
    fun loadBookDetail(id: Long) {
        idLiveData.postValue(id)
    }

    /**
     * 按isbn搜索书籍
     */
    fun searchByIsbn(isBn: String) {
        isbnLiveData.postValue(isBn)
    }

    /**
     * 刷新购物车数量
     */
    fun refreshCartCount() {
        cartCountLiveData.postValue(true)
    }

    fun loadBookList(type: Long) {
        bookLiveData.postValue(type)
    }

    /**
     * 从书架删除
     */
    fun removeFromBookshelf(resourceId: Long) {
        removeBookshelfLiveData.postValue(BookshelfRequest(resourceId, "book"))
    }
}
