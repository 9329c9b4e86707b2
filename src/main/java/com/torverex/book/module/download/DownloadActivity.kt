/*
 * Shows the download tasks of one category, passed in through the launch intent, and keeps the
 * rows in step with DownloadManager events. handleIntent registers a listener under a fixed key,
 * and onDestroy removes it with the same key. Events for another category are ignored. Status
 * events replace the matching row and redraw it with the "update" payload, while failures drop the
 * row. Tapping a row's play area starts or pauses its task, asking first when not on Wi-Fi, and a
 * long press offers to delete the task.
 */
package com.torverex.book.module.download

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.NetUtils
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.download.DownloadInfoBean
import com.torverex.book.vm.DownloadVM
import com.torverex.book.widget.ListDivider
import app.download.DownloadListener2
import app.download.DownloadManager

class DownloadActivity : BaseUiListActivity<DownloadVM, DownloadInfoBean>(){

    /**
     * Read lazily from the launch intent on first use. A missing extra gives an empty list, which
     * loadData then shows with the empty view.
     */
    private val downloadList  by lazy {
        intent.getParcelableArrayListExtra<DownloadInfoBean>("downloadList")?: arrayListOf()
    }

    /**
     * The category this screen shows, defaulting to 1 when the extra is absent. It picks the
     * adapter's row layout and filters which manager events are handled.
     */
    private val type  by lazy {
        intent.getIntExtra("type",1)
    }

    override fun handleIntent(intent: Intent) {
        // Registered under the same key that onDestroy removes, so the manager stops calling back
        // into this screen once it is destroyed.
        DownloadManager.getInstance().addListener("DownloadActivity", object : DownloadListener2 {

            override fun onStarted(sqlDownLoadInfo: DownloadInfoBean) {
                updateItem(sqlDownLoadInfo)
            }

            override fun onPaused(sqlDownLoadInfo: DownloadInfoBean, isStop: Boolean) {
                updateItem(sqlDownLoadInfo)
            }

            override fun onCompleted(sqlDownLoadInfo: DownloadInfoBean) {
                updateItem(sqlDownLoadInfo)
            }

            override fun onFailed(sqlDownLoadInfo: DownloadInfoBean) {
                // Failed tasks of this screen's type are removed instead of refreshed. Only the
                // first row with the same taskId goes, and an unknown taskId leaves the list
                // unchanged.
                if (type == sqlDownLoadInfo.type){
                    val iterator = adapter.data.iterator()
                    while (iterator.hasNext()){
                        val next = iterator.next()
                        if (next.taskId == sqlDownLoadInfo.taskId){
                            adapter.remove(next)
                            break
                        }
                    }
                }
            }

            override fun onStatusChanged(sqlDownLoadInfo: DownloadInfoBean, isStart: Boolean) {
                updateItem(sqlDownLoadInfo)
            }
        })
    }

    /**
     * type is passed on so the adapter inflates the book layout for 1 and the course layout
     * otherwise.
     */
    override fun createAdapter(): BaseQuickAdapter<DownloadInfoBean, *> {
        return DownloadBookAdapter(type)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_download
    }

    override fun initObserve() {
    }

    override fun initView() {
        super.initView()
        recyclerView?.addItemDecoration(
            ListDivider.Build().apply {
                setColor2(R.color.C_ECECEC)
                setPaddingStart(R.dimen.dp_10)
                setPaddingEnd(R.dimen.dp_10)
            }.build()
        )

        // Both handlers receive the adapter position p and use it to index adapter.data directly.
        adapter.setOnItemChildClickListener { a,v,p -> onPlayClick(a,v,p) }
        adapter.setOnItemChildLongClickListener { a,v,p -> onDeleteLongClick(a,v,p) }
    }

    /**
     * 点击下载按钮,根据下载状态处理播放，或者暂停下载
     */
    private fun onPlayClick(a:BaseQuickAdapter<*, *>,v:View,p:Int){

        // Clicks on other child views are ignored.
        if (v.id == R.id.fl_play){
            val info = adapter.data[p]
            // 状态为 2 或 -1 时开始下载，否则暂停下载
            if (info.downloadState == 2 || info.downloadState == -1) {
                // With no network only a toast is shown. On Wi-Fi the task starts at once. On any
                // other connection it starts only after the dialog's callback runs.
                if (!NetUtils.isNetworkConnected(this)) {
                    showStringToast("网络未连接，请检查网络设置")
                } else {
                    if (NetUtils.isWifi(this)){
                        DownloadManager.getInstance().startTaskById(info.taskId)
                    } else {
                        DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).useDefaults()
                            .setTitle("当前下载需要使用流量，确定下载吗？")
                            .setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                                override fun onClick(dialog: BaseDialogFragment) {
                                    // info is the item captured at tap time, and its taskId
                                    // selects the task even if rows have moved since.
                                    DownloadManager.getInstance().startTaskById(info.taskId)
                                    dialog.dismiss()
                                }
                            }).create().show()
                    }
                }
            } else {
                // Any state other than 2 or -1 is treated as running, so the tap pauses it.
                DownloadManager.getInstance().pauseTaskById(info.taskId)
            }
        }
    }

    /**
     * 长按事件处理
     * @return true表示消费事件，触发长按事件true之后不会去触发点击事件
     */
    private fun onDeleteLongClick(a:BaseQuickAdapter<*, *>,v:View,p:Int) :Boolean{
        // The item is read when the long press happens; its row is looked up again by taskId when
        // the dialog is confirmed.
        val info = adapter.data[p]
        DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).useDefaults().setTitle("是否删除该任务")
            .setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    DownloadManager.getInstance().removeTaskById(info.taskId)
                    val pos = adapter.data.indexOfFirst { it.taskId == info.taskId }
                    // pos is -1 when the row has already gone, for example after onFailed removed
                    // it, and then nothing is removed.
                    if (pos >= 0) adapter.removeAt(pos)
                    dialog.dismiss()
                }
            }).create().show()
        return true
    }

    //局部刷新Item的样式
    private fun updateItem(bean: DownloadInfoBean){
        // Events for the other category are dropped so both lists can listen to the same manager.
        if (type != bean.type){
            return
        }
        adapter.data.forEachIndexed { i, d ->
            if (d.taskId == bean.taskId){
                // The whole bean is replaced so later taps read the fresh downloadState. The
                // "update" payload makes the adapter redraw only progress and icon.
                adapter.data[i] = bean
                adapter.notifyItemChanged(i,"update")
                // This return leaves updateItem itself, so only the first row with that taskId is
                // refreshed.
                return
            }
        }
    }

    override fun loadData() {
        setListData(downloadList)
        // Set after the data; the adapter shows this view whenever the list is empty.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_list,null).apply {
            findViewById<TextView>(R.id.tv_empty).text = "暂无数据"
            findViewById<ImageView>(R.id.iv_empty).setImageResource(R.drawable.icon_empty_book)
        })
    }

    override fun onDestroy() {
        // Uses the same key as handleIntent.
        DownloadManager.getInstance().removeListener("DownloadActivity")
        super.onDestroy()
    }

    companion object Launcher {
        /**
         * Started for a result with request code 10086. The list goes in as a Parcelable array
         * list under the key that downloadList reads.
         */
        fun start(context: Fragment,type: Int,downloadList : ArrayList<DownloadInfoBean>) {
            context.startActivityForResult(Intent(context.context, DownloadActivity::class.java).apply {
                putExtra("type",type)
                putParcelableArrayListExtra("downloadList",downloadList)
            },10086)
        }
    }
}
