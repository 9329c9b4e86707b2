/*
 * Declares the Retrofit endpoints for orders, accounts, addresses, the bookshelf, user profile and
 * login, content, uploads, downloads and version checks. Each method only builds a Call, and
 * nothing is sent until the caller executes or enqueues it. For GET methods the map is sent as URL
 * query parameters. For @FormUrlEncoded POST methods the map is sent as form fields. Most results
 * are deserialized into ResultBean or ResultListBean wrappers by whatever converter the Retrofit
 * instance was built with.
 */
package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.AccountBean
import com.torverex.book.bean.AddressBean
import com.torverex.book.bean.BookOrderDetailBean
import com.torverex.book.bean.ContentBean
import com.torverex.book.bean.LoginBean
import com.torverex.book.bean.OrderBookBean
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.bean.OrderDetailBean
import com.torverex.book.bean.UploadBean
import com.torverex.book.bean.UserBean
import com.torverex.book.bean.VersionBean
import com.torverex.book.bean.VipOrderBean

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Map values are turned into strings by Retrofit's string conversion, which by default calls
 * toString(). For example, a value of 3 in the map becomes the text "3" in the query or form body.
 * Retrofit rejects any null value in these maps when the request is built.
 */
interface BookApi2 {


    /**
     * 订单列表
     */
    @GET("b_order/list")
    fun listCourseOrders(@QueryMap params: HashMap<String, Any>): Call<ResultListBean<OrderCourseBean>>

    /**
     * 课程订单详情
     */
    @GET("b_order/get")
    fun getCourseOrderDetail(@QueryMap params: HashMap<String, Any>): Call<ResultBean<OrderDetailBean>>

    /**
     * 获取账户
     */
    @GET("b_account/get")
    fun getAccount(@QueryMap params: HashMap<String, Any>): Call<ResultBean<AccountBean>>

    /**
     * VIP订单列表
     */
    @GET("userVip/orderList")
    fun listVipOrders(@QueryMap params: HashMap<String, Any>): Call<ResultListBean<VipOrderBean>>

    /**
     * 用户地址列表
     */
    @GET("userAddress/list")
    fun listUserAddresses(@QueryMap params: HashMap<String, Any>): Call<ResultListBean<AddressBean>>

    /**
     * 添加用户地址
     */
    @FormUrlEncoded
    @POST("userAddress/add")
    fun addUserAddress(@FieldMap params: HashMap<String, Any>): Call<ResultBean<Any>>

    /**
     * 修改用户地址
     */
    @FormUrlEncoded
    @POST("userAddress/edit")
    fun editUserAddress(@FieldMap params: HashMap<String, Any>): Call<ResultBean<Any>>

    /**
     * 删除用户地址
     */
    @FormUrlEncoded
    @POST("userAddress/delete")
    fun deleteUserAddress(@FieldMap params: HashMap<String, Any>): Call<ResultBean<Any>>

    @GET
    @Streaming
    fun downloadFile(@Url url: String): Call<ResponseBody>

    /**
     * 图书订单列表
     */
    @GET("bookOrder/list")
    fun listBookOrders(@QueryMap params: HashMap<String, Any>): Call<ResultListBean<OrderBookBean>>

    /**
     * 图书订单详情
     */
    @GET("bookOrder/detail")
    fun getBookOrderDetail(@QueryMap params: HashMap<String, Any>): Call<ResultBean<BookOrderDetailBean>>

    /**
     * 图书订单修改地址
     */
    @FormUrlEncoded
    @POST("bookOrder/editAddress")
    fun editOrderAddress(@FieldMap params: HashMap<String, Any>): Call<ResultBean<Any>>

    /**
     * 图书订单确认收货
     */
    @FormUrlEncoded
    @POST("bookOrder/confirmReceive")
    fun confirmReceive(@FieldMap params: HashMap<String, Any>): Call<ResultBean<Any>>

    /**
     * 删除订单
     */
    @FormUrlEncoded
    @POST("bookOrder/deleteOrder")
    fun deleteOrder(@FieldMap params: HashMap<String, Any>): Call<ResultBean<Any>>

    /**
     * 添加到书架
     */
    @FormUrlEncoded
    @POST("bookshelf/add")
    fun addToBookshelf(@FieldMap params: MutableMap<String, Any>): Call<ResultBean<Boolean>>

    /**
     * 从书架移除
     */
    @FormUrlEncoded
    @POST("bookshelf/remove")
    fun removeFromBookshelf(@FieldMap params: MutableMap<String, Any>): Call<ResultBean<Any>>

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("user/get")
    fun getUser(@FieldMap params: HashMap<String, Any>): Call<ResultBean<UserBean>>

    /**
     * 编辑用户信息
     */
    @FormUrlEncoded
    @POST("user/edit")
    fun editUser(@FieldMap params: HashMap<String, Any>): Call<ResultBean<UserBean>>

    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST("sms/sendCode")
    fun sendSmsCode(@FieldMap params: HashMap<String, Any>): Call<ResultBean<Any>>

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("user/bindPhone")
    fun bindPhone(@FieldMap params: HashMap<String, Any>): Call<ResultBean<UserBean>>

    /**
     * 账号注销
     */
    @FormUrlEncoded
    @POST("user/cancel")
    fun cancelUser(@FieldMap params: HashMap<String, Any>): Call<ResultBean<UserBean>>

    /**
     * 更改头像
     */
    @FormUrlEncoded
    @POST("user/changeAvatar")
    fun changeAvatar(@FieldMap params: HashMap<String, Any>): Call<ResultBean<UserBean>>

    /**
     * The argument is sent as the single query parameter type, for example ?type=abc.
     */
    @GET("content/getByType")
    fun getContentByType(@Query("type") type: String): Call<ResultListBean<ContentBean>>

    /**
     * Each list element becomes one part of a multipart request. Callers must build the parts,
     * including any file part, before calling.
     */
    @Multipart
    @POST("file/get")
    fun uploadFile(@Part part: List<MultipartBody.Part>):Call<ResultBean<UploadBean>>

    @POST("user/thirdLogin")
    @FormUrlEncoded
    fun thirdLogin(@FieldMap params: HashMap<String, Any>): Call<ResultBean<LoginBean>>

    @POST("user/phoneLogin")
    @FormUrlEncoded
    fun phoneLogin(@FieldMap params: HashMap<String, Any>): Call<ResultBean<LoginBean>>

    @POST("user/bindWechat")
    @FormUrlEncoded
    fun bindWechat(@FieldMap params: HashMap<String, Any>): Call<ResultBean<UserBean>>

    /**
     * The caller supplies the whole URL. The body is parsed straight into VersionBean, without the
     * ResultBean wrapper.
     */
    @GET
    fun checkVersion(@Url url: String):Call<VersionBean>

}
