/*
 * Shows a player screen for an audio list and, for non-local lists, lets the user download items.
 * Intent extras supply the book, group and list; the play service is started on that list, and a
 * network list, when a group is given, replaces it once loaded. A 300 ms timer copies the player's
 * position and duration into the seek bar. Event-bus events from the service update the play, mode
 * and speed controls. Download manager callbacks update each row's progress and status. The
 * listener tag and the timer are released in onDestroy.
 */
package com.torverex.book.module.book.audio.play

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import app.resources.annotation.AutoTrack
import app.download.DownloadListener2
import app.download.DownloadManager
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.BaseListActivity
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.dialog.DialogLoading
import com.torverex.base.utils.DoubleClickHelper
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.NetUtils
import com.torverex.base.utils.TimeUtils
import com.torverex.base.utils.ktxRunOnUi
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.AudioGroupBean
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.BookDownloadBean
import com.torverex.book.bean.event.AudioPlayState
import com.torverex.book.bean.event.AudioPlayStateEvent
import com.torverex.book.bean.event.AudioPlayTypeEvent
import com.torverex.book.bean.event.AudioSpeedEvent
import com.torverex.book.dialog.AudioSpeedDialog
import com.torverex.book.download.DownloadInfoBean
import com.torverex.book.module.book.audio.alarm.AlarmClockActivity
import com.torverex.book.service.AudioPlayService
import com.torverex.book.utils.AudioPlayerManager
import com.torverex.book.utils.LoginUtils
import kotlinx.android.synthetic.main.activity_audio_play.*
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 音频播放界面
 */
@AutoTrack
class AudioPlayActivity : BaseListActivity<AudioPlayViewModel, AudioBean>() {

    /**
     * Audio list from the intent; it is played at once and is also the fallback when the network
     * list comes back empty.
     */
    private var audioList = arrayListOf<AudioBean>()
    var book: BookBean? = null
    var parentGroup: AudioGroupBean? = null
    private var timerTask: TimerTask? = null
    private var timer: Timer? = null
    /**
     * Read once on first use; it is false when the extra is missing. It decides the adapter mode,
     * the title, download visibility, long-click deletion and which list is played.
     */
    private val mIsLocal by lazy { intent.getBooleanExtra("isLocal", false) }

    override fun createLoadingDialog(): DialogLoading {
        return DialogLoading.LoadingBuilder(this).setDimEnabled(true).create()
    }

    /**
     * Keys read here match those written by launch in the companion object.
     */
    override fun handleIntent(intent: Intent) {
        book = intent.getParcelableExtra("object")
        parentGroup = intent.getParcelableExtra("audio_parent")
        audioList = intent.getParcelableArrayListExtra("audioList") ?: arrayListOf()

        // Runs on the timer thread, so each tick hops to the UI thread before touching views, and
        // does nothing while no service instance exists.
        timerTask = object : TimerTask() {
            override fun run() {
                ktxRunOnUi {
                    AudioPlayService.instance?.apply {

                        // The duration is cut to Int because it becomes the seek bar's max;
                        // progress and max share milliseconds with the label formatter.
                        val totalTime = AudioPlayerManager.audioPlayer.getDuration().toInt()
                        val curTime = AudioPlayerManager.audioPlayer.getCurrentPositionWhenPlaying()

                        this@AudioPlayActivity.apply {
                            if (curTime > 0L) {
                                seek_bar.progress = curTime.toInt()
                                tv_cur_time.text = TimeUtils.formatDuration(curTime)
                            }

                            if (totalTime == 0) {
                                tv_cur_time.text = TimeUtils.formatDuration(0)
                            }

                            // A changed duration means a new track or a first tick. For example,
                            // with max 0 and a 125000 ms duration, progress and the current label
                            // go to 0, max becomes 125000 and the total label shows it. The reset
                            // runs after the position update above, so on such a tick the bar
                            // shows 0 until the next one.
                            if (totalTime != seek_bar.max) {
                                seek_bar.progress = 0
                                tv_cur_time.text = TimeUtils.formatDuration(0)
                                seek_bar.max = totalTime
                                tv_total_time.text = TimeUtils.formatDuration(totalTime.toLong())
                            }
                        }

                    }
                }
            }

        }
        // The first tick is after 300 ms, then every 300 ms. With no book no timer is made, and
        // the timer calls in onDestroy then act on null.
        timerTask?.apply { if (book != null) timer = Timer().also { it.schedule(this, 300, 300) } }

        // Local lists need no download updates. onDestroy still removes the listener tag in both
        // modes.
        if (!isLocal()) {
            registerDownloadListener()
        }
    }

