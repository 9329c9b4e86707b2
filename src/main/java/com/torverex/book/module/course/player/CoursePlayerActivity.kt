/*
 * Plays one lesson video of a course and manages that lesson's offline download from a single
 * double-click status icon. The intent supplies the course and starting lesson, and loadData hands
 * them to the view model. Its catalog result builds the list of other lessons, and its
 * lesson-detail result gives the URL that playVideo both plays and keeps for later downloads.
 * Download state lives on the current LessonBean and is refreshed from DownloadManager tasks of
 * type 2, both after user actions and through a listener added in initObserve and removed in
 * onDestroy. Picking another lesson in the list makes it current and passes its id to the view
 * model again.
 */
package com.torverex.book.module.course.player

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.download.DownloadListener2
import app.download.DownloadManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.torverex.base.base.BaseActivity
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.NetUtils
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.CourseDownloadBean
import com.torverex.book.bean.LessonBean
import com.torverex.book.download.DownloadInfoBean
import com.torverex.book.service.AudioPlayService
import com.torverex.book.utils.LoginUtils
import com.torverex.book.widget.VideoPlayer
import kotlinx.android.synthetic.main.activity_course_player.*
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class CoursePlayerActivity : BaseActivity<CoursePlayerViewModel>() {

    /**
     * Both course and lesson come from the launching intent and may be null, so most code reads
     * them through safe calls.
     */
    private var course: CourseBean? = null

    private lateinit var mAdapter: CoursePlayerAdapter

    /**
     * Lesson currently shown; its status and progress fields are overwritten from download tasks
     * and decide which icon is drawn.
     */
    private var lesson: LessonBean? = null

    /**
     * URL of the video now playing; it stays empty until lesson detail arrives, and the download
     * click refuses to add a task while it is empty.
     */
    private var videoUrl = ""

    private lateinit var orientationUtils: OrientationUtils
    /**
     * Last catalog lesson list passed to updateLessonList, kept so the list can be filtered again
     * when the current lesson changes.
     */
    private var lessons: MutableList<LessonBean> = mutableListOf()

    override fun getLayoutId() = R.layout.activity_course_player

    /**
     * Keys match the ones written by start in the companion object; either extra may be absent and
     * then stays null.
     */
    override fun handleIntent(intent: Intent) {
        course = intent.getParcelableExtra("object")
        lesson = intent.getParcelableExtra("lesson")
    }

    override fun initView() {
        setTitle(course?.name ?: "课程详情")
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)
        // Stops any playback in the audio service before the video player is set up.
        AudioPlayService.instance?.stop()
        initPlayer()
        // Task progress is drawn against a maximum of 100.
        cpb_progress.max = 100
        refreshDownloadStatus()
        // A double-click on the status icon acts on the current lesson's download according to its
        // status, after a login check.
        iv_status.setOnDoubleClickListener {
            if (!LoginUtils.isLoggedIn()) {
                LoginUtils.showLoginDialog(this)
                return@setOnDoubleClickListener
            }
            lesson?.let {
                when (it.status) {
                    // Status 0 is what refreshDownloadStatus stores when no task matches, so this
                    // branch adds a new task.
                    0 -> {
                        // Same permission test as refreshDownloadStatus: downloads need a
                        // downloadable course or a free lesson.
                        if (course?.canDownload() != true && lesson?.isFree != true) {
                            showStringToast("下载错误")
                            return@setOnDoubleClickListener
                        }
                        // videoUrl is filled only by playVideo, so a lesson whose detail has not
                        // loaded cannot be queued.
                        if (videoUrl.isNotEmpty()) {
                            if (!NetUtils.isNetworkConnected(this@CoursePlayerActivity)) {
                                showStringToast("网络未连接，请检查网络设置")
                                return@setOnDoubleClickListener
                            } else {
                                // On Wi-Fi the task is added at once; on other connections a
                                // confirmation dialog is shown, and the listener given to it,
                                // CourseDownloadListener, calls startDownload.
                                if (NetUtils.isWifi(this@CoursePlayerActivity)) {
                                    startDownload(it)
                                } else {
                                    DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default)
                                        .useDefaults()
                                        .setTitle("当前下载需要使用流量，确定下载吗？")
                                        .setOnCancelListener(CourseDownloadListener(this, it))
                                        .create().show()
                                }
                            }
                        } else {
                            showStringToast("下载错误")
                        }
                    }
                    // Statuses 1 and 3 both pause the existing task, matching the pause icon
                    // refreshDownloadStatus shows for them.
                    1 -> {
                        DownloadManager.getInstance().pauseTask(it.id)
                    }
                    -1, 2 -> {
                        // Statuses -1 and 2 resume the existing task by id with the same network
                        // and Wi-Fi checks; off Wi-Fi the dialog gets LessonDownloadListener,
                        // which restarts the task instead of adding one.
                        if (!NetUtils.isNetworkConnected(this@CoursePlayerActivity)) {
                            showStringToast("网络未连接，请检查网络设置")
                            return@setOnDoubleClickListener
                        } else {
                            if (NetUtils.isWifi(this@CoursePlayerActivity)) {
                                DownloadManager.getInstance().startTask(it.id)
                            } else {
                                DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default)
                                    .useDefaults()
                                    .setTitle("当前下载需要使用流量，确定下载吗？")
                                    .setOnCancelListener(LessonDownloadListener(it))
                                    .create().show()
                            }
                        }
                    }
                    3 -> {
                        DownloadManager.getInstance().pauseTask(it.id)
                    }
                    // Status 4 shows the delete icon, so a double-click asks before removing the
                    // task.
                    4 -> {
                        showDeleteDialog(it)
                    }
                }
            }
        }
        // A free course shows the free label in grey; any other course shows newPrice formatted
        // with a yen sign.
        course?.let {
            if (it.isFree) {
                tv_price.text = "免费"
                tv_price.setTextColor(ResourcesUtils.getColorById(R.color.black_60))
            } else {
                tv_price.text = it.newPrice.priceWithYen()
                tv_price.setTextColor(ResourcesUtils.getColorById(R.color.C_F9522E))
            }
        }

        rv_list.layoutManager = LinearLayoutManager(this)
        mAdapter = CoursePlayerAdapter(this, course)
        // A double-click on a list item makes it the current lesson. videoUrl is cleared so no
        // download can start for the new lesson with the old URL, then the icon and the list are
        // redrawn and the new id goes to the view model.
        mAdapter.setOnItemClickListener(object : OnDoubleItemClickListener<LessonBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: LessonBean, position: Int) {
                lesson = item
                videoUrl = ""
                refreshDownloadStatus()
                updateLessonList(lessons)
                viewModel.setLessonId(lesson?.id)
            }
        })
        rv_list.adapter = mAdapter
    }

    /**
     * On confirm the task is removed and the lesson is reset to status 0 before redrawing;
     * RESULT_OK lets the caller see that downloads changed.
     */
    private fun showDeleteDialog(lesson: LessonBean) {
        AlertDialog.Builder(this)
            .setMessage("确认要删除吗？")
            .setPositiveButton(R.string.confirm) { _, _ ->
                DownloadManager.getInstance().removeTask(lesson.id)
                lesson.status = 0
                refreshDownloadStatus()
                setResult(Activity.RESULT_OK)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * The view model receives the course and the starting lesson id before refresh is called.
     */
    override fun loadData() {
        viewModel.course = course
        viewModel.setLessonId(lesson?.id)
        viewModel.refresh()
    }

    /**
     * Returns the fullscreen copy of the player when one exists, otherwise the embedded one, so
     * pause, resume and playback act on whichever is showing.
     */
    private val videoPlayer: VideoPlayer
        get() {
            return if (video_player.getFullWindowPlayer() != null) {
                video_player.getFullWindowPlayer() as VideoPlayer
            } else {
                video_player
            }
        }

    /**
     * Shows the lesson title and, when downloading is allowed, copies state and progress from the
     * matching type-2 task onto the lesson and picks the icon. With no matching task both become
     * 0; for example, a lesson never queued shows the download icon with the progress ring hidden.
     */
    private fun refreshDownloadStatus() {
        lesson?.apply {
            tv_name.text = title
        }
        //存在下载的视频
        val downloadBean = DownloadManager.getInstance().getTasksByType(2)
            .firstOrNull { lesson != null && it.resourceId == lesson?.id }
        if (course?.canDownload() == true || lesson?.isFree == true) {
            lesson?.apply {
                status = downloadBean?.downloadState ?: 0
                progress = downloadBean?.progress ?: 0
                when (status) {
                    0 -> {
                        iv_status.setImageResource(R.drawable.icon_download)
                        cpb_progress.visibility = View.GONE
                    }
                    1, 3 -> {
                        iv_status.setImageResource(R.drawable.audio_download_pause)
                        cpb_progress.visibility = View.VISIBLE
                        cpb_progress.setProgress(progress)
                    }
                    4 -> {
                        iv_status.setImageResource(R.drawable.icon_delete)
                        cpb_progress.visibility = View.GONE
                    }
                    -1, 2 -> {
                        iv_status.setImageResource(R.drawable.audio_download_play)
                        cpb_progress.visibility = View.VISIBLE
                        cpb_progress.setProgress(progress)
                    }
                }
            }
        } else {
            // 不能下载
            cpb_progress.visibility = View.GONE
        }
    }

    /**
     * Returning to portrait comes first; if GSYVideoManager then leaves fullscreen, the press is
     * consumed and the activity stays open.
     */
    override fun onBackPressed() {
        //先返回正常状态
        orientationUtils.backToProtVideo()
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        // The shared callback is detached from the player before the activity finishes.
        videoPlayer.setVideoAllCallBack(null)
        super.onBackPressed()
    }

    override fun onDestroy() {
        orientationUtils.releaseListener()
        GSYVideoManager.releaseAllVideos()
        // The key must equal the one used in initObserve, otherwise the listener stays registered
        // with DownloadManager after the activity is gone.
        DownloadManager.getInstance().removeListener("CatalogFragment")
        super.onDestroy()
    }

    /**
     * Pause and resume go through videoPlayer, so the fullscreen instance is the one handled when
     * present.
     */
    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
    }

    override fun onResume() {
        videoPlayer.onVideoResume()
        super.onResume()
    }

    private fun initPlayer() {
        // Automatic rotation handling stays off, so orientation changes only through the
        // fullscreen button and back handling.
        orientationUtils = OrientationUtils(this, video_player)
        orientationUtils.setEnable(false)
        GSYVideoOptionBuilder()
            .setAutoFullWithSize(true)
            .setShowFullAnimation(false)
            .setDismissControlTime(2000)
            .setShowDragProgressTextOnSeekBar(true)
            .build(video_player)

        // Turns on accurate seeking in the IJK player through the manager-wide option list.
        val videoOptionModel = VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "enable-accurate-seek", 1)
        val list = ArrayList<VideoOptionModel>()
        list.add(videoOptionModel)
        GSYVideoManager.instance().setOptionModelList(list)

        // Fullscreen creates a separate player instance, so configureFullscreenPlayer copies seek
        // text and the callback onto it after startWindowFullscreen.
        video_player.getFullscreenButton().setOnClickListener {
            orientationUtils.resolveByClick()
            video_player.startWindowFullscreen(this, true, true)
            configureFullscreenPlayer()
            orientationUtils.setEnable(false)
        }

        video_player.setVideoAllCallBack(videoCallback)
        video_player.setOnCurrentTimeListener(object : VideoPlayer.OnCurrentProgressListener {
            override fun onProgress(
                progress: Int
            ) {
                // Study is reported once per video: the first callback at progress 80 or more
                // while logged in clears progressPending, and only playVideo sets it again. For
                // example, 79 does nothing, 80 reports, and a later 95 does nothing.
                if (progressPending && progress >= 80 && LoginUtils.isLoggedIn()) {
                    progressPending = false
                    viewModel.setLessonStudyId(lesson?.id)
                }
            }
        })
    }

    /**
     * Declared after initPlayer, but as a property it is set during construction, before initView
     * calls initPlayer.
     */
    private var progressPending = true

    /**
     * Stores the URL for later downloads, re-arms the study report, and releases the previous
     * playback before setUp and start; the second setUp argument turns caching off.
     */
    private fun playVideo(url: String) {
        progressPending = true
        videoPlayer.let {
            videoUrl = url
            it.release()
            it.setUp(url, false, "")
            it.setThumbPlay(true)
            it.startPlayLogic()
        }
    }

    /**
     * Shared by the embedded and fullscreen players.
     */
    private val videoCallback = object : GSYSampleCallBack() {
        override fun onAutoComplete(url: String, vararg objects: Any?) {
            LogUtils.logDebug("自动播放结束")
        }

        override fun onPlayError(url: String, vararg objects: Any?) {
            // If objects[1] is a VideoPlayer that reports no network, the network toast replaces
            // the generic play error; both paths still call super.
            if (objects.size > 1) {
                val obj = objects[1]
                if (obj is VideoPlayer && obj.netStateNone()) {
                    showStringToast("网络未连接，请检查网络设置")
                    super.onPlayError(url, *objects)
                    return
                }
            }
            showStringToast("播放错误")
            super.onPlayError(url, *objects)
        }

        override fun onStartPrepared(url: String, vararg objects: Any?) {
            LogUtils.logDebug("准备播放")
            super.onStartPrepared(url, *objects)
        }

        override fun onPrepared(url: String, vararg objects: Any?) {
            LogUtils.logDebug("开始播放")
            super.onPrepared(url, *objects)
        }

        // After leaving fullscreen the orientation goes back to portrait.
        override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
            super.onQuitFullscreen(url, *objects)
            LogUtils.logDebug("退出全屏")
            orientationUtils.backToProtVideo()
        }
    }

    /**
     * Called only after startWindowFullscreen, when getFullWindowPlayer returns the new instance;
     * the cast throws if that instance is not a VideoPlayer.
     */
    private fun configureFullscreenPlayer() {
        video_player.getFullWindowPlayer().apply {
            this as VideoPlayer
            this.setShowDragProgressTextOnSeekBar(true) //拖动进度信息
            this.setVideoAllCallBack(videoCallback)
        }
    }

    /**
     * Keeps lessons the user may play (free course, bought course or free lesson) and drops the
     * current one. For example, in a paid, unbought course with free lesson A, paid lesson B and
     * current paid lesson C, only A remains.
     */
    private fun updateLessonList(list: MutableList<LessonBean>) {
        lessons = list
        val dataList = mutableListOf<LessonBean>()
        list.forEach {
            if (course?.isFree == true || course?.isBuy == true || it.isFree) {
                if (it.id != lesson?.id) {
                    dataList.add(it)
                }
            }
        }
        setListData(mAdapter, dataList)
    }

    /**
     * The content JSON holds the lesson and course so updateDownloadInfo can match later events;
     * course must be non-null here or the !! throws.
     */
    internal fun startDownload(it: LessonBean) {
        DownloadManager.getInstance().addTask(it.id, videoUrl,
            GsonUtils.toJson(CourseDownloadBean(it, course!!)), 2)
    }

    override fun initObserve() {
        observeResult(viewModel.catalogResult) {
            //遍历选择
            val list = it.data
            var dataList = mutableListOf<LessonBean>()
            //存在下载的视频
            val allDownloadList = DownloadManager.getInstance().getTasksByType(2)
            // page starts at 1 for the first catalog, since it is incremented before use.
            var page = 0
            list.forEach { catalog ->
                page++
                var index = 0
                // Positions combine catalog and index: the third lesson of the second catalog gets
                // 2 * 1000 + 2 = 2002.
                catalog.lessons.forEach { les ->
                    les.position = page * 1000 + index++
                    //找到下载的资源，更新最新版本内容
                    allDownloadList.forEach { downloadVideo ->
                        if (downloadVideo.resourceId == les.id) {
                            // Rewrites the stored content of downloaded tasks with the latest
                            // lesson and course, so later status events parse current data.
                            downloadVideo.content = GsonUtils.toJson(CourseDownloadBean(les, course!!))
                            downloadVideo.save()
                        }
                    }
                    // Only the first catalog that contains the current lesson becomes the list; if
                    // none contains it, the list stays empty.
                    if (les.id == lesson?.id && dataList.isEmpty()) {
                        // 赋值默认列表数据
                        dataList = catalog.lessons as MutableList<LessonBean>
                    }
                }
            }
            updateLessonList(dataList)
        }
        observeResult(viewModel.lessonDetailResult) {
            val videos = it.data
            // The last video in the detail result is played; with no videos, the status icon and
            // the progress ring are hidden.
            if (videos.size > 0) {
                iv_status.visibility = View.VISIBLE
                video_player.setThumbImage(course?.thumbnail ?: "")
                playVideo(videos[videos.size - 1].url)
            } else {
                iv_status.visibility = View.GONE
                cpb_progress.visibility = View.GONE
            }
        }
        viewModel.lessonStudyResult.observe(this) {
            LogUtils.logDebug("学习成功+1")
        }
        // Every download event goes to updateDownloadInfo; the same key is removed in onDestroy.
        DownloadManager.getInstance()
            .addListener("CatalogFragment", object : DownloadListener2 {
                override fun onStatusChanged(sqlDownLoadInfo: DownloadInfoBean, b: Boolean) {
                    sqlDownLoadInfo.updateDownloadInfo()
                }

                override fun onCompleted(sqlDownLoadInfo: DownloadInfoBean) {
                    sqlDownLoadInfo.updateDownloadInfo()
                }

                override fun onFailed(sqlDownLoadInfo: DownloadInfoBean) {
                    sqlDownLoadInfo.updateDownloadInfo()
                }

                override fun onStarted(sqlDownLoadInfo: DownloadInfoBean) {
                    sqlDownLoadInfo.updateDownloadInfo()
                }

                override fun onPaused(sqlDownLoadInfo: DownloadInfoBean, b: Boolean) {
                    sqlDownLoadInfo.updateDownloadInfo()
                }
            })
    }

    /**
     * Ignores tasks of other types, tasks with empty content, and tasks whose stored course or
     * lesson id differs from the current ones; a match copies progress and state onto the lesson
     * and redraws.
     */
    private fun DownloadInfoBean.updateDownloadInfo() {
        if (this@CoursePlayerActivity.course != null && type == 2) {
            if (content.isNotEmpty()) {
                val downloadBean = GsonUtils.fromJson(content, CourseDownloadBean::class.java)
                if (course != null && lesson != null) {
                    if (course?.id == downloadBean.courseBean.id && lesson?.id == downloadBean.lessonBean.id) {
                        lesson!!.progress = progress
                        lesson!!.status = downloadState
                        refreshDownloadStatus()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Writes the extras under the keys read by handleIntent.
         */
        fun start(fragment: Fragment, bean: CourseBean?, lesson: LessonBean) {
            val intent = Intent(fragment.context, CoursePlayerActivity::class.java)
            intent.putExtra("object", bean)
            intent.putExtra("lesson", lesson)
            fragment.startActivity(intent)
        }
    }
}
