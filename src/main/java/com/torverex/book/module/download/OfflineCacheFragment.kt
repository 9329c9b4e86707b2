/*
 * Shows the finished offline downloads of one kind: books when the type argument is 1, and courses
 * otherwise. Each list row is one book or course, and its children are that item's finished
 * downloads. initView pulls every task of that type from DownloadManager, counts the unfinished
 * ones into a banner button, and groups the finished ones through showBookGroups or
 * showCourseGroups. createAdapter uses the same type to pick the matching row adapter. Tapping a
 * row opens the player or lesson screen with local file paths filled in, and long-pressing
 * confirms removal of the row's tasks.
 */
package com.torverex.book.module.download

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.download.DownloadManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseListFragment
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.BookDownloadBean
import com.torverex.book.bean.CourseDownloadBean
import com.torverex.book.bean.LessonBean
import com.torverex.book.download.DownloadInfoBean
import com.torverex.book.module.book.audio.play.AudioPlayActivity
import com.torverex.book.module.download.detail.DownloadLessonActivity
import com.torverex.book.service.AudioPlayService
import com.torverex.book.vm.DownloadVM
import kotlinx.android.synthetic.main.fragment_offline_cache.*

class OfflineCacheFragment : BaseListFragment<DownloadVM, DownloadInfoBean>() {

