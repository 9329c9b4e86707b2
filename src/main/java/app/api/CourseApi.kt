package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CatalogResultBean
import com.torverex.book.bean.CommendBean
import com.torverex.book.bean.CommentDetailBean
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.FindHomeBean
import com.torverex.book.bean.LessonItemDetail
import retrofit2.Call
import retrofit2.http.FormUrlEncoded
import retrofit2.http.FieldMap
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 课程API接口定义
 */
interface CourseApi {

    /**
     * 推荐的精品课
     */
    @GET(value = "course/topQualityCourses")
    fun getTopQualityCourses(
        @Query("start") start: Int,
        @Query("count") count: Int
    ): Call<ResultListBean<CourseBean>>

    /**
     * 获取课程评论列表
     */
    @GET(value = "course/commentList")
    fun getCommentList(
        @QueryMap params: HashMap<String, Any>
    ): Call<ResultListBean<CommendBean>>


    /**
     * 获取课程详情（针对用户）
     * @param courseId 课程ID
     * @return 包含课程详细信息的结果
     */
    @GET("course/get")
    fun getCourseForUser(
        @Query("courseId") courseId: Long,
        @Query("username") username: String
    ): Call<ResultBean<CourseBean>>

    /**
     * 获取课程详情
     * @param courseId 课程ID
     * @return 包含课程详细信息的结果
     */
    @GET("course/get")
    fun getCourse(
        @Query("courseId") courseId: Long
    ): Call<ResultBean<CourseBean>>

    /**
     * 获取课程目录
     * @param courseId 课程ID
     * @return 课程目录列表
     */
    @GET("course/courseItemList")
    fun getCourseCatalog(
        @Query("courseId") courseId: Long
    ): Call<ResultListBean<CatalogResultBean>>

    /**
     * 获取发现页数据
     */
    @GET("course/newDiscoveryHomePage")
    fun getDiscoveryHome(): Call<ResultBean<FindHomeBean>>

    /**
     * 书架课程列表
     */
    @GET("bookshelf/courseList")
    fun getBookshelfCourses(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Call<ResultListBean<CourseBean>>

    /**
     * 发表评论
     * @param params 评论参数
     * @return 评论结果
     */
    @FormUrlEncoded
    @POST("course/comment")
    fun postComment(
        @FieldMap params: HashMap<String, Any>
    ): Call<ResultBean<Any>>

    /**
     * 打开卡片
     * @param params 参数
     * @return 打开结果
     */
    @FormUrlEncoded
    @POST("course/learningOpenCard")
    fun postOpenCard(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResultBean<Any>>


    /**
     * 获取课程评论
     * @param commentId 评论ID
     * @return 评论详情
     */
    @GET("course/getByCommentId")
    fun getCourseByCommentId(
        @Query("commentId") commentId: Long
    ): Call<ResultBean<CommentDetailBean>>


    /**
     * 获取图书关联的课程列表
     * @param bookId 图书ID
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @return 包含课程列表的结果
     */
    @GET("course/bookRelateCourseList")
    fun bookCourseList(
        @Query("bookId") bookId: Long,
        @Query("start") start: Int = 0,
        @Query("count") count: Int = 20
    ): Call<ResultListBean<CourseBean>>


    /**
     * 获取课程列表
     * @param categoryId 分类ID
     * @param resourceType 资源类型
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @return 包含课程列表的结果
     */
    @GET("course/list")
    fun courseList(
        @Query("categoryId") categoryId: Long,
        @Query("resourceType") resourceType: Int,
        @Query("start") start: Int = 0,
        @Query("count") count: Int = 20
    ): Call<ResultListBean<CourseBean>>

    /**
     * 保存学习记录
     * @param params 学习记录参数
     * @return 保存结果
     */
    @FormUrlEncoded
    @POST("course/learningLog")
    fun postLearningLog(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResultBean<Any>>

    /**
     * 获取课程试听课程
     * @param lessonId 课时ID
     * @param username 用户名
     * @return 课程列表
     */
    @GET("course/lessonAudition")
    fun getLessonAudition(
        @Query("lessonId") lessonId: Long,
        @Query("username") username: String
    ): Call<ResultListBean<LessonItemDetail>>
    /**
     * This sends the same GET query to course/lessonAudition, with the same lessonId and username
     * parameters, as getLessonAudition above. Both methods therefore return the same
     * LessonItemDetail list.
     */
    @GET("course/lessonAudition")
    fun getLessonAuditionForUser(
        @Query("lessonId") lessonId: Long,
        @Query("username") username: String
    ): Call<ResultListBean<LessonItemDetail>>

    /**
     * 获取课程推荐列表
     * @param courseId 课程ID
     * @return 包含课程列表的结果
     */
    @GET("course/recommend")
    fun getCourseRecommendations(@Query("courseId") courseId: Long): Call<ResultListBean<CourseBean>>

    /**
     * 匹配关联图书课程
     * @param bookId 图书ID
     * @return 包含课程列表的结果
     */
    @GET("course/recommend")
    fun getRecommendedCoursesForBook(
        @Query("bookId") bookId: Long
    ): Call<ResultListBean<CourseBean>>


    /**
     * 获取课程搜索结果
     * @param name 搜索关键词
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @return 课程搜索结果列表
     */
    @GET("course/list")
    fun searchCourseList(
        @Query("name") name: String ,
        @Query("start") start: Int = 0,
        @Query("count") count: Int = 20
    ): Call<ResultListBean<CourseBean>>

}