    /**
     * The adapter gets the same local flag that picks the screen's other behaviour.
     */
    override fun createAdapter() = AudioAdapter(isLocal())

    override fun initView() = super.initView().also {
        // Local mode titles the screen with the book title and network mode with the group name,
        // falling back to an empty string if that is null.
        setTitle(if (isLocal()) book?.title ?: "" else parentGroup?.name ?: "")

        // Download-all needs login, a non-empty list and a connection. On Wi-Fi it starts at once;
        // on other networks the dialog's listener starts it. Without a connection only a toast is
        // shown.
        iv_download?.apply {
            visibility = if (isLocal()) View.GONE else View.VISIBLE
            setOnDoubleClickListener {
                if (!LoginUtils.isLoggedIn()) {
                    LoginUtils.showLoginDialog(this@AudioPlayActivity)
                    return@setOnDoubleClickListener
                }

                if (adapter.data.isNotEmpty()) {
                    if (NetUtils.isNetworkConnected(this@AudioPlayActivity)) {
                        if (NetUtils.isWifi(this@AudioPlayActivity)) {
                            downloadAll()
                        } else {
                            DefaultDialog.DefaultDialogBuilder(this@AudioPlayActivity, R.layout.dialog_default).apply {
                                useDefaults()
                                setTitle("当前下载需要使用流量，确定下载吗？")
                                setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                                    override fun onClick(dialog: BaseDialogFragment) {
                                        downloadAll()
                                        dialog.dismiss()
                                    }
                                })
                            }.create().show()
                        }
                    } else {
                        showStringToast("网络未连接，请检查网络设置")
                    }
                }
            }
        }

        iv_alarm?.apply {
            visibility = View.VISIBLE
            setOnDoubleClickListener { AlarmClockActivity.start(this@AudioPlayActivity) }
        }

        setPlayListener()
    }

    /**
     * Every download callback funnels into handle, which matches the task to a row by content
     * rather than by callback kind. The string key is the same one onDestroy passes to
     * removeListener.
     */
    private fun registerDownloadListener() {
        DownloadManager.getInstance().addListener("AudioPlayActivity", object : DownloadListener2 {
            override fun onStatusChanged(sqlDownLoadInfo: DownloadInfoBean, flag: Boolean) {
                sqlDownLoadInfo.handle()
            }

            override fun onCompleted(sqlDownLoadInfo: DownloadInfoBean) {
                sqlDownLoadInfo.handle()
            }

            override fun onFailed(sqlDownLoadInfo: DownloadInfoBean) {
                sqlDownLoadInfo.handle()
            }

            override fun onStarted(sqlDownLoadInfo: DownloadInfoBean) {
                sqlDownLoadInfo.handle()
            }

            override fun onPaused(sqlDownLoadInfo: DownloadInfoBean, flag: Boolean) {
                sqlDownLoadInfo.handle()
            }

        })
    }

    /**
     * Network mode with a group plays the intent list at once, then asks for the group's list; the
     * observer in initObserve plays again with the result.
     */
    override fun loadData() {
        if (isLocal()) {
            playList(audioList)
        } else {
            if (parentGroup == null) {
                setListData(arrayListOf())
            } else {
                playList(audioList)
                //加载网络列表
                viewModel.loadAudioList(parentGroup!!.id)
            }
        }
    }

    private fun isLocal() = mIsLocal

    /**
     * Shows the list first, then restarts the service on it. An empty list stops the service
     * instead, so nothing keeps playing from the previous list.
     */
    private fun playList(list: ArrayList<AudioBean>?) {
        setListData(list)

        list?.apply list@{
            if (isEmpty()) {
                AudioPlayService.instance?.stopService()
            } else {
                val curAudio: AudioBean? = AudioPlayService.instance?.getCurrentAudio()
                // Resumes from the service's current audio only when its id is in this list and
                // the local flag equals AudioPlayService.isRunning. For example, if the current id
                // is at index 5 and the flags agree, playback starts at 5, otherwise at 0.
                val index = indexOfLast {
                    it.id == curAudio?.id && isLocal() == AudioPlayService.isRunning
                }
                AudioPlayService.start(this@AudioPlayActivity, book?.title, book?.coverUrl, book, parentGroup, this@list, if (index != -1) index else 0, isLocal())
                // Syncs speed, mode and play state from a running instance right away, without
                // waiting for the next event.
                val bind = AudioPlayService.instance
                if (bind != null) {
                    showSpeed(bind.playRate)
                    updatePlayType(bind.playType)
                    updatePlayState(bind.playbackState, bind.getCurrentAudio())
                }
            }
        }
    }

    /**
     * Requires book, group and rows, since the task content serialises book and group. Status 0
     * creates a task, 2 and -1 restart an existing task, and other statuses are skipped.
     */
    private fun downloadAll() {
        if (book == null || parentGroup == null || adapter.data.isEmpty()) {
            return
        }

        adapter.data.forEach { audioBean ->
            when (audioBean.status) {
                0 -> downloadAudio(audioBean)
                2,
                -1 -> DownloadManager.getInstance().startTask(audioBean.id)
            }
        }
    }

    /**
     * Stops the position timer so it no longer posts to this screen, and drops the download
     * listener by its tag before the base teardown.
     */
    override fun onDestroy() {
        timerTask?.cancel()
        timer?.cancel()
        DownloadManager.getInstance().removeListener("AudioPlayActivity")
        super.onDestroy()
    }

    /**
     * Subscribers run on the main thread because each one writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateCycleState(event: AudioPlayTypeEvent) {
        LogUtils.logDebug("onUpdateCycleState is ${event.type}")
        updatePlayType(event.type)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdatePlayState(event: AudioPlayStateEvent) {
        LogUtils.logDebug("onUpdatePlayState is ${event.state}")
        updatePlayState(event.state, event.audioBean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateSpeed(event: AudioSpeedEvent) {
        LogUtils.logDebug("onUpdateSpeed is ${event.speed}")
        showSpeed(event.speed)
    }

    /**
     * Each control calls the current service instance, so a tap does nothing while no service
     * exists.
     */
    private fun setPlayListener() {

        iv_next_15.setOnDoubleClickListener {
            AudioPlayService.instance?.fastForward()
        }

        iv_pre_15.setOnDoubleClickListener {
            AudioPlayService.instance?.seekBack()
        }

        iv_play_pre.setOnDoubleClickListener {
            AudioPlayService.instance?.playPrevious()
        }

        iv_play_next.setOnDoubleClickListener {
            AudioPlayService.instance?.playNext(true)
        }

        // Cycles the mode 0 to 1 to 2 and back to 0. The icon changes later, when the service's
        // AudioPlayTypeEvent reaches onUpdateCycleState. Unknown values leave the mode unchanged.
        iv_play_type.setOnDoubleClickListener {
            AudioPlayService.instance?.apply {
                when (playType) {
                    0 -> {
                        changePlayType(1)
                    }

                    1 -> {
                        changePlayType(2)
                    }

                    2 -> {
                        changePlayType(0)
                    }
                }
            }
        }
        // The dialog opens at the service's rate, or 1.0 when no service exists.
        iv_play_speed.setOnDoubleClickListener {
            AudioSpeedDialog.Builder(this).apply {
                setSpeed(AudioPlayService.instance?.playRate ?: 1.0f)
            }.create().show()
        }

        iv_play.setOnDoubleClickListener {
            AudioPlayService.instance?.apply {
                togglePlay()
            }
        }

        seek_bar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Seeking happens only when the touch ends, so dragging does not seek repeatedly. With
            // no instance the inequality is true but let skips, so nothing happens. The loading
            // dialog started here is closed by updatePlayState on the next state event.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (AudioPlayService.instance?.playbackState != AudioPlayState.STOP) {
                    AudioPlayService.instance?.let {
                        viewModel.startLoading()
                        it.seekTo(seekBar.progress.toLong())
                    }
                } else {
                    // In STOP state the drag is undone and the time label reset before the toast.
                    seek_bar.progress = 0
                    tv_cur_time.text = TimeUtils.formatDuration(0)
                    showStringToast("请先开始播放后操作")
                }
            }

        })


        // Restarts the service on the adapter's whole list at the tapped position and marks that
        // row as playing right away.
        adapter.setOnItemClickListener { adapter, _, position ->
            val audioBean = adapter.getItem(position) as AudioBean
            AudioPlayService.start(
                this,
                book?.title,
                book?.coverUrl,
                book,
                parentGroup,
                adapter.data as ArrayList<AudioBean>,
                position,
                isLocal()
            )
            (this.adapter as AudioAdapter).setPlayingId(audioBean.id)
        }

        // The helper drops rapid repeat taps. Only the fl_status view is handled, and any action
        // needs a login.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (DoubleClickHelper.isDoubleClick()) {
                return@setOnItemChildClickListener
            }
            val audioBean: AudioBean = adapter.data[position] as AudioBean
            if (view.id == R.id.fl_status) {
                if (!LoginUtils.isLoggedIn()) {
                    LoginUtils.showLoginDialog(this)
                    return@setOnItemChildClickListener
                }

                // Status 1 or 3 pauses the task, 0 creates one, -1 or 2 restarts one, and 4 asks
                // to delete it. For 0, -1 and 2, mobile data needs confirmation and no connection
                // gives a toast.
                when (audioBean.status) {
                    1,
                    3,
                    -> {
                        DownloadManager.getInstance().pauseTask(audioBean.id)
                    }
                    0 -> {

                        if (NetUtils.isNetworkConnected(this)) {
                            if (NetUtils.isWifi(this)) {
                                downloadAudio(audioBean)
                            } else {
                                DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).apply {
                                    useDefaults()
                                    setTitle("当前下载需要使用流量，确定下载吗？")
                                    setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                                        override fun onClick(dialog: BaseDialogFragment) {
                                            downloadAudio(audioBean)
                                            dialog.dismiss()
                                        }
                                    })
                                }.create().show()
                            }
                        } else {
                            showStringToast("网络未连接，请检查网络设置")
                        }

                    }

                    -1,
                    2 -> {
                        if (NetUtils.isNetworkConnected(this)) {
                            if (NetUtils.isWifi(this)) {
                                DownloadManager.getInstance().startTask(audioBean.id)
                            } else {
                                DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).apply {
                                    useDefaults()
                                    setTitle("当前下载需要使用流量，确定下载吗？")
                                    setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                                        override fun onClick(dialog: BaseDialogFragment) {
                                            DownloadManager.getInstance().startTask(audioBean.id)
                                            dialog.dismiss()
                                        }
                                    })
                                }.create().show()
                            }
                        } else {
                            showStringToast("网络未连接，请检查网络设置")
                        }

                    }
                    4 -> {
                        DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).apply {
                            useDefaults()
                            setTitle("确认要删除吗？")
                            setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                                override fun onClick(dialog: BaseDialogFragment) {
                                    //删除下载文件
                                    DownloadManager.getInstance().removeTask(audioBean.id)
                                    // After the task is removed the row goes back to status 0, so
                                    // the next tap offers a new download.
                                    audioBean.status = 0
                                    adapter.notifyItemChanged(position)
                                    dialog.dismiss()
                                }
                            })
                        }.create().show()
                    }
                }
            }
        }

        // Long-press delete exists only in local mode, where rows are already-saved files.
        if (isLocal()) {
            adapter.setOnItemLongClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as AudioBean
                DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default).apply {
                    setTitle("确认要删除吗？")
                    useDefaults()
                    setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                        override fun onClick(dialog: BaseDialogFragment) {
                            AudioPlayService.instance?.apply {
                                // Deleting the item now playing first stops the service and resets
                                // the seek bar and both time labels.
                                if (getCurrentAudio()?.id == item.id) {
                                    AudioPlayService.instance?.stopService()
                                    this@AudioPlayActivity.apply {
                                        seek_bar.progress = 0
                                        tv_cur_time.text = TimeUtils.formatDuration(0)
                                        tv_total_time.text = TimeUtils.formatDuration(0)
                                    }
                                }
                            }

                            //删除下载文件
                            DownloadManager.getInstance().removeTask(item.id)

                            // The screen closes once its last row is removed, so it never shows an
                            // empty local list.
                            this@AudioPlayActivity.adapter.remove(position)
                            if (this@AudioPlayActivity.adapter.data.size == 0) {
                                finish()
                            }
                            dialog.dismiss()
                        }
                    })
                }.create().show()
                // Returning true consumes the long press so no item click follows it.
                true
            }
        }
    }

    /**
     * Nothing is queued unless both book and group exist. The content JSON holds the audio, book
     * and group, and handle later reads it back to find the row. The type value 1 is the one
     * handle and initObserve filter on.
     */
    private fun downloadAudio(audioBean: AudioBean) {
        book?.apply Book@{
            parentGroup?.apply Group@{
                DownloadManager.getInstance().addTask(
                    audioBean.id,
                    audioBean.realUrl,
                    GsonUtils.toJson(BookDownloadBean(audioBean, this@Book, this@Group)),
                    1,
                )
            }
        }
    }

    /**
     * Skips tasks of other types and tasks with empty content, then parses the content into the
     * bean that downloadAudio stores.
     */
    private fun DownloadInfoBean.handle() {
        if (book == null) return
        if (this.type != 1) return
        if (content.isEmpty()) return

        val downloadBean = GsonUtils.fromJson<BookDownloadBean>(content, BookDownloadBean::class.java)
        adapter.data.forEachIndexed { position, audioBean ->
            if (book!!.id == downloadBean.bookBean.id && audioBean.id == downloadBean.audioBean.id) {
                // Progress is copied on every callback, but status and local path only when the
                // state changes. The row is redrawn either way.
                audioBean.progress = progress
                if (audioBean.status != this.downloadState) {
                    audioBean.status = this.downloadState
                    audioBean.localPath = filePath
                }
                adapter.notifyItemChanged(position)
                return@handle
            }
        }
    }

    /**
     * Each network item gets the download state of the task whose resourceId matches its id. The
     * task's content is then rewritten with the current audio, book and group and saved, so later
     * callbacks parse fresh data.
     */
    override fun initObserve() {
        observeResult(viewModel.audioListResult) { result ->
            val list = result.data

            val downloadList = DownloadManager.getInstance().getTasksByType(1)
            list.forEachIndexed { index, audioBean ->
                audioBean.position = parentGroup!!.position + index
                downloadList.forEach { info ->
                    if (audioBean.id == info.resourceId) {
                        audioBean.status = info.downloadState
                        audioBean.progress = info.progress
                        audioBean.localPath = info.filePath

                        info.content = GsonUtils.toJson(BookDownloadBean(audioBean, book!!, parentGroup!!))
                        info.save()
                    }
                }
            }

            val data = arrayListOf<AudioBean>()
            data.addAll(list)
            // An empty network result falls back to the intent list rather than stopping playback.
            if (data.isEmpty() && audioList.isNotEmpty()) {
                playList(audioList)
            } else {
                playList(data)
            }
        }
    }

    private fun showSpeed(speed: Float) {
        // The float is shown as-is with an x suffix, for example 1.5f becomes "1.5x".
        tv_play_speed.setText("${speed}x")
    }

    /**
     * ERROR and AUTO_COMPLETE also reset the seek bar and time label; PLAY shows the pause icon
     * and the others show the play icon. Every state closes the seek loading dialog and resets the
     * highlighted row, using 0 when there is no audio.
     */
    private fun updatePlayState(state: Int, audioBean: AudioBean?) {
        when (state) {
            AudioPlayState.ERROR -> {
                seek_bar.progress = 0
                tv_cur_time.text = TimeUtils.formatDuration(0)
                iv_play.setImageResource(R.drawable.icon_audio_play)
            }
            AudioPlayState.PLAY -> {
                iv_play.setImageResource(R.drawable.icon_audio_pause)
            }
            AudioPlayState.PAUSE,
            AudioPlayState.STOP -> {
                iv_play.setImageResource(R.drawable.icon_audio_play)
            }
            AudioPlayState.AUTO_COMPLETE -> {
                seek_bar.progress = 0
                tv_cur_time.text = TimeUtils.formatDuration(0)
                iv_play.setImageResource(R.drawable.icon_audio_play)
            }
        }
        viewModel.finishLoading()
        (adapter as AudioAdapter).setPlayingId(audioBean?.id ?: 0L)
        adapter.notifyDataSetChanged()
    }

    /**
     * Picks the icon for the mode that the button cycles; unknown values keep the current icon.
     */
    private fun updatePlayType(type: Int) {
        when (type) {
            0 -> {
                iv_play_type.setImageResource(R.drawable.icon_play_normal)
            }
            1 -> {
                iv_play_type.setImageResource(R.drawable.icon_play_loop)
            }
            2 -> {
                iv_play_type.setImageResource(R.drawable.icon_play_single)
            }
        }
    }

    /**
     * 获取布局 ID
     *
     * @return 布局 ID
     */
    override fun getLayoutId() = R.layout.activity_audio_play

    companion object {
        /**
         * Writes the extras that handleIntent and the lazy local flag read back, and passes the
         * intent through BaseActivity.wrapIntent before starting it.
         */
        fun launch(
            context: Context,
            book: BookBean?,
            parent: AudioGroupBean?,
            audios: ArrayList<AudioBean>? = null,
            isLocal: Boolean = false
        ) {
            val intent = Intent(context, AudioPlayActivity::class.java)
            intent.putExtra("object", book)
            intent.putExtra("audio_parent", parent)
            intent.putExtra("audioList", audios)
            intent.putExtra("isLocal", isLocal)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }

        /**
         * Nothing is launched while no service instance exists.
         */
        fun launchFromService(context: Context) {
            AudioPlayService.instance?.apply {
                // Reopens the screen with the service's current book, group and list. The local
                // flag is taken from isRunning.
                launch(context, book, audioParent, audioList, AudioPlayService.isRunning)
            }
        }
    }
}
