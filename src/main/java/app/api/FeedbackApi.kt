package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.FeedbackBean
import com.torverex.book.bean.MessageBean
import retrofit2.Call
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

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
    @FormUrlEncoded
    @POST("feedback/save")
    fun submitFeedback(
        @Field(value = "userId") userId: Long,
        @Field(value = "info") info: String?,
        @Field(value = "imgPaths") imgPaths: String?,
        @Field(value = "appVersion") appVersion: String,
        @Field(value = "md") md: String,
        @Field(value = "os") os: String,
        @Field(value = "p") p: String
    ): Call<ResultBean<Any>>


    /**
     * 获取反馈列表
     * @param username 用户账号
     * @param cursor 游标（用于分页）
     * @param count 返回记录数（默认为20）
     * @return 包含反馈列表的结果
     */
    @GET("feedback/getByUser")
    fun getFeedbackList(
        @Query("username") username: String,
        @Query("cursor") cursor: String,
        @Query("count") count: Int = 20
    ): Call<ResultListBean<FeedbackBean>>


    /**
     * 获取消息通知列表
     * @param username 用户名
     * @param start 起始记录数
     * @param count 返回记录数（默认为20）
     * @return 包含消息列表的结果
     */
    @GET("sysnotice/get")
    fun getMessageList(
        @Query("username") username: String,
        @Query("start") start: Int,
        @Query("count") count: Int = 20
    ): Call<ResultListBean<MessageBean>>


}
