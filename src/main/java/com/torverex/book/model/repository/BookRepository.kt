/*
 * Wraps the book, audio, PDF, category, bookshelf, search and cart HTTP calls as LiveData, sending
 * every request through one shared Retrofit BookApi service. Each public method passes a
 * suspending block to requestAsLiveData. Most blocks turn Retrofit's callback-based enqueue into a
 * coroutine with suspendCoroutine, then wrap the body in Result.success. The nested callback
 * classes and the inline anonymous callbacks follow one contract: a null body, a transport failure
 * or a code other than "0" resumes the coroutine with a CustomException, and any other body
 * resumes it normally. The remaining methods only forward their arguments to request functions
 * defined outside this object.
 */
package com.torverex.book.model.repository

import androidx.lifecycle.LiveData
import app.api.BookApi
import app.server.ApiServiceCreator
import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.AudioGroupBean
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.BookPdfBean
import com.torverex.book.bean.CartBean
import com.torverex.book.http.requestAsLiveData
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * A singleton, so every caller shares the one service instance below. It holds no per-request
 * state, and all request data lives in the local maps and continuations of each method.
 */
object BookRepository {

    /**
     * Created once, when the object is first initialized. Each service method builds a new Call,
     * so concurrent requests never share a Call; only this proxy is shared.
     */
    val service: BookApi = ApiServiceCreator.createService(BookApi::class.java)


    /**
     * Nothing is sent until the returned LiveData is observed. Errors are thrown from the block
     * rather than returned as Result.failure; requestAsLiveData turns them into its result.
     */
    fun bookList(bookId: Long) = requestAsLiveData {
        // Suspends until BookListCallback resumes it. A failure resumes with an exception that is
        // thrown from this line, so the next line runs only for a body that was accepted.
        val bean = suspendCoroutine<ResultListBean<BookBean>> {
            // enqueue returns at once and Retrofit calls the callback later. The continuation is
            // the only link back to this coroutine.
            service.recommendBooks(bookId).enqueue(BookListCallback(it))
        }
        Result.success(bean)
    }

    /**
     * start is passed through unchanged to bookPdfList. Each request fetches one page from that
     * offset.
     */
    fun bookPdfList(id: Long, start: Int) = requestAsLiveData {
        val bean = suspendCoroutine<ResultListBean<BookPdfBean>> {
            // id and start go to bookPdfList positionally; swapping them would compile because
            // both are numeric, but it would query the wrong book or page.
            service.bookPdfList(id, start).enqueue(BookPdfListCallback(it))
        }
        Result.success(bean)
    }

    fun cartCount() = requestAsLiveData {
        val bean = suspendCoroutine<ResultBean<Int>> {
            // The user id is read when the request runs, so it reflects the login state at that
            // moment.
            val userId: String = LoginUtils.getUserId().toString()
            service.getCartCount(userId).enqueue(CartCountCallback(it))
        }
        Result.success(bean)
    }

    fun cartList() = requestAsLiveData {
        val bean = suspendCoroutine<ResultListBean<CartBean>> {
            // Converted with toString() because getCartList takes a String map value here. addCart
            // and updateCart put the raw getUserId() value instead.
            val userId: String = LoginUtils.getUserId().toString()
            val param = hashMapOf<String, Any>(
                "user_id" to userId
            )
            // The return value is ignored, so common fields can reach the request only through
            // changes made to param itself. This call must therefore come before getCartList
            // receives the map.
            RequestUtils.addCommonParams(param)
            service.getCartList(param).enqueue(CartListCallback(it))
        }
        Result.success(bean)
    }


    /**
     * Fully qualified because an unqualified bookDetail(id) inside this object resolves to this
     * member. That would recurse into a new LiveData instead of calling the package-level request
     * function.
     */
    fun bookDetail(id: Long) = requestAsLiveData { com.torverex.book.model.repository.bookDetail(id) }

