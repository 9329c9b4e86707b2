package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BannerBean
import com.torverex.book.bean.HomeContentBean
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 首页API接口定义
 */
interface HomeApi {

    /**
     * 获取首页内容数据
     */
    @GET(value = "index/content")
    fun getHomeContent(): Call<ResultBean<HomeContentBean>>

    /**
     * 获取轮播图列表
     * @param type 轮播图类型
     * @param start 起始记录数
     * @param count 返回记录数
     * @return 包含轮播图列表的结果
     */
    @GET(value = "focusPicture/list")
    fun getBanners(
        @Query("type") type: Int,
        @Query("start") start: Int,
        @Query("count") count: Int
    ): Call<ResultListBean<BannerBean>>


}
