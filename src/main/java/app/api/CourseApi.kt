package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.CatalogResultBean
import com.torverex.book.bean.CommendBean
import com.torverex.book.bean.CommentDetailBean
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.FindHomeBean
import com.torverex.book.bean.LessonItemDetail
import o.d
import o.y.c
import o.y.e_2
import o.y.m_2
import o.y.r
import o.y.s

/**
 * 课程API接口定义
 */
interface CourseApi {

    /**
     * 推荐的精品课
     */
    @e_2(value = "course/topQualityCourses")
    fun getTopQualityCourses(
        @r("start") start: Int,
        @r("count") count: Int
    ): d<ResultListBean<CourseBean>>

    /**
     * 获取课程评论列表
     */
    @e_2(value = "course/commentList")
    fun getCommentList(
        @s params: HashMap<String, Any>
    ): d<ResultListBean<CommendBean>>


    /**
     * 获取课程详情（针对用户）
     * @param courseId 课程ID
     * @return 包含课程详细信息的结果
     */
    @e_2("course/get")
    fun getCourseForUser(
        @r("courseId") courseId: Long,
        @r("username") username: String
    ): d<ResultBean<CourseBean>>

    /**
     * 获取课程详情
     * @param courseId 课程ID
     * @return 包含课程详细信息的结果
     */
    @e_2("course/get")
    fun getCourse(
        @r("courseId") courseId: Long
    ): d<ResultBean<CourseBean>>

    /**
     * 获取课程目录
     * @param courseId 课程ID
     * @return 课程目录列表
     */
    @e_2("course/courseItemList")
    fun getCourseCatalog(
        @r("courseId") courseId: Long
    ): d<ResultListBean<CatalogResultBean>>

    /**
     * 获取发现页数据
     */
    @e_2("course/newDiscoveryHomePage")
    fun getDiscoveryHome(): d<ResultBean<FindHomeBean>>

    /**
     * 书架课程列表
     */
    @e_2("bookshelf/courseList")
    fun getBookshelfCourses(@s params: Map<String, Any>): d<ResultListBean<CourseBean>>

    /**
     * 发表评论
     * @param params 评论参数
     * @return 评论结果
     */
    @o.y.d
    @m_2("course/comment")
    fun postComment(
        @c params: HashMap<String, Any>
    ): d<ResultBean<Any>>

    /**
     * 打开卡片
     * @param params 参数
     * @return 打开结果
     */
    @o.y.d
    @m_2("course/learningOpenCard")
    fun postOpenCard(
        @c params: Map<String, Any>
    ): d<ResultBean<Any>>


    /**
     * 获取课程评论
     * @param commentId 评论ID
     * @return 评论详情
     */
    @e_2("course/getByCommentId")
    fun getCourseByCommentId(
        @r("commentId") commentId: Long
    ): d<ResultBean<CommentDetailBean>>


    /**
     * 获取图书关联的课程列表
     * @param bookId 图书ID
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @return 包含课程列表的结果
     */
    @e_2("course/bookRelateCourseList")
    fun bookCourseList(
        @r("bookId") bookId: Long,
        @r("start") start: Int = 0,
        @r("count") count: Int = 20
    ): d<ResultListBean<CourseBean>>


    /**
     * 获取课程列表
     * @param categoryId 分类ID
     * @param resourceType 资源类型
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @return 包含课程列表的结果
     */
    @e_2("course/list")
    fun courseList(
        @r("categoryId") categoryId: Long,
        @r("resourceType") resourceType: Int,
        @r("start") start: Int = 0,
        @r("count") count: Int = 20
    ): d<ResultListBean<CourseBean>>

    /**
     * 保存学习记录
     * @param params 学习记录参数
     * @return 保存结果
     */
    @o.y.d
    @m_2("course/learningLog")
    fun postLearningLog(
        @c params: Map<String, Any>
    ): d<ResultBean<Any>>

    /**
     * 获取课程试听课程
     * @param lessonId 课时ID
     * @param username 用户名
     * @return 课程列表
     */
    @e_2("course/lessonAudition")
    fun getLessonAudition(
        @r("lessonId") lessonId: Long,
        @r("username") username: String
    ): d<ResultListBean<LessonItemDetail>>
    /**
     * This sends the same GET query to course/lessonAudition, with the same lessonId and username
     * parameters, as getLessonAudition above. Both methods therefore return the same
     * LessonItemDetail list.
     */
    @e_2("course/lessonAudition")
    fun getLessonAuditionForUser(
        @r("lessonId") lessonId: Long,
        @r("username") username: String
    ): d<ResultListBean<LessonItemDetail>>

    /**
     * 获取课程推荐列表
     * @param courseId 课程ID
     * @return 包含课程列表的结果
     */
    @e_2("course/recommend")
    fun getCourseRecommendations(@r("courseId") courseId: Long): d<ResultListBean<CourseBean>>

    /**
     * 匹配关联图书课程
     * @param bookId 图书ID
     * @return 包含课程列表的结果
     */
    @e_2("course/recommend")
    fun getRecommendedCoursesForBook(
        @r("bookId") bookId: Long
    ): d<ResultListBean<CourseBean>>


    /**
     * 获取课程搜索结果
     * @param name 搜索关键词
     * @param start 起始记录数（默认为0）
     * @param count 返回记录数（默认为20）
     * @return 课程搜索结果列表
     */
    @e_2("course/list")
    fun searchCourseList(
        @r("name") name: String ,
        @r("start") start: Int = 0,
        @r("count") count: Int = 20
    ): d<ResultListBean<CourseBean>>

}
