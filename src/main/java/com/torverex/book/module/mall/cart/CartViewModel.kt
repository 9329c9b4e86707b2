/*
 * Exposes the cart list, cart updates and cart deletions as LiveData. Each one is driven by a
 * trigger LiveData through switchMap into a BookRepository call. Callers post a value with the
 * request methods and observe the matching result. Each new trigger replaces the previous
 * repository source, so only the latest result is delivered.
 */
package com.torverex.book.module.mall.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CartBean
import com.torverex.book.bean.request.CartRequest
import com.torverex.book.model.repository.BookRepository

import kotlin.Result

class CartViewModel : BaseListViewModel() {

    /**
     * Private, so updates only go through requestUpdateCart, which starts loading first.
     */
    private val updateCartLiveData = MutableLiveData<CartRequest>()

    val deleteCartLiveData = MutableLiveData<String>()

    /**
     * Refetches the whole list each time mRefreshLiveData emits; the emitted value itself is
     * ignored.
     */
    val cartListLiveData: LiveData<Result<ResultListBean<CartBean>>> =
        Transformations.switchMap(mRefreshLiveData) { fetchCartList() }

    val updateCartResult: LiveData<Result<ResultBean<Any>>> =
        Transformations.switchMap(updateCartLiveData) { updateCartItem(it) }

    val deleteCartResult: LiveData<Result<ResultBean<Any>>> =
        Transformations.switchMap(deleteCartLiveData) { deleteCartById(it) }

    companion object {
        private fun fetchCartList() = BookRepository.cartList()

        private fun deleteCartById(id: String) = BookRepository.deleteCart(id)

        private fun updateCartItem(request: CartRequest) =
            BookRepository.updateCart(request.bookId, request.quantity)
    }

    fun requestDeleteCart(id: String) {
        deleteCartLiveData.postValue(id)
    }

    /**
     * postValue delivers on the main thread, and two posts made before delivery collapse into the
     * last one.
     */
    fun requestUpdateCart(cart: CartRequest) {
        startLoading()
        updateCartLiveData.postValue(cart)
    }
}
