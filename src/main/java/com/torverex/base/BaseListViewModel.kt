/*
 * Tracks paging from page 1 with fixed 20-item pages, which BaseListFragment.setData moves forward
 * and checks.
 */
package com.torverex.base

abstract class BaseListViewModel : BaseViewModel() {
    val pageSize = 20
    val startPage = 1
    var page = startPage

    /**
     * Example: page 3 gives offset 40.
     */
    fun getOffset() = (page - 1) * pageSize

    fun isFirstPage() = page == startPage

    fun isLastPage(list: List<*>?): Boolean = list == null || list.size < pageSize

    fun resetPage() {
        page = startPage
    }
}
