/*
 * Plays a single video link in forced full screen and reports study progress once. `handleIntent`
 * stops any running audio service, then hands the link to `initPlayer`. That method configures the
 * inline player, starts it and switches to the full-window copy, which afterwards receives the
 * back handling, the progress listener and lifecycle pause and resume. A progress tick at or above
 * 80 sends the lesson id to the view model, and the resulting report is only logged.
 */
package com.torverex.book.module.course.player

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.NetUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.service.AudioPlayService
import com.torverex.book.utils.LoginUtils
import com.torverex.book.widget.VideoPlayer
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_only_player.*
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class OnlyPlayerActivity : BaseActivity<CoursePlayerViewModel>() {

    /**
     * Cleared on the first report and never set again, so each activity instance reports at most
     * once.
     */
    private var pendingReport = true

    /**
     * A missing extra yields 0, and that id is still reported.
     */
    private val lessonId: Long by lazy {
        intent.getLongExtra(INTENT_ID, 0L)
    }

    override fun handleIntent(intent: Intent) {
        // Stopped first so the audio service and the video do not play at the same time.
        val audioInstance = AudioPlayService.instance
        if (audioInstance != null) {
            audioInstance.stop()
        }
        val link = intent.getStringExtra(INTENT_LINK)
        // A null link becomes an empty string, which `initPlayer` rejects with a toast before
        // `orientationUtils` is assigned.
        initPlayer(link ?: "")
    }

    override fun initStatusBar() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.fitsSystemWindows(false)
        immersionBar.statusBarDarkFont(false)
        immersionBar.fullScreen(true)
        immersionBar.init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_only_player
    }

    override fun initView() {
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)
    }

    override fun loadData() {

    }

    private lateinit var orientationUtils: OrientationUtils

    /**
     * Once full screen has started, the full-window player is the one on screen, so lifecycle
     * calls and the listener target it rather than the inline view.
     */
    fun getVideoPlayer(): VideoPlayer {
        return if (video_player.fullWindowPlayer != null) {
            video_player.fullWindowPlayer as VideoPlayer
        } else {
            video_player
        }
    }

    private fun logStudySuccess(result: Result<*>) {
        LogUtils.logDebug("学习成功+1")
    }

    fun initPlayer(url: String) {
        if (TextUtils.isEmpty(url)) {
            showStringToast("播放链接错误")
            return
        }

        // Assigned only after the URL check passes, which is why `onDestroy` tests
        // `isInitialized`.
        orientationUtils = OrientationUtils(this, video_player)

        //初始化不打开外部的旋转
        orientationUtils.isEnable = false

        val gsyVideoOption = GSYVideoOptionBuilder()

        gsyVideoOption
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setDismissControlTime(2000)                //设置控制栏的显示时间
            .setShowDragProgressTextOnSeekBar(true)
            .build(video_player)

        val videoOptionKey = "enable-accurate-seek"
        val videoOption =
            VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, videoOptionKey, 1)
        val optionList = ArrayList<VideoOptionModel>()
        optionList.add(videoOption)
        // The option list is set on the global manager and replaces any earlier list, so it
        // affects every later video.
        GSYVideoManager.instance().optionModelList = optionList

        video_player.setUp(url, false, "")
        // The video URL itself is passed as the thumbnail source.
        video_player.setThumbImage(url)
        //开始播放了才能旋转和全屏

        video_player.startPlayLogic()

        orientationUtils.resolveByClick()

        video_player.startWindowFullscreen(this, true, true)

        // The cast assumes that `startWindowFullscreen` produced a `VideoPlayer`; the full-window
        // copy takes its own settings, so the seek text flag is set again here.
        val fullscreenPlayer: GSYVideoControlView = video_player.fullWindowPlayer as VideoPlayer

        fullscreenPlayer.setShowDragProgressTextOnSeekBar(true)

        //设置全屏按键功能
        fullscreenPlayer.fullscreenButton.visibility = View.GONE
        // Leaving the activity needs a double click on the back button.
        fullscreenPlayer.backButton.setOnDoubleClickListener {
            finish()
        }

        orientationUtils.isEnable = false
        getVideoPlayer().setOnCurrentTimeListener(object : VideoPlayer.OnCurrentProgressListener {
            override fun onProgress(progress: Int) {
                if (!LoginUtils.isLoggedIn()) {
                    return
                }
                if (!NetUtils.isNetworkConnected(this@OnlyPlayerActivity)) {
                    return
                }
                // 播放进度达到80%时只上报一次学习记录
                if (pendingReport && progress >= 80) {
                    pendingReport = false
                    viewModel.setLessonStudyId(lessonId)
                }
            }
        })
    }

    override fun initObserve() {
        // The result is only logged, whatever its content.
        viewModel.lessonStudyResult.observe(this, ::logStudySuccess)
    }

    override fun onDestroy() {
        if (::orientationUtils.isInitialized) {
            orientationUtils.releaseListener()
        }
        // Releases all players before the base teardown runs.
        GSYVideoManager.releaseAllVideos()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the full-window player when it exists, otherwise the inline one.
        getVideoPlayer().onVideoPause()
    }

    override fun onResume() {
        getVideoPlayer().onVideoResume()
        super.onResume()
    }

    companion object {
        private const val INTENT_LINK = "link"
        private const val INTENT_ID = "id"

        /**
         * The link may be null, which leads to the error toast in `initPlayer`.
         */
        fun start(context: Context, link: String?, id: Long) {
            val intent = Intent(context, OnlyPlayerActivity::class.java)
            intent.putExtra(INTENT_LINK, link)
            intent.putExtra(INTENT_ID, id)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
