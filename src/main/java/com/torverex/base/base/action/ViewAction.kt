/*
 * Supplies list screens with default behaviour for observing results. Each observer is bound to
 * getLifecycleOwner, and every result ends the loading state and stops any running refresh or
 * load-more animation on getRefreshLayout. List results go through setListData, which uses the
 * view model's page to choose between replacing the list and appending to it, advances the page,
 * and marks the end of data. setListWithEmptyView is the only path that shows the empty view.
 * observeLoadStatus ties the view model's loading state to the dialog from getLoadingDialog.
 */
package com.torverex.base.base.action

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torverex.base.R
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.LoadingState
import com.torverex.base.bean.ResultListBean
import com.torverex.base.dialog.BaseDialog
import com.torverex.base.dialog.DialogLoading

import kotlin.Result

interface ViewAction {
    fun getLifecycleOwner(): LifecycleOwner
    fun getContext(): Context
    /**
     * May be null; setListData then skips paging entirely and always replaces the list.
     */
    fun getRefreshLayout(): SmartRefreshLayout?

    val viewModel: BaseViewModel
    fun getLoadingDialog(): DialogLoading

    fun <T> observeResult(
        liveData: LiveData<Result<T>>,
        error: () -> Unit = {},
        block: (T) -> Unit,
    ) {
        liveData.observe(getLifecycleOwner()) {
            viewModel.finishLoading()
            // A success carrying null reaches neither block nor error.
            if (it.isSuccess) {
                it.getOrNull()?.let { bean ->
                    block(bean)
                }
            } else error()
            getRefreshLayout()?.apply {
                //判断是否在加载
                if (isLoading) {
                    finishLoadMore()
                }
                //判断是否在刷新
                if (isRefreshing) {
                    finishRefresh()
                }
            }
        }
    }

    fun <T> observeListResult(
        adapter: BaseQuickAdapter<T, *>,
        liveData: LiveData<Result<ResultListBean<T>>>,
        desc: String = "暂无数据",
        @DrawableRes icon: Int = R.drawable.icon_empty_default,
    ) {
        liveData.observe(getLifecycleOwner()) {
            val model = viewModel
            model.finishLoading()
            val listModel = model is BaseListViewModel
            // On failure, data is null. A failed first page still shows the empty view; a failed
            // later page leaves the list and page as they are.
            val data = it.getOrNull()
            if (listModel) {
                if (it.isSuccess || (model as BaseListViewModel).isFirstPage()) setListData(adapter, data?.data, desc, icon)
            } else {
                // Models without paging always replace the list, showing the empty view for a
                // failed or empty result.
                setListWithEmptyView(adapter, data?.data, desc, icon)
            }
            getRefreshLayout()?.apply {
                //判断是否在加载
                if (isLoading) {
                    finishLoadMore()
                }
                //判断是否在刷新
                if (isRefreshing) {
                    finishRefresh()
                }
            }
        }
    }

    /**
     * Replaces the items directly, with no empty view and no page change.
     */
    fun <T> replaceData(adapter: BaseQuickAdapter<T, *>, list: List<T>?) {
        adapter.setList(list)
    }

    fun <T> observeData(liveData: LiveData<T>, block: (T) -> Unit) {
        liveData.observe(getLifecycleOwner()) { block(it) }
    }

    fun observeLoadStatus() {
        observeData(viewModel.getLoadStatusLiveData()) {
            if (it is LoadingState.LoadingStart) {
                showDialog()
            } else if (it is LoadingState.LoadingFinish) {
                hideDialog()
            }
        }
    }

    /**
     * 显示等待对话框
     */
    private fun showDialog() {
        val dialog: BaseDialog = getLoadingDialog()
        if (!dialog.isShowing()) dialog.show() // 如果已经显示了就不显示了
    }

    /**
     * 隐藏等待对话框
     */
    private fun hideDialog() {
        val dialog: BaseDialog = getLoadingDialog()
        if (dialog.isShowing()) dialog.dismiss() // 如果已经隐藏了就不隐藏了
    }

    fun <T> setListData(
        adapter: BaseQuickAdapter<T, *>,
        list: List<T>?,
        desc: String = "暂无数据",
        @DrawableRes icon: Int = R.drawable.icon_empty_default,
        replace: Boolean = true,
    ) {
        val model = viewModel
        // The paged path is taken only for a paging model with a refresh layout. It is skipped
        // when an empty list arrives while the adapter is also empty; that case falls to the plain
        // replace below.
        if (model is BaseListViewModel && getRefreshLayout() != null
            && (!(list != null && list.isEmpty()) || adapter.data.isNotEmpty())
        ) {
            if (model.isFirstPage()) {
                setListWithEmptyView(adapter, list, desc, icon)
            } else {
                // Later pages are appended; a null list appends nothing but still advances the
                // page.
                adapter.addData(list ?: arrayListOf())
            }
            // Traced with firstPage 1 and pageSize 20: a first result of 20 items replaces the
            // list and moves page to 2. A next result of 5 items is appended and page becomes 3.
            // Since 5 is under 20, the layout is told there is no more data.
            model.setPage(model.getPage() + 1)
            if (model.isLastPage(list)) {
                //数据全部加载完毕
                getRefreshLayout()?.finishRefreshWithNoMoreData()
            }
        } else {
            // With replace false the list is set without the empty view.
            if (replace) {
                setListWithEmptyView(adapter, list, desc, icon)
            } else {
                adapter.setList(list)
            }
        }
        getRefreshLayout()?.apply {
            //判断是否在加载
            if (isLoading) {
                finishLoadMore()
            }
            //判断是否在刷新
            if (isRefreshing) {
                finishRefresh()
            }
        }
    }

    @SuppressLint("InflateParams", "NotifyDataSetChanged")
    fun <T> setListWithEmptyView(
        adapter: BaseQuickAdapter<T, *>,
        list: List<T>?,
        desc: String,
        @DrawableRes icon: Int,
    ) {
        // Only a non-empty list is shown as rows; null and empty both lead to the empty view.
        if (list != null && list.isNotEmpty()) {
            adapter.setList(list)
        } else {
            // Inflated without a parent, hence the InflateParams suppression.
            val emptyView =
                LayoutInflater.from(this.getContext()).inflate(R.layout.empty_list, null)
            if (emptyView != null) {
                val tvEmptyText = emptyView.findViewById<TextView>(R.id.tv_empty)
                val ivEmptyIcon = emptyView.findViewById<ImageView>(R.id.iv_empty)
                tvEmptyText.text = desc
                ivEmptyIcon.setImageResource(icon)
                // Old items are cleared before setEmptyView, so no rows from earlier pages remain when the
                // list comes back empty.
                adapter.data.clear()
                adapter.setEmptyView(emptyView)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
