/*
 * Tracks the current page for paged requests; setListData advances it after each result, and
 * refresh or resetPage rewinds it to firstPage.
 */
package com.torverex.base.base

/**
 * 带列表的VM可继承此类，方便管理分页参数
 */
abstract class BaseListViewModel : BaseViewModel() {

    /**
     * 每一页请求数据的条数
     */
    open var pageSize = 20

    /**
     * 首页索引，若各页请求数据的标准序号是从0开始，则此属性需要重写
     */
    open val firstPage = 1

    private var page = firstPage

    override fun refresh() {
        resetPage()
        super.refresh()
    }

    /**
     * For example, page 3 with pageSize 20 gives offset 40.
     */
    fun getOffset() = (page - 1) * pageSize

    fun getPage() = page

    fun isFirstPage() = page == firstPage

    /**
     * @param list 请求得到的列表数据
     */
    fun isLastPage(list: List<*>?) = list == null || list.size < pageSize

    fun resetPage() {
        page = firstPage
    }

    fun setPage(value: Int) {
        page = value
    }

}