    /**
     * The same qualification keeps both bookCategory overloads from resolving to themselves.
     */
    fun bookCategory() = requestAsLiveData { com.torverex.book.model.repository.bookCategory() }

    /**
     * The id is the parent category, whose sub-categories are loaded.
     */
    fun bookCategory(id: Long) = requestAsLiveData { com.torverex.book.model.repository.bookCategory(id) }

    /**
     * 获取有声图书组列表
     */
    fun bookAudioGroup(id: Long) = requestAsLiveData {
        // Uses an inline callback with the same contract as the nested callback classes. The
        // result is wrapped directly in Result.success once the continuation resumes.
        Result.success(suspendCoroutine<ResultListBean<AudioGroupBean>> { continuation ->
            service.getAudioGroupsByBook(id)
                .enqueue(object : Callback<ResultListBean<AudioGroupBean>> {
                    override fun onFailure(call: Call<ResultListBean<AudioGroupBean>>, t: Throwable) {
                        t.printStackTrace()
                        // Only HttpException and UnknownHostException get the network message. For
                        // example, a SocketTimeoutException is neither, so it takes the generic
                        // request-error text.
                        val tips = if (t is HttpException || t is UnknownHostException) {
                            "网络未连接，请检查网络设置"
                        } else {
                            "接口请求错误"
                        }
                        // Code "-2" marks a transport failure, as distinct from "-3" for a missing
                        // body. The third argument is true here.
                        continuation.resumeWithException(
                            CustomException("-2", tips, true),
                        )
                    }

                    override fun onResponse(
                        call: Call<ResultListBean<AudioGroupBean>>,
                        response: Response<ResultListBean<AudioGroupBean>>,
                    ) {
                        // Retrofit also calls onResponse for non-2xx statuses, with a null body().
                        // A 404 therefore lands in the "-3" branch below, not in onFailure.
                        val data = response.body()
                        if (data == null) {
                            continuation.resumeWithException(
                                CustomException("-3", "接口请求错误"),
                            )
                            // Without this return, execution would fall into the when and resume
                            // the continuation a second time. suspendCoroutine rejects that with
                            // an IllegalStateException.
                            return
                        }
                        // The body is re-typed as Any so the when can test both wrapper types.
                        // ResultBean is tested first, so a body that is an instance of both takes
                        // that branch.
                        when (val bean: Any = data) {
                            is ResultBean<*> -> {
                                // code is compared as a string, so only exactly "0" counts as
                                // success. A code such as "1" becomes CustomException("1", msg)
                                // without the third argument.
                                if (bean.code == "0") {
                                    continuation.resume(data)
                                } else {
                                    continuation.resumeWithException(
                                        CustomException(bean.code, bean.msg),
                                    )
                                }
                            }

                            is ResultListBean<*> -> {
                                if (bean.code == "0") {
                                    continuation.resume(data)
                                } else {
                                    // List responses pass true as the third argument, while the
                                    // ResultBean branch above omits it.
                                    continuation.resumeWithException(
                                        CustomException(bean.code, bean.msg, true),
                                    )
                                }
                            }

                            else -> continuation.resume(data)
                        }
                    }

                })
        })
    }

