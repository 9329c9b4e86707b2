package app.api

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BannerBean
import com.torverex.book.bean.HomeContentBean
import o.d
import o.y.e_2
import o.y.r

/**
 * 首页API接口定义
 */
interface HomeApi {

    /**
     * 获取首页内容数据
     */
    @e_2(value = "index/content")
    fun getHomeContent(): d<ResultBean<HomeContentBean>>

    /**
     * 获取轮播图列表
     * @param type 轮播图类型
     * @param start 起始记录数
     * @param count 返回记录数
     * @return 包含轮播图列表的结果
     */
    @e_2(value = "focusPicture/list")
    fun getBanners(
        @r("type") type: Int,
        @r("start") start: Int,
        @r("count") count: Int
    ): d<ResultListBean<BannerBean>>


}
