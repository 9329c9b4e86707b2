/*
 * Turns requests from the list screen into repository calls and exposes their results as LiveData.
 * Each of the three inputs feeds a switchMap, so a new query, delete request or category id
 * replaces the previous source. Only the newest result then reaches observers. Paged calls read
 * getOffset at the moment the query is switched.
 */
package com.torverex.book.module.book

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.CategoryBean
import com.torverex.book.bean.request.BookQuery
import com.torverex.book.bean.request.BookshelfRequest
import com.torverex.book.model.repository.BookRepository
import com.torverex.book.model.repository.UserRepository
import com.torverex.book.utils.HiBookUtils

/**
 * 具有分页的列表数据viewModel
 */
class BookListViewModel : BaseListViewModel() {

    private val queryLiveData = MutableLiveData<BookQuery>()
    private val deleteBookLiveData = MutableLiveData<BookshelfRequest>()
    /**
     * Picks the repository call from the query's flags, checked in this order. Anything unmatched
     * falls back to an id search. The value field holds a name, an id as text, or nothing.
     */
    private val bookListLiveData: LiveData<Result<ResultListBean<BookBean>>> =
        Transformations.switchMap(queryLiveData) { query ->
            val keyword = query.value
            if (query.isQueryByName) {
                // A numeric keyword goes in the second argument instead of the first, so "978" and
                // "kotlin" reach the repository in different slots.
                if (HiBookUtils.isNumeric(keyword)) {
                    BookRepository.searchBookListByKeyword(null, keyword, getOffset())
                } else {
                    BookRepository.searchBookListByKeyword(keyword, null, getOffset())
                }
            } else if (query.isQueryById) {
                BookRepository.searchBookListById(keyword, getOffset())
            } else if (query.isHot) {
                // Hot and recommend use the same call with the 1 in opposite positions and a page
                // size of 20.
                BookRepository.homeBookList(1, null, getOffset(), 20)
            } else if (query.isRecommend) {
                BookRepository.homeBookList(null, 1, getOffset(), 20)
            } else if (query.isNine) {
                BookRepository.searchBookList(1, getOffset())
            } else if (query.isToefl) {
                BookRepository.searchBookList(2, getOffset())
            } else if (query.isRelate) {
                // Relate here, and recommended ebooks below, parse the value as a Long and pass no
                // offset. toLong throws if the value is not a number.
                BookRepository.bookList(query.value.toLong())
            } else if (query.isBookShelf) {
                BookRepository.getBookshelfBook(getOffset())
            } else if (query.isRecommendEbook) {
                BookRepository.getRecommendEBook(keyword.toLong())
            } else {
                BookRepository.searchBookListById(keyword, getOffset())
            }
        }
    private val deleteResultLiveData: LiveData<Result<ResultBean<Any>>> =
        Transformations.switchMap(deleteBookLiveData) { request ->
            UserRepository.removeBookshelf(request.id, request.type)
        }
    private val categoryIdLiveData = MutableLiveData<Long>()
    private val categoryListLiveData: LiveData<Result<ResultListBean<CategoryBean>>> =
        Transformations.switchMap(categoryIdLiveData) {
            BookRepository.bookCategory(it)
        }

    val bookListResult = bookListLiveData
    val deleteResult = deleteResultLiveData
    val categoryListResult = categoryListLiveData

    fun submitQuery(query: BookQuery) {
        queryLiveData.value = query
    }

    /**
     * Every delete from this screen is sent with the type "book".
     */
    fun deleteBook(id: Long) {
        deleteBookLiveData.value = BookshelfRequest(id, "book")
    }

    /**
     * Unlike the setValue used above, postValue may be called off the main thread, and the value
     * is delivered later on the main thread.
     */
    fun loadCategoryBooks(id: Long) {
        categoryIdLiveData.postValue(id)
    }
}
