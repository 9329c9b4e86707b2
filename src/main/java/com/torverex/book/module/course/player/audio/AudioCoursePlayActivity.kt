/*
 * Shows a playback screen for a list of audio items passed in through intent extras, and drives
 * the shared AudioPlayService rather than playing audio itself. On load it shows the list, picks
 * the item the service is already playing (or the first item), starts the service on it and then
 * reads back its rate, play type and state. Buttons, list taps and the seek bar forward commands
 * to the service. A timer polls the player every 300 ms for position and duration. EventBus
 * handlers redraw play type, state and speed whenever the service reports a change. The timer task
 * is built in handleIntent, scheduled by startTimer and cancelled with its timer in onDestroy.
 */
package com.torverex.book.module.course.player.audio

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import app.resources.annotation.AutoTrack
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.BaseListActivity
import com.torverex.base.dialog.DialogLoading
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.TimeUtils
import com.torverex.base.utils.ktxRunOnUi
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.event.AudioPlayState
import com.torverex.book.bean.event.AudioPlayStateEvent
import com.torverex.book.bean.event.AudioPlayTypeEvent
import com.torverex.book.bean.event.AudioSpeedEvent
import com.torverex.book.dialog.AudioSpeedDialog
import com.torverex.book.module.book.audio.alarm.AlarmClockActivity
import com.torverex.book.service.AudioPlayService
import com.torverex.book.utils.AudioPlayerManager
import kotlinx.android.synthetic.main.activity_audio_play.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer
import java.util.TimerTask

@AutoTrack
class AudioCoursePlayActivity : BaseListActivity<AudioCoursePlayViewModel, AudioBean>() {

    override fun createLoadingDialog(): DialogLoading {
        return DialogLoading.LoadingBuilder(this).setDimEnabled(true).create()
    }

    /**
     * Created in handleIntent, scheduled by startTimer and cancelled in onDestroy.
     */
    private var timerTask: TimerTask? = null

    private var timer: Timer? = null

    /**
     * A missing "list" extra gives an empty list, so handleIntent never starts the timer and
     * loadAudioList stops the service.
     */
    private val mAudioList by lazy {
        intent.getParcelableArrayListExtra<AudioBean>("list") ?: arrayListOf()
    }

    /**
     * Missing title or cover extras become empty strings before they reach AudioPlayService.start.
     */
    private val mTitle by lazy { intent.getStringExtra("title") ?: "" }

    private val mCover by lazy { intent.getStringExtra("cover") ?: "" }