    /**
     * 获取音频列表
     */
    fun bookAudioPlayList(id: Long): LiveData<Result<ResultListBean<AudioBean>>> = requestAsLiveData {
        // Values are typed Any so that the String username and the Long resourceId share one map.
        // The username is the signed-in user's, and resourceId carries the id.
        val params = hashMapOf<String, Any>()
        params["username"] = LoginUtils.getUsername()
        params["resourceId"] = id
        // Runs before suspending, so the common fields are already in params when getAudioList
        // builds the call.
        RequestUtils.addCommonParams(params)
        Result.success(suspendCoroutine<ResultListBean<AudioBean>> { continuation ->
            service.getAudioList(params)
                .enqueue(object : Callback<ResultListBean<AudioBean>> {
                    // Repeats the bookAudioGroup failure rule: "-2" with the message chosen by
                    // exception type, and true as the third argument.
                    override fun onFailure(call: Call<ResultListBean<AudioBean>>, t: Throwable) {
                        t.printStackTrace()
                        val tips = if (t is HttpException || t is UnknownHostException) {
                            "网络未连接，请检查网络设置"
                        } else {
                            "接口请求错误"
                        }
                        continuation.resumeWithException(
                            CustomException("-2", tips, true),
                        )
                    }

                    override fun onResponse(
                        call: Call<ResultListBean<AudioBean>>,
                        response: Response<ResultListBean<AudioBean>>,
                    ) {
                        // A null body, including any non-2xx response, resumes with "-3" and
                        // returns, so the continuation is resumed exactly once.
                        val data = response.body()
                        if (data == null) {
                            continuation.resumeWithException(
                                CustomException("-3", "接口请求错误"),
                            )
                            return
                        }
                        when (val bean: Any = data) {
                            is ResultBean<*> -> {
                                if (bean.code == "0") {
                                    continuation.resume(data)
                                } else {
                                    continuation.resumeWithException(
                                        CustomException(bean.code, bean.msg),
                                    )
                                }
                            }

                            is ResultListBean<*> -> {
                                // Success requires code "0". Any other code is rethrown inside the
                                // requestAsLiveData block through this continuation.
                                if (bean.code == "0") {
                                    continuation.resume(data)
                                } else {
                                    continuation.resumeWithException(
                                        CustomException(bean.code, bean.msg, true),
                                    )
                                }
                            }

                            else -> continuation.resume(data)
                        }
                    }

                })
        })
    }

    /**
     * 获取图书架列表
     */
    fun getBookshelfBook(start: Int) = requestAsLiveData { getBookshelfBookRequest(start) }

    /**
     * 获取图书列表分页
     */
    fun homeBookList(isHot: Int?, isRecommend: Int?, page: Int, size: Int) = requestAsLiveData {
        // homeBookListRequest receives isRecommend before isHot, the reverse of this method's
        // parameter order. Both are Int?, so the compiler cannot catch a swap when editing either
        // side.
        homeBookListRequest(isRecommend, isHot, page, size)
    }

    /**
     * Books of one category (upperId), one page from start.
     */
    fun searchBookListById(id: String, start: Int) = requestAsLiveData {
        Result.success(suspendCoroutine<ResultListBean<BookBean>> {
            // Named arguments bind id to upperId and start to start, so the order of parameters in
            // BookApi.bookList does not matter here.
            service.bookList(
                upperId = id,
                start = start
            ).enqueue(SearchBookListFallbackCallback(it))
        })
    }

    /**
     * Search by title or by ISBN; the other one is null and not sent.
     */
    fun searchBookListByKeyword(name: String?, isbn: String?, start: Int) = requestAsLiveData {
        searchBookByNameIsbnRequest(start, name, isbn)
    }

    /**
     * 搜索图书列表
     */
    fun searchBookList(type: Int, start: Int) = requestAsLiveData { searchBookListRequest(type, start) }


