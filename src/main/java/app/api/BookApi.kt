package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.AudioGroupBean
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.BookPdfBean
import com.torverex.book.bean.CartBean
import com.torverex.book.bean.CategoryBean
import o.d
import o.y.c
import o.y.e_2
import o.y.m_2
import o.y.r
import o.y.s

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
    @e_2("category/get")
    fun bookCategory(
        @r("parentId") parentId: Long,
        @r("t") t: String = "book"
    ): d<ResultListBean<CategoryBean>>


    /**
     * 获取购物车图书数量
     * @param userId 用户ID
     * @return 包含购物车图书数量的结果
     */
    @e_2("cart/count")
    fun getCartCount(
        @r("user_id") userId: String
    ): d<ResultBean<Int>>

    /**
     * 获取推荐电子书列表
     * @param bookId 图书ID
     * @return 包含推荐电子书列表的结果
     */
    @e_2("book/recommendEBook")
    fun recommendEBooks(
        @r("bookId") bookId: Long
    ): d<ResultListBean<BookBean>>
    /**
     * 获取推荐图书列表
     * @param bookId 图书ID
     * @return 包含推荐图书信息的结果列表的异步响应
     */
    @e_2("book/recommend")
    fun recommendBooks(
        @r("bookId") bookId: Long
    ): d<ResultListBean<BookBean>>


    /**
     * 首页图书列表
     * @param type 图书类型
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @return 首页图书列表数据
     */
    @e_2("book/homePage")
    fun homeBookList(
        @r("type") type: Int,
        @r("start") start: Int = 0,
        @r("count") count: Int = 20
    ): d<ResultListBean<BookBean>>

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
    @e_2("book/list")
    fun bookList(
        @r("upperId") upperId: String? = null,
        @r("isHot") isHot: Int? = null,
        @r("isRecommend") isRecommend: Int? = null,
        @r("start") start: Int = 0,
        @r("count") count: Int = 20,
        @r("name") name: String? = null,
        @r("isbn") isbn: String? = null
    ): d<ResultListBean<BookBean>>

    /**
     * 获取图书电子资源列表
     * @param bookId 图书ID
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @return 包含图书电子资源列表的结果
     */
    @e_2("book/electronicResource")
    fun bookPdfList(
        @r("bookId") bookId: Long,
        @r("start") start: Int = 0,
        @r("count") count: Int = 20
    ): d<ResultListBean<BookPdfBean>>


    /**
     * 获取图书分类列表
     * @param t 分类类型（默认为"book"）
     * @return 包含图书分类信息的结果列表
     */
    @e_2("category/get")
    fun bookCategory(
        @r("t") t : String = "book"
    ): d<ResultListBean<CategoryBean>>


    /**
     * 获取购物车列表
     * @param params 请求参数
     * @return 购物车列表数据
     */
    @e_2("cart/list")
    fun getCartList(@s params : Map<String, Any>): d<ResultListBean<CartBean>>

    /**
     * 更新购物车商品数量
     * @param params 请求参数
     * @return 更新结果
     */
    @o.y.d
    @m_2("cart/updateQuantity")
    fun updateCartQuantity(@c params : Map<String, Any>): d<ResultBean<Any>>

    /**
     * 获取用户书架图书列表
     * @param params 请求参数
     * @return 用户书架图书列表数据
     */
    @e_2("bookshelf/bookList")
    fun getBookshelfBooks(@s params : Map<String, Any>): d<ResultListBean<BookBean>>


    /**
     * 获取图书详情（针对用户）
     * @param bookId 图书ID
     * @param username 用户名
     * @return 包含图书详细信息的结果
     */
    @e_2("book/get")
    fun getBookForUser(
        @r("bookId") bookId: Long,
        @r("username") username: String
    ): d<ResultBean<BookBean>>

    /**
     * 获取图书详情
     * @param bookId 图书ID
     * @return 包含图书详细信息的结果
     */
    @e_2("book/get")
    fun getBook(
        @r("bookId") bookId: Long
    ): d<ResultBean<BookBean>>


    /**
     * 加入购物车
     * @param params 请求参数
     * @return 包含购物车ID的结果
     */
    @o.y.d
    @m_2("cart/add")
    fun addToCart(@c params : Map<String, Any>): d<ResultBean<Int>>

    /**
     * 从购物车中删除商品
     * @param params 请求参数
     * @return 删除结果
     */
    @o.y.d
    @m_2("cart/delete")
    fun deleteFromCart(@c params : Map<String, Any>): d<ResultBean<Any>>


    /**
     * 按图书获取语音分组
     * @param bookId 图书ID
     * @return 语音分组列表
     */
    @e_2("resource/getByBook")
    fun getAudioGroupsByBook(
        @r("bookId") bookId: Long
    ): d<ResultListBean<AudioGroupBean>>

    /**
     * 获取音频列表
     * @param params 查询参数
     * @return 包含音频列表的结果
     */
    @e_2("resourceItem/findListPlus")
    fun getAudioList(
        @s params: Map<String, Any>
    ): d<ResultListBean<AudioBean>>


}