    companion object {
        /**
         * Reopens this screen with the running service's title, cover and list, and does nothing
         * when no service instance exists.
         */
        fun launchFromService(context: Context) {
            AudioPlayService.instance?.let {
                startWithParams(context, it.title, it.cover, it.audioList)
            }
        }

        /**
         * The three extras use the keys read by the lazy fields above.
         */
        internal fun startWithParams(context: Context, title: String?, cover: String?, list: ArrayList<AudioBean>?) {
            val intent = Intent(context, AudioCoursePlayActivity::class.java)
            intent.putExtra("list", list)
            intent.putExtra("title", title)
            intent.putExtra("cover", cover)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun handleIntent(intent: Intent) {
        timerTask = object : TimerTask() {
            override fun run() {
                // The task runs on the Timer's background thread, so every view update is posted
                // to the UI thread.
                this.ktxRunOnUi {
                    if (AudioPlayService.instance != null) {
                        val max = AudioPlayerManager.audioPlayer.duration.toInt()
                        val pos = AudioPlayerManager.audioPlayer.currentPositionWhenPlaying
                        // Progress is written only for a positive position, so a position of 0
                        // leaves the previous value until the duration check below.
                        if (pos > 0) {
                            seek_bar.progress = pos.toInt()
                            tv_cur_time.text = TimeUtils.formatDuration(pos)
                        }
                        if (max == 0) {
                            tv_cur_time.text = TimeUtils.formatDuration(0)
                        }
                        // A changed duration means a new track, so the progress is reset before
                        // max is replaced. For example, a duration going from 95000 to 180000
                        // shows 0 first and then sets max to 180000, overriding any position
                        // written earlier in this tick.
                        if (max != seek_bar.max) {
                            seek_bar.progress = 0
                            tv_cur_time.text = TimeUtils.formatDuration(0L)
                            seek_bar.max = max
                            tv_total_time.text = TimeUtils.formatDuration(max.toLong())
                        }
                    }
                }
            }
        }
        // With no items there is nothing to track, so no timer is scheduled.
        if (mAudioList.isNotEmpty()) {
            startTimer()
        }
    }

    override fun createAdapter(): BaseQuickAdapter<AudioBean, *> {
        return AudioCourseAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_play
    }

    override fun initView() {
        super.initView()
        // findViewById may return null when the layout has no alarm icon; the icon is shown only
        // when it is present.
        val alarmClock = findViewById<AppCompatImageView>(R.id.iv_alarm)
        alarmClock?.let {
            it.visibility = View.VISIBLE
            it.setOnDoubleClickListener {
                AlarmClockActivity.start(this)
            }
        }
        setTitle(mTitle)
        setPlayListener()
    }

    override fun loadData() {
        loadAudioList(mAudioList)
    }

    /**
     * The scan covers the whole list and the last matching id wins. With no service, or no match,
     * playback starts at index 0. For example, if the service is playing id 7 at position 2, index
     * is 2 and the current track continues.
     */
    private fun loadAudioList(list: ArrayList<AudioBean>) {
        setListData(list)
        if (list.isEmpty()) {
            AudioPlayService.instance?.stopService()
            return
        }
        var index = -1
        list.forEachIndexed { ii, bean ->
            val matched = AudioPlayService.instance?.let {
                it.getCurrentAudio()?.id == bean.id
            } ?: false
            if (matched) {
                index = ii
            }
        }
        if (index == -1) {
            index = 0
        }
        // mAudioList is the same object loadData passed in as list.
        AudioPlayService.start(this, mTitle, mCover, null, null, mAudioList, index, false)
        // Reads the service state right after start; later changes arrive through the event
        // handlers below.
        AudioPlayService.instance?.let {
            updateSpeedText(it.playRate)
            updatePlayType(it.playType)
            updatePlayState(it.playbackState, it.getCurrentAudio())
        }
    }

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

        iv_play_type.setOnDoubleClickListener {
            AudioPlayService.instance?.let {
                // Cycle the play type: 0 -> 1 -> 2 -> 0
                val type: Int = when (it.playType) {
                    0 -> 1
                    1 -> 2
                    2 -> 0
                    else -> -1
                }
                // Any other play type leaves the service unchanged.
                if (type != -1) {
                    it.changePlayType(type)
                }
            }
        }
        iv_play_speed.setOnDoubleClickListener {
            // The dialog opens at the service's current rate, or at 1.0 when there is no service.
            AudioSpeedDialog.Builder(this)
                .setSpeed(AudioPlayService.instance?.playRate ?: 1.0f)
                .create()
                .show()
        }


        iv_play.setOnDoubleClickListener {
            AudioPlayService.instance?.togglePlay()
        }

        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // A null service also takes this branch, since null != 3; loading starts only when
                // a service is there, and is cleared by the next updatePlayState.
                if (AudioPlayService.instance?.playbackState != AudioPlayState.STOP) {
                    AudioPlayService.instance?.let {
                        viewModel.startLoading()
                        it.seekTo(seekBar.progress.toLong())
                    }
                } else {
                    // When playback is stopped, the drag is undone and the user is told to start
                    // playback first.
                    seek_bar.progress = 0
                    tv_cur_time.text = TimeUtils.formatDuration(0L)
                    showStringToast("请先开始播放后操作")
                }
            }
        })
        // A tap restarts the service at the tapped position with the adapter's current data. The
        // row is marked right away instead of waiting for the state event.
        adapter.setOnItemClickListener { baseAdapter, _, position ->
            val bean = baseAdapter.getItem(position) as AudioBean
            AudioPlayService.start(
                this,
                mTitle,
                mCover,
                null,
                null,
                baseAdapter.data as ArrayList<AudioBean>,
                position,
                false
            )
            (adapter as AudioCourseAdapter).setPlayingId(bean.id)
        }
    }

    /**
     * Values 0, 1 and 2 follow the cycle order used by iv_play_type; any other value leaves the
     * icon as it is.
     */
    private fun updatePlayType(playType: Int) {
        when (playType) {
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
     * ERROR and AUTO_COMPLETE also reset the seek bar and time. Every state, including unknown
     * ones, ends the loading started by a seek and marks the playing row again. A null audio marks
     * id 0L.
     */
    private fun updatePlayState(state: Int, audioBean: AudioBean?) {
        when (state) {
            AudioPlayState.ERROR -> {
                seek_bar.progress = 0
                tv_cur_time.text = TimeUtils.formatDuration(0L)
                iv_play.setImageResource(R.drawable.icon_audio_play)
            }
            AudioPlayState.PLAY -> {
                iv_play.setImageResource(R.drawable.icon_audio_pause)
            }
            AudioPlayState.PAUSE -> {
                iv_play.setImageResource(R.drawable.icon_audio_play)
            }
            AudioPlayState.STOP -> {
                iv_play.setImageResource(R.drawable.icon_audio_play)
            }
            AudioPlayState.AUTO_COMPLETE -> {
                seek_bar.progress = 0
                tv_cur_time.text = TimeUtils.formatDuration(0L)
                iv_play.setImageResource(R.drawable.icon_audio_play)
            }
        }
        viewModel.finishLoading()
        val courseAdapter = adapter as AudioCourseAdapter
        courseAdapter.setPlayingId(audioBean?.id ?: 0L)
        courseAdapter.notifyDataSetChanged()
    }

    private fun updateSpeedText(speed: Float) {
        // Kotlin's Float formatting gives "1.0x" for 1.0f and "1.5x" for 1.5f.
        tv_play_speed.text = "${speed}x"
    }

    private fun startTimer() {
        // Cancels any earlier timer so that two timers never poll at once.
        timer?.cancel()
        val timer = Timer()
        this.timer = timer
        // The first run comes after 300 ms, then one every 300 ms.
        timer.schedule(timerTask, 300, 300)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling so that nothing is posted to views after the screen is destroyed.
        timerTask?.cancel()
        timer?.cancel()
    }

    /**
     * EventBus delivers this on the main thread, so the views can be updated directly.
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
        updateSpeedText(event.speed)
    }

    override fun initObserve() {

    }
}