    companion object {
        /**
         * The type is kept in the arguments bundle so it survives fragment re-creation; 1 selects
         * books and any other value selects courses.
         */
        fun create(type: Int): OfflineCacheFragment {
            return OfflineCacheFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                }
            }
        }
    }

    private val mType by lazy {
        // Falls back to 1 only when there are no arguments at all; a bundle that lacks the key
        // gives 0, which takes the course branches.
        arguments?.getInt("type") ?: 1
    }

    // Holds the last list loaded from DownloadManager, unfinished and finished tasks alike.
    // initView and onActivityResult replace it wholesale, and the banner click and updateTask read
    // it.
    private var tasks = mutableListOf<DownloadInfoBean>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_offline_cache
    }

    override fun initArgs(arguments: Bundle?) {

    }

    override fun bindViews(view: View) {
        super.bindViews(view)
        btn_download.setOnDoubleClickListener {
            val newTasks = arrayListOf<DownloadInfoBean>()
            tasks.forEach {
                // state 4: download finished
                if (it.downloadState != 4) {
                    newTasks.add(it)
                }
            }
            // Only tasks that have not finished are handed on; they come from the last initView
            // load, not a fresh query.
            DownloadActivity.start(this, mType, newTasks)
        }
        adapter.setOnItemClickListener { _, _, position ->
            val downloadBean = adapter.data[position]
            // Any exception from parsing or launching ends the tap with nothing opened and nothing
            // logged.
            try {
                // Book rows parse each child's content again to get its audio and set the child's
                // file path as localPath. The list is then sorted by position, so children stored
                // as positions 3,1,2 reach the player as 1,2,3.
                if (downloadBean.type == 1) {
                    //单个书籍中的音频
                    val audioBeanList = arrayListOf<AudioBean>()
                    val bookBean = GsonUtils.fromJson(downloadBean.content, BookDownloadBean::class.java)
                    downloadBean.children.forEach {
                        val audioBean = GsonUtils.fromJson(it.content, BookDownloadBean::class.java)
                        audioBean.audioBean.localPath = it.filePath

                        LogUtils.logInfo("position is ${audioBean.audioBean.position}")
                        audioBeanList.add(audioBean.audioBean)
                    }
                    audioBeanList.sortBy { it.position }
                    AudioPlayActivity.launch(
                        requireActivity(), bookBean.bookBean, bookBean.audioGroupBean, audioBeanList, true
                    )
                } else {
                    //单个课程中的lesson
                    val lessonList = arrayListOf<LessonBean>()
                    // Works like the book branch, but the children carry lessons, and the course
                    // name and course bean are passed to DownloadLessonActivity.
                    val courseBeam = GsonUtils.fromJson(downloadBean.content, CourseDownloadBean::class.java)
                    downloadBean.children.forEach {
                        val lessonBean = GsonUtils.fromJson(it.content, CourseDownloadBean::class.java)
                        lessonBean.lessonBean.localPath = it.filePath
                        LogUtils.logInfo("position is ${lessonBean.lessonBean.position}")
                        lessonList.add(lessonBean.lessonBean)
                    }
                    lessonList.sortBy { it.position }
                    DownloadLessonActivity.start(mContext, courseBeam.courseBean.name, lessonList, courseBeam.courseBean)
                }
            } catch (ex: Exception) {
            }
        }
        adapter.setOnItemLongClickListener { _, _, position ->
            val downloadBean = adapter.data[position]
            DefaultDialog.DefaultDialogBuilder(requireActivity(), R.layout.dialog_default)
                .apply {
                    setTitle("是否删除该资源")
                    useDefaults()
                    setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                        override fun onClick(dialog: BaseDialogFragment) {
                            // Only grouped rows have children. For each child, playback stops
                            // first if the service's current audio has that child's resourceId,
                            // and then the task is removed from DownloadManager.
                            if (downloadBean.children != null && downloadBean.children.isNotEmpty()) {
                                downloadBean.children.forEach {
                                    val isPlaying = AudioPlayService.instance?.getCurrentAudio()?.id == it.resourceId
                                    if (isPlaying) {
                                        AudioPlayService.instance?.stopService()
                                    }
                                    DownloadManager.getInstance().removeTaskById(it.taskId)
                                }
                            }
                            // The row leaves the adapter here; the tasks field and the banner
                            // count are rebuilt only on the next initView.
                            adapter.removeAt(position)
                            dialog.dismiss()
                        }
                    })
                }
                .create()
                .show()

            // Returning true marks the long press as handled.
            true
        }
    }

    override fun initView() {
        tasks = DownloadManager.getInstance().getTasksByType(mType)
        val downloadTasks = mutableListOf<DownloadInfoBean>()
        var downloadCount = 0
        tasks.forEach {
            // state 4: download finished
            if (it.downloadState != 4) {
                // return@forEach only skips to the next task, so unfinished tasks are counted but
                // never listed.
                downloadCount++
                return@forEach
            } else {
                downloadTasks.add(it)
            }
        }
        if (downloadCount > 0) {
            btn_download.visibility = View.VISIBLE
            btn_download.text =
                "${downloadCount}个${if (mType == 1) "图书" else "课程"}资源正在下载中"
        } else {
            btn_download.visibility = View.GONE
        }
        // An empty book list falls through to showCourseGroups, which with no tasks just sets an
        // empty list, so the empty view shows either way.
        if (mType == 1 && downloadTasks.isNotEmpty()) {
            showBookGroups(downloadTasks)
        } else {
            showCourseGroups(downloadTasks)
        }
        // The empty view is inflated again on every initView call.
        adapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.empty_list, null).apply {
            findViewById<TextView>(R.id.tv_empty).text = "暂无数据"
            findViewById<ImageView>(R.id.iv_empty).setImageResource(R.drawable.icon_empty_book)
        })
    }

    override fun createAdapter(): BaseQuickAdapter<DownloadInfoBean, *> {
        if (mType == 1) {
            return OfflineCacheAdapter()
        } else {
            return OfflineCacheCourseAdapter()
        }
    }

    override fun initObserve() {

    }

    fun updateTask(task: DownloadInfoBean) {
        // Matches on type and task id; the return leaves updateTask after the first match, so
        // initView runs at most once.
        tasks.forEachIndexed { index, downloadInfoBean ->
            if (downloadInfoBean.type == task.type && downloadInfoBean.taskId == task.taskId) {
                // initView then re-reads tasks from DownloadManager, so the banner and grouped
                // rows are rebuilt from the store right after this replacement.
                tasks[index] = task
                initView()
                return
            }

        }
    }

    /**
     * 展示图书分组
     *
     */
    fun showBookGroups(tasks: MutableList<DownloadInfoBean>) {
        try {
            val downloadTasks = mutableListOf<DownloadInfoBean>()
            // Groups by book id and empties the passed list. Each pass takes the first remaining
            // task as root, moves every task with the same book id (the root included) into its
            // children, and removes those tasks. For book ids A,B,A, the first pass yields root A
            // with two children and leaves [B], and the second yields root B with one child.
            while (tasks.isNotEmpty()) {
                var index = 0
                val rootTask = tasks[0]
                val children = mutableListOf<DownloadInfoBean>()
                val rootBook = GsonUtils.fromJson(rootTask.content, BookDownloadBean::class.java)
                while (index < tasks.size) {
                    val downloadInfoBean = tasks[index]
                    val book = GsonUtils.fromJson(downloadInfoBean.content, BookDownloadBean::class.java)
                    if (rootBook.bookBean.id == book.bookBean.id) {
                        children.add(downloadInfoBean.copy())
                        // The loop continues without index++ because removeAt shifts the next task
                        // into this index.
                        tasks.removeAt(index)
                        continue
                    }
                    index++
                }
                // The row is the original root task object, while its children come from copy(),
                // so the root also appears among its own children.
                rootTask.children = children
                downloadTasks.add(rootTask)
            }
            setListData(downloadTasks)
        } catch (ex: Exception) {
            ex.printStackTrace()
            setListData(mutableListOf())
        }
    }

    /**
     * 展示课程分组
     *
     */
    fun showCourseGroups(tasks: MutableList<DownloadInfoBean>) {
        try {
            val downloadTasks = mutableListOf<DownloadInfoBean>()
            // Uses the same grouping as showBookGroups, keyed on the course id from
            // CourseDownloadBean instead of the book id.
            while (tasks.isNotEmpty()) {
                var index = 0
                val rootTask = tasks[0]
                val children = mutableListOf<DownloadInfoBean>()
                val rootCourse = GsonUtils.fromJson(rootTask.content, CourseDownloadBean::class.java)
                while (index < tasks.size) {
                    val downloadInfoBean = tasks[index]
                    val course = GsonUtils.fromJson(downloadInfoBean.content, CourseDownloadBean::class.java)
                    if (rootCourse.courseBean.id == course.courseBean.id) {
                        children.add(downloadInfoBean.copy())
                        tasks.removeAt(index)
                        continue
                    }
                    index++
                }
                rootTask.children = children
                downloadTasks.add(rootTask)
            }
            setListData(downloadTasks)
        } catch (ex: Exception) {
            ex.printStackTrace()
            setListData(mutableListOf())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10086 with RESULT_OK reloads the tasks from DownloadManager and
        // rebuilds the view.
        if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
            tasks = DownloadManager.getInstance().getTasksByType(mType)
            initView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only on the first display.
        refreshData()
    }

}
