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
import com.torverex.book.bean.CategoryBean
import com.torverex.book.http.requestAsLiveData
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.Result
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object BookRepository {

    /**
     * The service is created once, when BookRepository is first accessed, and every request below
     * shares it.
     */
    private val service = ApiServiceCreator.createService(BookApi::class.java)

    /**
     * 获取图书列表
     */
    fun bookList(id: Long) = requestAsLiveData {
        // A failure never reaches Result.success. resumeWithException makes suspendCoroutine throw
        // inside this block, so how errors reach the observer depends on how requestAsLiveData
        // handles a thrown exception.
        Result.success(suspendCoroutine<ResultListBean<BookBean>> { continuation ->
            service.getBookList(id).enqueue(object : Callback<ResultListBean<BookBean>> {
                // Retrofit calls exactly one of onFailure or onResponse per enqueued call, and
                // that is what keeps each branch below to a single resume.
                override fun onFailure(call: Call<ResultListBean<BookBean>>, t: Throwable) {
                    // The throwable is not passed into the CustomException, so this print is the
                    // only place its stack trace appears.
                    t.printStackTrace()
                    // HttpException and UnknownHostException (a failed name lookup, the usual
                    // symptom of no connection) get the "network not connected, check network
                    // settings" text. Every other throwable, such as a timeout or a body the
                    // converter could not parse, gets the generic "API request error" text.
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    // "-2" marks a transport failure and "-3" an empty body; both are raised
                    // locally. Server codes pass through unchanged in the branches below.
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<BookBean>>,
                    response: Response<ResultListBean<BookBean>>,
                ) {
                    // Retrofit returns a null body for every non-2xx status and for 204/205
                    // replies. A server error such as HTTP 500 therefore ends up here as "-3", not
                    // in onFailure as "-2".
                    val data = response.body()
                    // The early return keeps this continuation to exactly one resume.
                    // suspendCoroutine throws IllegalStateException if it is resumed a second
                    // time.
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    // The body is widened to Any so that both is-checks compile whatever the
                    // declared body type is. The first matching branch wins, so if one bean class
                    // extends the other, the ResultBean branch takes it. The else branch resumes
                    // without checking any code.
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
                            // Only the exact string "0" counts as success. Any other code value
                            // becomes a CustomException that carries the server's own code and
                            // message.
                            if (bean.code == "0") {
                                // Resumes with data, not bean, so the value keeps the
                                // ResultListBean<BookBean> type declared on suspendCoroutine.
                                continuation.resume(data)
                            } else {
                                continuation.resumeWithException(
                                    CustomException(bean.code, bean.msg)
                                )
                            }
                        }

                        is ResultListBean<*> -> {
                            // In the list branch a rejected code passes true as the third
                            // CustomException argument. The ResultBean branch above omits it, and
                            // the "-3" case omits it too.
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
     * 获取图书PDF列表
     */
    fun bookPdfList(id: Long, type: Int) = requestAsLiveData {
        // type is forwarded unchanged alongside the book id. Failures follow the same code scheme
        // as bookList.
        Result.success(suspendCoroutine<ResultListBean<BookPdfBean>> { continuation ->
            service.getBookPdfList(id, type).enqueue(object : Callback<ResultListBean<BookPdfBean>> {
                override fun onFailure(call: Call<ResultListBean<BookPdfBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<BookPdfBean>>,
                    response: Response<ResultListBean<BookPdfBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * Fetches one book. On success the observer gets the whole ResultBean, whose payload is the
     * BookBean.
     */
    fun bookDetail(id: Long) = requestAsLiveData {
        Result.success(suspendCoroutine<ResultBean<BookBean>> { continuation ->
            service.getBookDetail(id).enqueue(object : Callback<ResultBean<BookBean>> {
                override fun onFailure(call: Call<ResultBean<BookBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    // Single-value requests such as this detail call pass false as the third
                    // CustomException argument on transport failure, where the list requests pass
                    // true. Keep this pattern when adding a request of either kind.
                    continuation.resumeWithException(
                        CustomException("-2", tips, false)
                    )
                }

                override fun onResponse(
                    call: Call<ResultBean<BookBean>>,
                    response: Response<ResultBean<BookBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * Overloaded with bookCategory(id) below. Both deliver ResultListBean<CategoryBean>, so
     * callers can handle the two results the same way.
     */
    fun bookCategory() = requestAsLiveData {
        Result.success(suspendCoroutine<ResultListBean<CategoryBean>> { continuation ->
            service.getBookCategory().enqueue(object : Callback<ResultListBean<CategoryBean>> {
                override fun onFailure(call: Call<ResultListBean<CategoryBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<CategoryBean>>,
                    response: Response<ResultListBean<CategoryBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * The id is forwarded unchanged to the service's own overload of getBookCategory.
     */
    fun bookCategory(id: Long) = requestAsLiveData {
        Result.success(suspendCoroutine<ResultListBean<CategoryBean>> { continuation ->
            service.getBookCategory(id).enqueue(object : Callback<ResultListBean<CategoryBean>> {
                override fun onFailure(call: Call<ResultListBean<CategoryBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<CategoryBean>>,
                    response: Response<ResultListBean<CategoryBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * 获取有声图书组列表
     */
    fun bookAudioGroup(id: Long) = requestAsLiveData {
        // Audio groups for one book. Transport failures pass true as the third argument, as the
        // other list requests do.
        Result.success(suspendCoroutine<ResultListBean<AudioGroupBean>> { continuation ->
            service.getAudioGroupsByBook(id)
                .enqueue(object : Callback<ResultListBean<AudioGroupBean>> {
                    override fun onFailure(call: Call<ResultListBean<AudioGroupBean>>, t: Throwable) {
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
                        call: Call<ResultListBean<AudioGroupBean>>,
                        response: Response<ResultListBean<AudioGroupBean>>,
                    ) {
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
     * 获取音频列表
     */
    fun bookAudioPlayList(id: Long): LiveData<Result<ResultListBean<AudioBean>>> = requestAsLiveData {
        // Values are typed Any so that the String username and the Long resourceId share one map.
        // The username is a constant here, and resourceId carries the id.
        val params = hashMapOf<String, Any>()
        params["username"] = "13800000000"
        params["resourceId"] = id
        // Same order as in addCart: the request keys go in first, then the common params, and the
        // resulting map is sent.
        RequestUtils.addCommonParams(params)
        Result.success(suspendCoroutine<ResultListBean<AudioBean>> { continuation ->
            service.getAudioList(params)
                .enqueue(object : Callback<ResultListBean<AudioBean>> {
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
    fun getBookshelfBook(shelfType: Int) = requestAsLiveData {
        // shelfType is forwarded unchanged; which shelf each value selects is decided by the
        // service.
        Result.success(suspendCoroutine<ResultListBean<BookBean>> { continuation ->
            service.getBookshelfBook(shelfType).enqueue(object : Callback<ResultListBean<BookBean>> {
                override fun onFailure(call: Call<ResultListBean<BookBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<BookBean>>,
                    response: Response<ResultListBean<BookBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * 获取图书列表分页
     */
    fun homeBookList(id: Int?, second: Int?, page: Int, size: Int) = requestAsLiveData {
        // getHomeBookList takes second before id, the reverse of this function's parameter order.
        // Both nullable values are handed over as they are, and page and size are not
        // range-checked here.
        Result.success(suspendCoroutine<ResultListBean<BookBean>> { continuation ->
            service.getHomeBookList(second, id, page, size).enqueue(object : Callback<ResultListBean<BookBean>> {
                override fun onFailure(call: Call<ResultListBean<BookBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<BookBean>>,
                    response: Response<ResultListBean<BookBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * The three searchBookList overloads differ only by parameter types: (String, Int) goes to
     * searchBookListById, (String, String, Int) to searchBookListByKeyword, and (Int, Int) to
     * searchBookList. Changing a parameter type can silently move a call site to a different
     * overload.
     */
    fun searchBookList(id: String, page: Int,) = requestAsLiveData {
        Result.success(suspendCoroutine<ResultListBean<BookBean>> { continuation ->
            service.searchBookListById(id, page).enqueue(object : Callback<ResultListBean<BookBean>> {
                override fun onFailure(call: Call<ResultListBean<BookBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<BookBean>>,
                    response: Response<ResultListBean<BookBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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

    fun searchBookList(keyword: String,type:String, page: Int) = requestAsLiveData {
        // The service method takes page first, ahead of keyword and type, unlike this function's
        // parameter order.
        Result.success(suspendCoroutine<ResultListBean<BookBean>> { continuation ->
            service.searchBookListByKeyword(page, keyword, type).enqueue(object : Callback<ResultListBean<BookBean>> {
                override fun onFailure(call: Call<ResultListBean<BookBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<BookBean>>,
                    response: Response<ResultListBean<BookBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * 搜索图书列表
     */
    fun searchBookList(page: Int, size: Int) = requestAsLiveData {
        // Paged list with no filter. page and size go to the service in this order, without bounds
        // checks.
        Result.success(suspendCoroutine<ResultListBean<BookBean>> { continuation ->
            service.searchBookList(page, size).enqueue(object : Callback<ResultListBean<BookBean>> {
                override fun onFailure(call: Call<ResultListBean<BookBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<BookBean>>,
                    response: Response<ResultListBean<BookBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * 加入购物车
     */
    fun addCart(bookId: Long) = requestAsLiveData {
        val params = hashMapOf<String, Any>()
        params["book_id"] = bookId
        // The user id is read inside the block, so it reflects the login state at the moment the
        // block runs.
        params["user_id"] = LoginUtils.getUserId()
        // The quantity is fixed at 1, so each call adds one copy. Changing the amount of an
        // existing cart line goes through updateCart instead.
        params["quantity"] = 1
        // Common params are added only after the request-specific keys are in the map, and the
        // same map is sent as the request.
        RequestUtils.addCommonParams(params)
        // The Int payload is not inspected. Success is decided only by the code, and the caller
        // receives the whole ResultBean.
        Result.success(suspendCoroutine<ResultBean<Int>> { continuation ->
            service.addToCart(params).enqueue(object : Callback<ResultBean<Int>> {
                override fun onFailure(call: Call<ResultBean<Int>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, false)
                    )
                }

                override fun onResponse(
                    call: Call<ResultBean<Int>>,
                    response: Response<ResultBean<Int>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * 购物车列表
     */
    fun cartList() = requestAsLiveData {
        // The cart list takes no user argument here, so any user context must come from the
        // service layer.
        Result.success(suspendCoroutine<ResultListBean<CartBean>> { continuation ->
            service.getCartList().enqueue(object : Callback<ResultListBean<CartBean>> {
                override fun onFailure(call: Call<ResultListBean<CartBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<CartBean>>,
                    response: Response<ResultListBean<CartBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * 购物车数量
     */
    fun cartCount() = requestAsLiveData {
        // Count of cart items as a ResultBean<Int>. Transport failures pass false, like the other
        // single-value requests.
        Result.success(suspendCoroutine<ResultBean<Int>> { continuation ->
            service.getCartCount().enqueue(object : Callback<ResultBean<Int>> {
                override fun onFailure(call: Call<ResultBean<Int>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, false)
                    )
                }

                override fun onResponse(
                    call: Call<ResultBean<Int>>,
                    response: Response<ResultBean<Int>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
    fun updateCart(id: Long, num: Int) = requestAsLiveData {
        // The payload type is Any because only the code matters. num is forwarded without a range
        // check, so zero or a negative count reaches the server unchanged.
        Result.success(suspendCoroutine<ResultBean<Any>> { continuation ->
            service.updateCart(id, num).enqueue(object : Callback<ResultBean<Any>> {
                override fun onFailure(call: Call<ResultBean<Any>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, false)
                    )
                }

                override fun onResponse(
                    call: Call<ResultBean<Any>>,
                    response: Response<ResultBean<Any>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * 删除购物车
     */
    fun deleteCart(cartId: String) = requestAsLiveData {
        // cartId is a String, unlike the Long id taken by updateCart, and goes to the service
        // unchanged.
        Result.success(suspendCoroutine<ResultBean<Any>> { continuation ->
            service.deleteCart(cartId).enqueue(object : Callback<ResultBean<Any>> {
                override fun onFailure(call: Call<ResultBean<Any>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, false)
                    )
                }

                override fun onResponse(
                    call: Call<ResultBean<Any>>,
                    response: Response<ResultBean<Any>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
     * 获取书籍推荐
     */
    fun getRecommendEBook(id: Long) = requestAsLiveData {
        // Recommendations for the given id. Errors follow the list-request scheme: "-2" with true
        // on transport failure, "-3" on an empty body, otherwise the server's code.
        Result.success(suspendCoroutine<ResultListBean<BookBean>> { continuation ->
            service.getRecommendEBook(id).enqueue(object : Callback<ResultListBean<BookBean>> {
                override fun onFailure(call: Call<ResultListBean<BookBean>>, t: Throwable) {
                    t.printStackTrace()
                    val tips = if (t is HttpException || t is UnknownHostException) {
                        "网络未连接，请检查网络设置"
                    } else {
                        "接口请求错误"
                    }
                    continuation.resumeWithException(
                        CustomException("-2", tips, true)
                    )
                }

                override fun onResponse(
                    call: Call<ResultListBean<BookBean>>,
                    response: Response<ResultListBean<BookBean>>,
                ) {
                    val data = response.body()
                    if (data == null) {
                        continuation.resumeWithException(
                            CustomException("-3", "接口请求错误")
                        )
                        return
                    }
                    when (val bean: Any = data) {
                        is ResultBean<*> -> {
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
}
