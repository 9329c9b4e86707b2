/*
 * Shows a chat-style feedback thread and lets the user send text or a picked image as feedback.
 * The view model's refresh flag decides how a list result lands. When true, which loadData sets,
 * the result fills or appends and the view scrolls to the bottom. When false, which pull-down
 * refresh sets, older entries are prepended, keyed on the top row's createTime. Text goes straight
 * to sendFeedback, while an image is first picked, then uploaded off the main thread, and its
 * returned url is sent as feedback. Each successful send reloads the list through loadData.
 */
package com.torverex.book.module.mine.feedback

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.TimeUtils
import com.torverex.base.utils.ktxRunOnBgSingle
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.bean.FeedbackBean
import com.torverex.book.bean.request.FeedbackRequest
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * 描述：消息反馈的activity
 */
class FeedbackActivity : BaseUiListActivity<FeedbackViewModel, FeedbackBean>(), OnRefreshListener {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, FeedbackActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    /**
     * 注册图片选择器的activityForResult启动器
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val data = it.data
        // The upload runs on a background thread; a cancelled pick leaves data or its uri null,
        // and the early return then skips the upload.
        ktxRunOnBgSingle {
            //上传图片到服务器中
            val uri = data?.data ?: return@ktxRunOnBgSingle
            viewModel.uploadImage(uri)
        }
    }

    override fun createAdapter(): BaseQuickAdapter<FeedbackBean, *> = FeedbackAdapter(this)

    override fun onRefresh(refreshLayout: RefreshLayout) {
        //下拉刷新，请求历史反馈信息
        if (adapter.data.size > 0) {
            // The top row's createTime is the cursor for the pull-down request, and refresh=false
            // makes the observer prepend the result instead of appending it.
            val item = adapter.getItem(0)
            viewModel.refresh = false
            viewModel.requestFeedbackList(item.createTime)
        } else {
            // With no rows there is no cursor to request from, so the spinner is simply closed.
            getRefreshLayout()?.finishRefresh()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun handleIntent(intent: Intent) = Unit

    override fun initView() {
        super.initView()
        //关闭 下拉加载的功能
        srl_refresh.setEnableLoadMore(false)
        rv_list.layoutManager = LinearLayoutManager(this).apply {
            // stackFromEnd anchors rows to the bottom edge like a chat, so a short list sits at
            // the bottom rather than the top.
            stackFromEnd = true
        }
        rv_list.adapter = adapter

        srl_refresh.setOnRefreshListener(this)

        //添加文本长度监听
        et_input_chat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Non-empty input swaps the add-image button for the send button, and clearing the
                // text swaps them back.
                if (s.toString().isNotEmpty()) {
                    ib_add_menu.visibility = View.GONE
                    tv_send_msg.visibility = View.VISIBLE
                } else {
                    ib_add_menu.visibility = View.VISIBLE
                    tv_send_msg.visibility = View.GONE
                }
            }
        })
        //发送消息
        tv_send_msg.setOnDoubleClickListener {
            // Trimmed text is required: whitespace-only input shows a toast and sends nothing.
            val trim = et_input_chat.text.trim().toString()
            if (TextUtils.isEmpty(trim)) {
                showStringToast("请输入反馈内容")
                return@setOnDoubleClickListener
            }
            viewModel.sendFeedback(FeedbackRequest(trim, null))
            // The box is cleared at once, before any send result arrives; the list itself reloads
            // later from sendResult.
            et_input_chat.setText("")
        }
        //打开图片选择器
        ib_add_menu.setOnDoubleClickListener {
            //申请相册权限
            XXPermissions.with(this).run {
                permission("android.permission.CAMERA")
                permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                // The image picker opens only from onGranted; a denial just shows a toast.
                request(object : OnPermissionCallback {
                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        showStringToast("请开启相机和存储权限")
                    }

                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        val it = Intent(Intent.ACTION_PICK)
                        it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                        resultLauncher.launch(it)
                    }
                })
            }
        }
    }

    /**
     * 定位到指定行,并且在头部显示
     */
    private fun scrollToPositionWithOffset(linearLayoutManager: LinearLayoutManager, pos: Int) {
        // After N items are prepended, position N is the row that was on top before, so scrolling
        // there with offset 0 keeps the user's place.
        linearLayoutManager.scrollToPositionWithOffset(pos, 0)
        linearLayoutManager.stackFromEnd = true
    }

    /**
     * 滑动到底部
     */
    private fun scrollToBottom() {
        // Guards the empty case, where itemCount - 1 would give -1.
        rv_list.scrollToPosition(if (adapter.itemCount == 0) 0 else adapter.itemCount - 1)
    }

    override fun loadData() {
        viewModel.refresh = true
        // The cursor is the current time plus 2 seconds, e.g. 10:00:00 becomes "10:00:02"; a null
        // format result skips the request entirely.
        val time = TimeUtils.formatTime(System.currentTimeMillis() + 2 * 1000, "yyyy-MM-dd HH:mm:ss")
        if (time != null) {
            viewModel.requestFeedbackList(time)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the launcher that was registered when the activity was constructed.
        resultLauncher.unregister()
    }

    // Wires three results: the list result merges into the adapter, a send success reloads the
    // list, and an upload success sends the returned url as image feedback.
    override fun initObserve() {
        observeResult(viewModel.feedbackListResult) {
            val data = it.data
            if (viewModel.refresh) {
                // The first load fills the empty list; later loads, with rows already present,
                // append only the last element of the result.
                if (adapter.data.size == 0) {
                    adapter.setList(data)
                } else {
                    if (data.size > 0) {
                        adapter.addData(data[data.size - 1])
                    }
                }
                scrollToBottom()
            } else {
                if (data.size >= 0) {
                    val list = adapter.data
                    // Returned entries go in front of the current rows, then the list is reset and
                    // the view is held at the old top row.
                    list.addAll(0, data)
                    adapter.setList(list)
                    scrollToPositionWithOffset(rv_list.layoutManager as LinearLayoutManager, data.size)
                }
            }
            //当前如果是加载状态则关闭
            if (srl_refresh.isRefreshing) {
                // Closes the spinner that onRefresh left open.
                srl_refresh.finishRefresh()
            }
        }
        //发送回复消息，成功
        observeResult(viewModel.sendResult) {
            //刷新当前的反馈记录列表
            loadData()
        }

        //上传图片的结果处理
        observeResult(viewModel.uploadResult) {
            //上传图片的路径后，调用接口进行反馈
            viewModel.sendFeedback(FeedbackRequest(null, it.data.url))
        }
    }
}
