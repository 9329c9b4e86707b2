package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.FeedbackBean
import com.torverex.book.bean.MessageBean
import o.d
import o.y.b
import o.y.e_2
import o.y.m_2
import o.y.r

/**
 * 反馈问题API接口定义
 */
interface FeedbackApi {

    /**
     * 提交反馈信息
     * @param info 反馈内容
     * @param imgPaths 图片路径
     * @param userId 用户ID
     * @param appVersion 应用版本号
     * @return 提交结果
     */
    @o.y.d
    @m_2("feedback/save")
    fun submitFeedback(
        @b(value = "userId") userId: Long,
        @b(value = "info") info: String,
        @b(value = "imgPaths") imgPaths: String,
        @b(value = "appVersion") appVersion: String,
        @b(value = "md") md: String,
        @b(value = "os") os: String,
        @b(value = "p") p: String
    ): d<ResultBean<Any>>


    /**
     * 获取反馈列表
     * @param username 用户账号
     * @param cursor 游标（用于分页）
     * @param count 返回记录数（默认为20）
     * @return 包含反馈列表的结果
     */
    @e_2("feedback/getByUser")
    fun getFeedbackList(
        @r("username") username: String,
        @r("cursor") cursor: String,
        @r("count") count: Int = 20
    ): d<ResultListBean<FeedbackBean>>


    /**
     * 获取消息通知列表
     * @param username 用户名
     * @param start 起始记录数
     * @param count 返回记录数（默认为20）
     * @return 包含消息列表的结果
     */
    @e_2("sysnotice/get")
    fun getMessageList(
        @r("username") username: String,
        @r("start") start: Int,
        @r("count") count: Int = 20
    ): d<ResultListBean<MessageBean>>


}
