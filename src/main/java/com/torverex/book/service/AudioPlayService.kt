/*
 * Runs audio playback as a started, unbound service that keeps a playlist and a current index, and
 * drives the shared AudioPlayerManager from them. Callers go through the companion's start and
 * startInternal. The first call packs the playlist into an intent and starts the service, and
 * onStartCommand unpacks it into playAudio. Later calls reach the live instance directly.
 * playAudio picks a local file, a direct URL or a course URL fetched by startAudioCourse, then
 * refreshes the notification. Player callbacks and the control methods move position, and state
 * changes are broadcast on EventBus as play-state, speed or play-type events.
 */
package com.torverex.book.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import app.receiver.ScreenOffReceiver
import app.server.ApiUrls

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.torverex.base.utils.FileUtils
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.ktxRunOnUi
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.AudioGroupBean
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.event.AudioPlayState
import com.torverex.book.bean.event.AudioPlayStateEvent
import com.torverex.book.bean.event.AudioPlayTypeEvent
import com.torverex.book.bean.event.AudioSpeedEvent
import com.torverex.book.model.repository.CourseRepository
import com.torverex.book.utils.AlarmClockManager
import com.torverex.book.utils.AudioNotificationManager
import com.torverex.book.utils.AudioPlayerManager
import com.torverex.book.widget.AudioPlayer

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class AudioPlayService : Service(), LifecycleOwner {

    /**
     * Index into audioList of the current track; getCurrentAudio returns null whenever it is at or
     * past the list size.
     */
    var position: Int = 0
    var audioList: ArrayList<AudioBean>? = null

    /**
     * Pending course-URL lookup; startAudioCourse cancels the previous one before launching a new
     * one.
     */
    private var courseJob: Job? = null

    var audioParent: AudioGroupBean? = null

    var book: BookBean? = null

    /**
     * Repeat mode read by onAutoComplete and playNext: 0 stops after the last track, 1 wraps to
     * the first, 2 replays the current track.
     */
    var playType = 0

    var title: String? = null
    var cover: String? = null

    /**
     * Makes the service a LifecycleOwner so startAudioCourse can observe LiveData with it;
     * onCreate, onStartCommand and onDestroy move it to CREATED, RESUMED and DESTROYED.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    companion object {

        /**
         * Set in onCreate and cleared in onDestroy, so it is non-null while the service exists;
         * startInternal uses it to choose between starting the service and calling it directly.
         */
        var instance: AudioPlayService? = null
            private set

        /**
         * Set from the isFile argument of startInternal; when true, playAudio plays
         * audio.localPath without checking status or whether the file exists.
         */
        var isRunning = false

        /**
         * Same as startInternal with play type 0.
         */
        fun start(
            context: Context,
            title: String?,
            cover: String?,
            book: BookBean?,
            audioParent: AudioGroupBean?,
            audioList: ArrayList<AudioBean>,
            position: Int,
            isFile: Boolean
        ) {
            startInternal(context, title, cover, book, audioParent, audioList, position, isFile, 0)
        }

        fun startInternal(
            context: Context,
            title: String?,
            cover: String?,
            book: BookBean?,
            audioParent: AudioGroupBean?,
            audioList: ArrayList<AudioBean>,
            position: Int,
            isFile: Boolean,
            type: Int
        ) {
            // Assigned before the empty-list check, so it changes even when nothing gets played.
            isRunning = isFile

            // An empty list returns early; position is expected to be a valid index into
            // audioList, since audioList[position] is read below.
            if (audioList.isEmpty()) return
            if (instance == null) {
                val intent = Intent(context, AudioPlayService::class.java)
                intent.putParcelableArrayListExtra("list", audioList)
                intent.putExtra("position", position)
                intent.putExtra("type", type)
                intent.putExtra("title", title)
                intent.putExtra("object", book)
                intent.putExtra("audio_parent", audioParent)
                intent.putExtra("cover", cover)
                intent.putExtra("isLocal", isFile)
                // Android 8.0 (API 26) and later need startForegroundService to start a service
                // while the app may be in the background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } else {
                instance?.title = title
                instance?.cover = cover
                instance?.audioParent = audioParent
                // Example: the current track has id 7 and audioList[position].id is 7, so playback
                // continues undisturbed; any other id replays from the new list and position.
                val current = instance?.getCurrentAudio()
                if (current != null && current.id == audioList[position].id) {
                    // 如果是当前播放的音频，不做处理
                } else {
                    instance?.playAudio(audioList, position)
                }
                // List and index are stored even when playback was left alone, so later next and
                // previous calls walk the new list.
                instance?.audioList = audioList
                instance?.position = position
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    var playRate = 1.0f
        private set

    /**
     * Lazy so the same receiver object is registered in onCreate and unregistered in onDestroy.
     */
    private val receiver by lazy { ScreenOffReceiver() }

    override fun onCreate() {
        super.onCreate()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // 监听锁屏广播
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        registerReceiver(receiver, intentFilter)

        LogUtils.logInfo("onCreate")
        instance = this

        // The callback is installed before onStartCommand's first playAudio, so the first prepare
        // and completion events are handled.
        initPlayerCallBack()
        // Speed starts at 1.0 to match playRate; the two posts let listeners sync their UI with a
        // fresh service.
        AudioPlayerManager.setSpeed(1.0f)
        EventBus.getDefault().post(AudioPlayTypeEvent(playType))
        EventBus.getDefault().post(AudioSpeedEvent(playRate))


        // Shows a blank notification with the pause icon at once, before any track data arrives.
        AudioNotificationManager.Builder().apply {
            playIcon = R.drawable.icon_audio_pause
            title = ""
            content = ""
            imageUrl = ""
        }.apply()
    }

    private fun initPlayerCallBack() {
        AudioPlayerManager.setVideoCallBack(object : GSYSampleCallBack() {

            override fun onPlayError(url: String?, vararg objects: Any?) {
                var text = "播放错误"
                // The second callback argument is checked as an AudioPlayer to tell a missing
                // network apart from other errors.
                if ((objects.getOrNull(1) as? AudioPlayer)?.netStateNone() == true) {
                    text = "网络未连接，请检查网络设置"
                }
                showStringToast(text)
                LogUtils.logDebug(text)
                // The player is reset and ERROR posted only when a current track exists.
                getCurrentAudio()?.let { audio ->
                    AudioPlayerManager.reset()
                    EventBus.getDefault()
                        .post(AudioPlayStateEvent(AudioPlayState.ERROR, audio))
                }
            }

            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                LogUtils.logDebug("播放结束")
                // A running alarm clock takes precedence over the repeat mode: it is reset and
                // playback ends after this track.
                if (AlarmClockManager.isRunning()) {
                    AlarmClockManager.reset()
                    notifyStopped()
                    return
                }
                when (playType) {
                    0 -> playNext()
                    1 -> playNext()
                    // Mode 2 replays the same index through resume, which calls playAudio again.
                    2 -> resume()
                }
            }

            override fun onStartPrepared(url: String?, vararg objects: Any?) {
                LogUtils.logDebug("开始缓冲")
            }

            // PLAY is posted when buffering finishes, not when playback is requested.
            override fun onPrepared(url: String?, vararg objects: Any?) {
                LogUtils.logDebug("缓冲完成")
                getCurrentAudio()?.let { audio ->
                    EventBus.getDefault()
                        .post(AudioPlayStateEvent(AudioPlayState.PLAY, audio))
                }
            }
        })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        intent?.apply {
            // Extras use the keys written in startInternal; a missing type or position falls back
            // to 0.
            playType = getIntExtra("type", 0)
            title = getStringExtra("title")
            cover = getStringExtra("cover")
            audioParent = getParcelableExtra("audio_parent")
            book = getParcelableExtra("object")
            playAudio(
                getParcelableArrayListExtra("list"),
                getIntExtra("position", 0)
            )
        }

        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // the process is killed.
        return Service.START_NOT_STICKY
    }

    private fun startAudioCourse(audio: AudioBean) {
        courseJob?.cancel()
        // The coroutine only hops to the UI thread, where LiveData.observe must be called.
        courseJob = GlobalScope.launch {
            ktxRunOnUi {
                CourseRepository.getUrl(audio.id).observe(this@AudioPlayService) { result ->
                    if (getCurrentAudio()?.id != audio.id) return@observe
                    if (result.isFailure) {
                        showStringToast("获取音频文件失败")
                        return@observe
                    }
                    val content = result.getOrNull()
                    val list = content?.data ?: return@observe
                    if (list.size == 0) {
                        list.showStringToast("获取音频文件失败")
                        return@observe
                    }
                    // The last entry of the returned list is used; with three entries that is
                    // index 2.
                    val url = list[list.size - 1].url
                    // Caching the URL in path lets a later playAudio of this track skip the lookup
                    // and stream realUrl.
                    getCurrentAudio()?.path = url
                    AudioPlayerManager.playUrl(url)
                }
            }
        }
    }

    /**
     * Source choice: the isRunning flag forces the local file; otherwise status 4 with an existing
     * localPath plays offline; otherwise an empty path triggers the course lookup and a non-empty
     * one streams realUrl.
     */
    private fun playAudio(list: ArrayList<AudioBean>?, position: Int) {
        audioList = list
        this.position = position

        getCurrentAudio()?.let { audio ->
            if (isRunning) {
                AudioPlayerManager.playLocal(audio.localPath)
            } else if (audio.status == 4 && FileUtils.fileExists(audio.localPath)) {
                AudioPlayerManager.playLocal(audio.localPath)
            } else {
                if (TextUtils.isEmpty(audio.path)) {
                    startAudioCourse(audio)
                } else {
                    AudioPlayerManager.playUrl(audio.realUrl)
                }
            }

            AudioNotificationManager.Builder().apply {
                playIcon = R.drawable.icon_audio_pause
                title = audio.title
                // Falls back to the fixed app-name string when no album title was given.
                content = this@AudioPlayService.title ?: "悦读书苑"
                // The cover is appended to ApiUrls.baseUrl, so it must be a relative path; no
                // cover gives an empty URL.
                imageUrl = cover?.let { ApiUrls.baseUrl + it } ?: ""
            }.apply()
        }
    }

    fun getCurrentAudio(): AudioBean? {
        // Null for a missing or empty list or an index at or past the end, so callers can skip
        // work with ?.let.
        if (audioList == null || audioList?.isEmpty() == true || position >= audioList!!.size) return null
        return audioList!![position]
    }

    /**
     * Read from the player on each access, not stored: PLAY if playing, else PAUSE if paused,
     * otherwise STOP.
     */
    val playbackState: Int
        get() = if (AudioPlayerManager.isPlaying()) {
            AudioPlayState.PLAY
        } else if (AudioPlayerManager.isPaused()) {
            AudioPlayState.PAUSE
        } else {
            AudioPlayState.STOP
        }

    fun refreshNotification() {
        AudioNotificationManager.instance.forceUpdate()
    }

    /**
     * Does nothing when there is no current track.
     */
    fun pauseAudio() {
        getCurrentAudio()?.let { audio ->
            AudioPlayerManager.pauseIfPlaying()
            AudioNotificationManager.Builder().apply {
                playIcon = R.drawable.icon_audio_play
            }.apply()
            EventBus.getDefault().post(AudioPlayStateEvent(AudioPlayState.PAUSE, audio))
        }
    }

    /**
     * Calls playAudio with the stored list and index, which picks the source again and rebuilds
     * the notification.
     */
    fun resume() {
        playAudio(audioList, position)
    }

    /**
     * At the last index, loop true wraps to 0; otherwise play type 0 ends with notifyStopped and
     * other types wrap to 0. Example: 3 tracks at index 2, type 0, loop false, so playback stops.
     */
    fun playNext(loop: Boolean = false) {
        audioList?.apply {
            if (isEmpty()) return
            if (this@AudioPlayService.position < size - 1) {
                this@AudioPlayService.position++
                playAudio(this, this@AudioPlayService.position)
            } else {
                if (loop) {
                    this@AudioPlayService.position = 0
                    playAudio(this, this@AudioPlayService.position)
                } else {
                    if (playType == 0) {
                        notifyStopped()
                    } else {
                        this@AudioPlayService.position = 0
                        playAudio(this, this@AudioPlayService.position)
                    }
                }
            }
        }
    }

    /**
     * Wraps from the first track to the last whatever the play type; with 5 tracks at index 0 the
     * new index is 4.
     */
    fun playPrevious() {
        audioList?.apply {
            if (isEmpty()) return
            if (this@AudioPlayService.position > 0) {
                this@AudioPlayService.position--
                playAudio(this, this@AudioPlayService.position)
            } else {
                this@AudioPlayService.position = size - 1
                playAudio(this, this@AudioPlayService.position)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        courseJob?.cancel()

        // STOP must be posted before audioList is set to null, or getCurrentAudio would return
        // null and no event would go out.
        getCurrentAudio()?.let { audio ->
            EventBus.getDefault().post(AudioPlayStateEvent(AudioPlayState.STOP, audio))
        }
        unregisterReceiver(receiver)
        audioList = null
        // The callback is cleared before release so no further player events reach this service.
        AudioPlayerManager.apply {
            clearVideoCallBack()
            release()
        }
        AudioNotificationManager.instance.cancelNotification()

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

        // Cleared last so a later startInternal starts a new service instead of calling this one.
        instance = null
        LogUtils.logDebug("onDestroy")
    }


    // ====================================== 控制器回调 ======================================

    fun stopService() {
        instance?.stopSelf()
    }

    fun togglePlay() {
        if (AudioPlayerManager.isPlaying()) {
            pauseAudio()
        } else {
            resume()
        }
    }

    fun fastForward() {
        val player = AudioPlayerManager.audioPlayer
        // Nothing happens in player state 3. Otherwise it jumps 15 s only if more than 16 s
        // remain: duration 100,000 ms at 80,000 ms seeks to 95,000, and at 90,000 it stays put.
        if (player.getState() != 3) {
            val position = player.getCurrentPositionWhenPlaying()
            if (player.getDuration() - position > 16_000L) {
                seekTo(position + 15000)
            }
        }
    }

    fun seekBack() {
        val position = AudioPlayerManager.audioPlayer.getCurrentPositionWhenPlaying()
        // Jumps back 15 s only when more than 16 s have played; at 10,000 ms nothing happens.
        if (position > 16_000L) {
            seekTo(position - 15000)
        }
    }

    fun seekTo(position: Long) {
        AudioPlayerManager.seekTo(position)
    }

    /**
     * Unlike notifyStopped, this also resets the player; both post AUTO_COMPLETE and switch the
     * notification to the play icon.
     */
    fun stop() {
        getCurrentAudio()?.let { audio ->
            AudioPlayerManager.reset()
            AudioNotificationManager.Builder().apply {
                playIcon = R.drawable.icon_audio_play
            }.apply()
            EventBus.getDefault().post(AudioPlayStateEvent(AudioPlayState.AUTO_COMPLETE, audio))
        }
    }

    /**
     * Leaves the player untouched; onAutoComplete and playNext call it when playback has already
     * ended.
     */
    fun notifyStopped() {
        getCurrentAudio()?.let { audio ->
            AudioNotificationManager.Builder().apply {
                playIcon = R.drawable.icon_audio_play
            }.apply()
            EventBus.getDefault().post(AudioPlayStateEvent(AudioPlayState.AUTO_COMPLETE, audio))
        }
    }

    fun changeSpeed(rate: Float) {
        // Calls with the current rate are ignored, so no duplicate AudioSpeedEvent is posted.
        if (rate == playRate) return
        playRate = rate
        AudioPlayerManager.setSpeed(playRate)
        EventBus.getDefault().post(AudioSpeedEvent(playRate))
    }

    fun changePlayType(newType: Int) {
        // Calls with the current type are ignored, so no duplicate AudioPlayTypeEvent is posted.
        if (newType == playType) return
        playType = newType
        EventBus.getDefault().post(AudioPlayTypeEvent(playType))
    }
}
