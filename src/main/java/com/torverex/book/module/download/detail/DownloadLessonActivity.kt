/*
 * Shows one course's downloaded lessons for playing or deleting. start packs the title, lesson
 * list and course into the Intent under "title", "list" and "object", and handleIntent reads them
 * back by the same keys. initView wires up a CoursePlayerAdapter: a double click plays a lesson's
 * local file, and a long press asks for confirmation before removing the download task and the
 * row.
 */
package com.torverex.book.module.download.detail

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.SimpleViewModel
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.LessonBean
import com.torverex.book.module.course.player.CoursePlayerAdapter
import com.torverex.book.module.course.player.OnlyPlayerActivity
import com.chad.library.adapter.base.listener.OnItemLongClickListener

/**
 * 某个课程的缓存列表
 */
class DownloadLessonActivity: BaseUiActivity<SimpleViewModel>() {

    companion object {
        /**
         * Keys here must match those read in handleIntent, and the Intent goes through
         * BaseActivity.wrapIntent before launch.
         */
        fun start(context: Context, title: String?, lessons: ArrayList<LessonBean>?, course: CourseBean?) {
            val intent = Intent(context, DownloadLessonActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("list", lessons)
            intent.putExtra("object", course)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    private var lessons: ArrayList<LessonBean>?=null
    private var adapter: CoursePlayerAdapter?=null
    private var course:CourseBean?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_download_lesson
    }

    override fun handleIntent(intent: Intent) {
        setTitle(intent.getStringExtra("title") ?: "缓存列表")
        lessons = intent.getParcelableArrayListExtra<LessonBean>("list")
        course = intent.getParcelableExtra<CourseBean>("object")
    }

    override fun initView() {
        val rvList = findViewById<RecyclerView>(R.id.rv_list)
        rvList.layoutManager = LinearLayoutManager(this)
        // course is passed into the adapter here, so handleIntent must run before initView for the
        // adapter to see it; a missing extra leaves it null.
        adapter = CoursePlayerAdapter(this,course)
        adapter?.setOnItemClickListener(object : OnDoubleItemClickListener<LessonBean>(){
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, bean: LessonBean, position: Int) {
                // Plays from the downloaded file at localPath and passes the lesson id along.
                OnlyPlayerActivity.start(this@DownloadLessonActivity,bean.localPath,bean.id)
            }
        })
        adapter?.setOnItemLongClickListener(object : OnItemLongClickListener{
            override fun onItemLongClick(
                adapter2: BaseQuickAdapter<*, *>,
                view2: View,
                position: Int
            ): Boolean {
                // adapter here is the activity field, not the adapter2 parameter; when there is no
                // item, the press is still reported as handled.
                val bean = adapter?.getItem(position) ?: return true

                DefaultDialog.DefaultDialogBuilder(this@DownloadLessonActivity, R.layout.dialog_default)
                    .setTitle("确认要删除吗？")
                    .useDefaults()
                    .setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener{
                        // Deletion runs in the callback registered through setOnCancelListener and
                        // uses the position captured at long-press time.
                        override fun onClick(dialog: BaseDialogFragment) {
                            //执行删除
                            DownloadManager.getInstance().removeTask(bean.id)
                            adapter?.removeAt(position)
                            // Removing the last row, for example removeAt(0) on a one-item list,
                            // finishes the activity instead of leaving an empty screen.
                            if (adapter?.data == null || adapter?.data?.size == 0){
                                //直接返回
                                this@DownloadLessonActivity.finish()
                            }
                            dialog.dismiss()
                        }

                    }).create().show()
                return  true
            }

        })

        rvList.adapter = adapter
        // A null lessons extra becomes an empty list.
        adapter?.let { setListData(it, lessons?: arrayListOf()) }
    }

    override fun initObserve() {
    }

    override fun loadData() {

    }
}
