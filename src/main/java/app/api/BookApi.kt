package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.AudioGroupBean
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.BookPdfBean
import com.torverex.book.bean.CartBean
import com.torverex.book.bean.CategoryBean
import retrofit2.Call
import retrofit2.http.FormUrlEncoded
import retrofit2.http.FieldMap
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 图书API接口定义
 */
interface BookApi {

    /**
     * 根据父级分类ID获取图书子分类列表
     * @param parentId 父级分类ID（长整型）
     * @param t 分类类型（默认为"book"）
     * @return 包含CategoryBean的结果列表的异步响应
     */
    @GET("category/get")
    fun bookCategory(
        @Query("parentId") parentId: Long,
        @Query("t") t: String = "book"
    ): Call<ResultListBean<CategoryBean>>


    /**
     * 获取购物车图书数量
     * @param userId 用户ID
     * @return 包含购物车图书数量的结果
     */
    @GET("cart/count")
    fun getCartCount(
        @Query("user_id") userId: String
    ): Call<ResultBean<Int>>

    /**
     * 获取推荐电子书列表
     * @param bookId 图书ID
     * @return 包含推荐电子书列表的结果
     */
    @GET("book/recommendEBook")
    fun recommendEBooks(
        @Query("bookId") bookId: Long
    ): Call<ResultListBean<BookBean>>
    /**
     * 获取推荐图书列表
     * @param bookId 图书ID
     * @return 包含推荐图书信息的结果列表的异步响应
     */
    @GET("book/recommend")
    fun recommendBooks(
        @Query("bookId") bookId: Long
    ): Call<ResultListBean<BookBean>>


    /**
     * 首页图书列表
     * @param type 图书类型
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @return 首页图书列表数据
     */
    @GET("book/homePage")
    fun homeBookList(
        @Query("type") type: Int,
        @Query("start") start: Int = 0,
        @Query("count") count: Int = 20
    ): Call<ResultListBean<BookBean>>

    /**
     * 获取分类下的图书列表
     * @param upperId 父级分类ID
     * @param isHot 是否热门（可选）
     * @param isRecommend 是否推荐（可选）
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @param name 图书名称（可选）
     * @param isbn ISBN号（可选）
     * @return 包含图书列表的结果
     */
    @GET("book/list")
    fun bookList(
        @Query("upperId") upperId: String? = null,
        @Query("isHot") isHot: Int? = null,
        @Query("isRecommend") isRecommend: Int? = null,
        @Query("start") start: Int = 0,
        @Query("count") count: Int = 20,
        @Query("name") name: String? = null,
        @Query("isbn") isbn: String? = null
    ): Call<ResultListBean<BookBean>>

    /**
     * 获取图书电子资源列表
     * @param bookId 图书ID
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @return 包含图书电子资源列表的结果
     */
    @GET("book/electronicResource")
    fun bookPdfList(
        @Query("bookId") bookId: Long,
        @Query("start") start: Int = 0,
        @Query("count") count: Int = 20
    ): Call<ResultListBean<BookPdfBean>>


    /**
     * 获取图书分类列表
     * @param t 分类类型（默认为"book"）
     * @return 包含图书分类信息的结果列表
     */
    @GET("category/get")
    fun bookCategory(
        @Query("t") t : String = "book"
    ): Call<ResultListBean<CategoryBean>>


    /**
     * 获取购物车列表
     * @param params 请求参数
     * @return 购物车列表数据
     */
    @GET("cart/list")
    fun getCartList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Call<ResultListBean<CartBean>>

    /**
     * 更新购物车商品数量
     * @param params 请求参数
     * @return 更新结果
     */
    @FormUrlEncoded
    @POST("cart/updateQuantity")
    fun updateCartQuantity(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<ResultBean<Any>>

    /**
     * 获取用户书架图书列表
     * @param params 请求参数
     * @return 用户书架图书列表数据
     */
    @GET("bookshelf/bookList")
    fun getBookshelfBooks(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Call<ResultListBean<BookBean>>


    /**
     * 获取图书详情（针对用户）
     * @param bookId 图书ID
     * @param username 用户名
     * @return 包含图书详细信息的结果
     */
    @GET("book/get")
    fun getBookForUser(
        @Query("bookId") bookId: Long,
        @Query("username") username: String
    ): Call<ResultBean<BookBean>>

    /**
     * 获取图书详情
     * @param bookId 图书ID
     * @return 包含图书详细信息的结果
     */
    @GET("book/get")
    fun getBook(
        @Query("bookId") bookId: Long
    ): Call<ResultBean<BookBean>>


    /**
     * 加入购物车
     * @param params 请求参数
     * @return 包含购物车ID的结果
     */
    @FormUrlEncoded
    @POST("cart/add")
    fun addToCart(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<ResultBean<Int>>

    /**
     * 从购物车中删除商品
     * @param params 请求参数
     * @return 删除结果
     */
    @FormUrlEncoded
    @POST("cart/delete")
    fun deleteFromCart(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<ResultBean<Any>>


    /**
     * 按图书获取语音分组
     * @param bookId 图书ID
     * @return 语音分组列表
     */
    @GET("resource/getByBook")
    fun getAudioGroupsByBook(
        @Query("bookId") bookId: Long
    ): Call<ResultListBean<AudioGroupBean>>

    /**
     * 获取音频列表
     * @param params 查询参数
     * @return 包含音频列表的结果
     */
    @GET("resourceItem/findListPlus")
    fun getAudioList(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResultListBean<AudioBean>>


}