    /**
     * 加入购物车
     */
    fun addCart(bookId: Long) = requestAsLiveData {
        // The map is typed Any so the Long book id, the user id and the Int quantity can share it.
        val params = hashMapOf<String, Any>()
        params["book_id"] = bookId
        params["user_id"] = LoginUtils.getUserId()
        // quantity is always 1 here. Changing an existing amount goes through updateCart, which
        // takes the quantity from the caller.
        params["quantity"] = 1
        // Adds the common fields before the call is built, as in the other map-based requests.
        RequestUtils.addCommonParams(params)
        Result.success(suspendCoroutine<ResultBean<Int>> { continuation ->
            service.addToCart(params).enqueue(object : Callback<ResultBean<Int>> {
                override fun onFailure(call: Call<ResultBean<Int>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    // Unlike the audio methods, a transport failure here passes false as the third
                    // argument.
                    continuation.resumeWithException(
                        CustomException("-2", tips, false)
                    )
                }

                override fun onResponse(
                    call: Call<ResultBean<Int>>,
                    response: Response<ResultBean<Int>>,
                ) {
                    val data = response.body()
                    // A missing body, including a non-2xx response, resumes with "-3", and the
                    // return stops a second resume.
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
                            // data is resumed as the declared ResultBean<Int> only when code is
                            // exactly "0".
                            if (bean.code == "0") {
                                continuation.resume(data)
                            } else {
                                continuation.resumeWithException(
                                    CustomException(bean.code, bean.msg)
                                )
                            }
                        }

                        is ResultListBean<*> -> {
                            if (bean.code == "0") {
                                continuation.resume(data)
                            } else {
                                continuation.resumeWithException(
                                    CustomException(bean.code, bean.msg, true)
                                )
                            }
                        }

                        else -> continuation.resume(data)
                    }
                }

            })
        })
    }

    /**
     * 更新购物车数量
     */
    fun updateCart(bookId: Long, quantity: Int) = requestAsLiveData {
        // Built with hashMapOf pairs instead of indexed puts; the values are still typed Any.
        val params = hashMapOf<String, Any>(
            "book_id" to bookId,
            "user_id" to LoginUtils.getUserId(),
            "quantity" to quantity
        )
        RequestUtils.addCommonParams(params)
        // Suspends until UpdateCartCallback resumes; a non-"0" code, null body or transport
        // failure is thrown here, so the block never returns a failed Result.
        val bean = suspendCoroutine<ResultBean<Any>> {
            // UpdateCartCallback receives the continuation and must resume it exactly once for
            // suspendCoroutine to finish.
            service.updateCartQuantity(params).enqueue(UpdateCartCallback(it))
        }
        Result.success(bean)
    }

    /**
     * 删除购物车
     */
    fun deleteCart(cartId: String) = requestAsLiveData { deleteCartRequest(cartId) }

    /**
     * 获取书籍推荐
     */
    fun getRecommendEBook(id: Long) = requestAsLiveData { getRecommendEBookRequest(id) }


    /**
     * Bridges a getCartList callback into its continuation: a null body becomes "-3", a non-"0"
     * code becomes a CustomException with the server's code and msg, and a transport failure
     * becomes "-2".
     */
    class CartListCallback(private val continuation: Continuation<ResultListBean<CartBean>>) :
        Callback<ResultListBean<CartBean>> {
        override fun onResponse(
            call: Call<ResultListBean<CartBean>>,
            response: Response<ResultListBean<CartBean>>
        ) {
            // Typed Any? so the when below can test the body against ResultBean as well as
            // ResultListBean.
            val body: Any? = response.body()
            if (body == null) {
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                // This return keeps the continuation from being resumed again by the when below.
                return
            }
            when (body) {
                is ResultBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<CartBean>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg
                            )
                        )
                    }
                }
                is ResultListBean<*> -> {
                    // For a list body, code "0" resumes with the body. Any other code becomes
                    // CustomException(code, msg, true).
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<CartBean>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg,
                                true
                            )
                        )
                    }
                }
                else -> {
                    // A body that is neither wrapper type is passed through without checking any
                    // code.
                    @Suppress("UNCHECKED_CAST")
                    continuation.resume(body as ResultListBean<CartBean>)
                }
            }
        }

        override fun onFailure(call: Call<ResultListBean<CartBean>>, error: Throwable) {
            error.printStackTrace()
            val msg =
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
            // The flag compares ResultListBean's class name with itself, so it is always true.
            continuation.resumeWithException(
                CustomException(
                    "-2",
                    msg,
                    ResultListBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }
    }

    /**
     * Same contract as CartListCallback, but typed for the Int count returned by getCartCount.
     */
    class CartCountCallback(private val continuation: Continuation<ResultBean<Int>>) :
        Callback<ResultBean<Int>> {
        override fun onResponse(call: Call<ResultBean<Int>>, response: Response<ResultBean<Int>>) {
            val body: Any? = response.body()
            if (body == null) {
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                return
            }
            when (body) {
                is ResultBean<*> -> {
                    // A count is accepted only when code is exactly "0". The resumed value carries
                    // the count inside the ResultBean.
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultBean<Int>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg
                            )
                        )
                    }
                }
                is ResultListBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultBean<Int>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg,
                                true
                            )
                        )
                    }
                }
                else -> {
                    @Suppress("UNCHECKED_CAST")
                    continuation.resume(body as ResultBean<Int>)
                }
            }
        }

        override fun onFailure(call: Call<ResultBean<Int>>, error: Throwable) {
            error.printStackTrace()
            val msg =
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
            // ResultBean and ResultListBean are different classes with different names, so this
            // flag is always false, unlike the list callbacks.
            continuation.resumeWithException(
                CustomException(
                    "-2",
                    msg,
                    ResultBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }
    }

    /**
     * Same contract as CartListCallback, typed for the recommended-book list that bookList awaits.
     */
    class BookListCallback(private val continuation: Continuation<ResultListBean<BookBean>>) :
        Callback<ResultListBean<BookBean>> {
        override fun onResponse(
            call: Call<ResultListBean<BookBean>>,
            response: Response<ResultListBean<BookBean>>
        ) {
            val body: Any? = response.body()
            if (body == null) {
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                return
            }
            when (body) {
                is ResultBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<BookBean>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg
                            )
                        )
                    }
                }
                is ResultListBean<*> -> {
                    // Code "0" resumes bookList's suspendCoroutine, and any other code is thrown
                    // there as a CustomException with true as the third argument.
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<BookBean>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg,
                                true
                            )
                        )
                    }
                }
                else -> {
                    @Suppress("UNCHECKED_CAST")
                    continuation.resume(body as ResultListBean<BookBean>)
                }
            }
        }

        override fun onFailure(call: Call<ResultListBean<BookBean>>, error: Throwable) {
            error.printStackTrace()
            val msg =
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
            // Compares the name of ResultListBean with itself, so the flag is always true.
            continuation.resumeWithException(
                CustomException(
                    "-2",
                    msg,
                    ResultListBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }
    }

    /**
     * Same contract again, typed for the PDF page list that bookPdfList awaits.
     */
    class BookPdfListCallback(private val continuation: Continuation<ResultListBean<BookPdfBean>>) :
        Callback<ResultListBean<BookPdfBean>> {
        override fun onResponse(
            call: Call<ResultListBean<BookPdfBean>>,
            response: Response<ResultListBean<BookPdfBean>>
        ) {
            val body: Any? = response.body()
            if (body == null) {
                // A missing body, including a non-2xx response, fails the page request with "-3"
                // before any code is checked.
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                return
            }
            when (body) {
                is ResultBean<*> -> {
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<BookPdfBean>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg
                            )
                        )
                    }
                }
                is ResultListBean<*> -> {
                    // Only code "0" hands the page to bookPdfList; any other code becomes
                    // CustomException(code, msg, true).
                    if (body.code == "0") {
                        @Suppress("UNCHECKED_CAST")
                        continuation.resume(body as ResultListBean<BookPdfBean>)
                    } else {
                        continuation.resumeWithException(
                            CustomException(
                                body.code,
                                body.msg,
                                true
                            )
                        )
                    }
                }
                else -> {
                    @Suppress("UNCHECKED_CAST")
                    continuation.resume(body as ResultListBean<BookPdfBean>)
                }
            }
        }

        override fun onFailure(call: Call<ResultListBean<BookPdfBean>>, error: Throwable) {
            error.printStackTrace()
            val msg =
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
            // Always true, because both sides name the same class.
            continuation.resumeWithException(
                CustomException(
                    "-2",
                    msg,
                    ResultListBean::class.java.name == ResultListBean::class.java.name
                )
            )
        }
    }

}
