/*
 * Screen listing the user's messages page by page with a MessageAdapter and a MessageViewModel.
 * Pull-to-refresh resets the view model's page and calls viewModel.refresh(), while load-more
 * emits on mRefreshLiveData directly; each emission makes messageList fetch from the current
 * offset, and initObserve hands those results to the adapter through observeListResult. Tapping a
 * row passes its MessageBean to MessageHelper.handleMessage.
 */
package com.torverex.book.module.mine.message

import android.content.Context
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.bean.MessageBean
import com.torverex.book.utils.MessageHelper
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * @description: MessageListActivity
 */
class MessageListActivity : BaseUiListActivity<MessageViewModel, MessageBean>(), OnRefreshListener, OnLoadMoreListener {

    companion object Launcher {
        /**
         * Starts the screen with no extras; the intent goes through BaseActivity.wrapIntent first.
         */
        fun start(context: Context) {
            context.startActivity(BaseActivity.wrapIntent(context, Intent(context, MessageListActivity::class.java)))
        }
    }

    override fun handleIntent(intent: Intent) {
        // The intent is not read; this hook only installs the row click listener on the adapter.
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<MessageBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: MessageBean, position: Int) {
                MessageHelper.handleMessage(this@MessageListActivity, item)
            }
        })
    }

    /**
     * Resets the page before reloading. Load-more emits without resetting, so the next page is fetched.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        viewModel.resetPage()
        loadData()
    }

    override fun createAdapter(): BaseQuickAdapter<MessageBean, *> {
        return MessageAdapter()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        viewModel.mRefreshLiveData.value = true
    }

    override fun getLayoutId() = R.layout.activity_message_list

    override fun loadData() {
        viewModel.refresh()
    }


    override fun initObserve() {
        observeListResult(adapter, viewModel.messageList)
    }


}
