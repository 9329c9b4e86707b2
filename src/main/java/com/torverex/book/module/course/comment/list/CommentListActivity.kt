/*
 * Lists the comments for one id taken from the launch intent. loadData hands that id to the view
 * model, which fetches the list. Each fetched result is passed to setListData for the adapter. The
 * title bar's right button opens CommentActivity with the same id.
 */
package com.torverex.book.module.course.comment.list

import android.content.Context
import android.content.Intent
import com.hjq.bar.TitleBar
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.bean.CommendBean
import com.torverex.book.module.course.comment.CommentActivity
import com.torverex.book.module.course.introduce.CommentAdapter

class CommentListActivity: BaseUiListActivity<CommentListViewModel, CommendBean>() {
    /**
     * Read lazily from the activity's intent on first use, which is why handleIntent is left
     * empty. A missing extra gives 0.
     */
    private val mId: Long by lazy { intent.getLongExtra("id", 0) }

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_list
    }

    override fun handleIntent(intent: Intent) {
    }

    override fun loadData() {
        // Setting the id is what triggers the request, because resultLiveData is switchMapped on
        // it.
        viewModel.setCommentId(mId)
    }

    override fun createAdapter() = CommentAdapter(this)

    override fun initObserve() {
        observeResult(viewModel.resultLiveData) {
            setListData(it.data)
        }
    }

    override fun onRightClick(titleBar: TitleBar) {
        runIfNotDoubleClick {
            CommentActivity.start(this, mId)
        }
    }

    companion object {
        fun launch(context: Context, id: Long) {
            val intent = Intent(context, CommentListActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
