package com.torverex.book.audio

import android.content.ClipboardManager
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.server.ApiUrls
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.TestBackend.await
import com.torverex.book.bean.AudioBean
import com.torverex.book.dialog.AudioSpeedDialog
import com.torverex.book.dialog.ResourceDialog
import com.torverex.book.dialog.time.TimePickerDialog
import com.torverex.book.idle
import com.torverex.book.module.book.audio.AudioListActivity
import com.torverex.book.module.user.login.LoginDialogFragment
import com.torverex.book.model.repository.BookRepository
import com.torverex.book.module.book.audio.alarm.AlarmClockActivity
import com.torverex.book.module.book.audio.play.AudioPlayActivity
import com.torverex.book.module.download.OfflineCacheActivity
import com.torverex.book.module.download.OfflineCacheFragment
import com.torverex.book.row
import com.torverex.book.service.AudioPlayService
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.AlarmClockManager
import com.torverex.book.utils.AudioPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Part 10: the audio player, its service, the sleep timer and the mini player, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AudioPlayTest : PlayerTestBase() {

    /** The media the stand-in serves last 2 s. */
    private fun knownDurations() {
        listOf(5101, 5102).forEach {
            // The shadow retriever answers by the exact URL the player will open, so this duration
            // is reported without reading the file; the completion test's 2.5 s idles rely on it.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("${ApiUrls.baseUrl}/media/audio-$it.wav"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        }
    }

    private fun openAudioBook(): AudioListActivity {
        // Book 1005 also carries the netdisk link and password that the first test reads.
        val book = await(BookRepository.bookDetail(1005)).getOrThrow().data
        AudioListActivity.start(app, book, book.id, book.disk, book.diskPassword)
        val list = openStarted(AudioListActivity::class.java)
        // Both chapter groups must be bound before row(0) can be looked up inside the outer list.
        until("groups") { list.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount == 2 }
        return list
    }

    /** Opens the audio book and plays its first chapter ("狐狸和葡萄", two items); the host starts the service. */
    private fun play(): Pair<AudioPlayActivity, AudioPlayService> {
        val list = openAudioBook()
        // Taps the first item of the inner list in the first group, which starts AudioPlayActivity
        // with that group's two items.
        tap(list.row(0).findViewById<RecyclerView>(R.id.rv_item).findViewHolderForAdapterPosition(0)!!.itemView)
        val player = openStarted(AudioPlayActivity::class.java)
        until("play list") { player.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount == 2 }
        val s = runService()
        // The wait's own label treats playbackState 1 as playing.
        until("playing") { s.playbackState == 1 }
        return player to s
    }

    @Test
    fun netdiskLinkNeedsSignInThenCopies() {
        val list = openAudioBook()
        // Signed out, the netdisk button opens LoginDialogFragment; single() fails if there are
        // zero such fragments or more than one.
        list.onRightClick(null)
        idle(600)
        list.supportFragmentManager.fragments.filterIsInstance<LoginDialogFragment>().single()
        TestBackend.signIn("13912345678")
        list.onRightClick(null)
        idle(600)
        val dialog = list.supportFragmentManager.fragments.filterIsInstance<ResourceDialog>().single()
        assertEquals("链接：https://pan.example/s/aesop", dialog.requireView().findViewById<TextView>(R.id.tv_link).text.toString())
        tap(dialog.requireView().findViewById(R.id.tv_define))
        // The copied text is the shown link line plus the password on a second line.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals("链接：https://pan.example/s/aesop\n密码：8k2m", clip.toString())
    }

    @Test
    fun playPauseAndNext() {
        val (player, service) = play()
        assertEquals(5101L, service.getCurrentAudio()!!.id)
        assertEquals(R.drawable.icon_audio_pause, icon(player, R.id.iv_play))
        tap(player.findViewById(R.id.iv_play))
        // Tapping the play button while playing leaves the service in state 2 and flips the icon
        // to the play drawable.
        assertEquals(2, service.playbackState)
        assertEquals(R.drawable.icon_audio_play, icon(player, R.id.iv_play))
        tap(player.findViewById(R.id.iv_play_next))
        until("next playing") { service.playbackState == 1 }
        // Next moves from item 5101 to 5102 and playback resumes once the new item loads.
        assertEquals(5102L, service.getCurrentAudio()!!.id)
    }

    @Test
    fun skipsAndTheBarSeekWithinTheItemAndPreviousWrapsToTheLast() {
        // Only item 5101 gets a 60 s duration here, so 15 s skips and a 40 s seek all stay inside
        // one item.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("${ApiUrls.baseUrl}/media/audio-5101.wav"),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "60000")
        val (player, service) = play()
        val audio = AudioPlayerManager.audioPlayer
        tap(player.findViewById(R.id.iv_next_15))
        // The range allows for the time played before the tap plus the 600 ms that tap idles.
        assertTrue(audio.getCurrentPositionWhenPlaying() in 15_000..17_000)
        idle(1_000)
        tap(player.findViewById(R.id.iv_pre_15))
        // About 16 s, plus 1 s idled, minus 15 s leaves the position under 4 s.
        assertTrue(audio.getCurrentPositionWhenPlaying() < 4_000)
        val bar = player.findViewById<SeekBar>(R.id.seek_bar)
        // The bar's max follows the duration once the player knows it; seeking before that would
        // clamp progress.
        until("duration shown") { bar.max == 60_000 }
        bar.progress = 40_000
        // Setting progress alone does not seek; the seek happens when tracking stops, so that
        // callback is invoked directly.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        idle()
        assertTrue(audio.getCurrentPositionWhenPlaying() in 40_000..41_000)
        tap(player.findViewById(R.id.iv_play_pre))
        // Previous from position 0 wraps to position 1, the last of the two items.
        until("the last item") { service.position == 1 && service.playbackState == 1 }
    }

    @Test
    fun speedDialogAndModeCycle() {
        val (player, service) = play()
        tap(player.findViewById(R.id.iv_play_speed))
        val dialog = player.supportFragmentManager.fragments.filterIsInstance<AudioSpeedDialog>().single()
        val bar = dialog.requireView().findViewById<SeekBar>(R.id.seek_bar)
        // The bar opens at 5; moving it to 10 gives a rate of 1.5 in the service, in the player
        // and in the label.
        assertEquals(5, bar.progress)
        bar.progress = 10
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        idle()
        assertEquals(1.5f, service.playRate)
        assertEquals(1.5f, AudioPlayerManager.audioPlayer.speed)
        assertEquals("1.5x", player.findViewById<TextView>(R.id.tv_play_speed).text.toString())

        val modes = listOf(R.drawable.icon_play_loop, R.drawable.icon_play_single, R.drawable.icon_play_normal)
        modes.forEachIndexed { i, drawable ->
            tap(player.findViewById(R.id.iv_play_type))
            // Each tap advances playType by one, modulo 3, from 0: the taps give 1, 2, 0 with the
            // loop, single and normal icons.
            assertEquals((i + 1) % 3, service.playType)
            assertEquals(drawable, icon(player, R.id.iv_play_type))
        }
    }

    @Test
    fun sleepTimerCountsDownThenPauses() {
        val (player, service) = play()
        tap(player.findViewById(R.id.iv_alarm))
        val alarm = openStarted(AlarmClockActivity::class.java)
        val shown = alarm.findViewById<TextView>(R.id.tv_show_time)
        assertEquals("定时关闭未开启", shown.text.toString())
        // Row 1 starts a ten-minute countdown; the text is matched only by its prefix because the
        // seconds depend on when the first tick lands.
        tap(alarm.row(1))
        assertTrue(shown.text.toString(), shown.text.startsWith("00:10:0"))
        idle(60_000)
        assertTrue(shown.text.toString(), shown.text.startsWith("00:09:0"))
        assertEquals(1, service.playbackState)
        // After nine more minutes the countdown ends: onFinish pauses the service (state 2) and
        // reset puts the label back to off.
        idle(9 * 60_000)
        assertEquals(2, service.playbackState)
        assertEquals("定时关闭未开启", shown.text.toString())
    }

    @Test
    fun customSleepTimeFromTheWheels() {
        // Built directly without playing anything and added to activities like the screens that
        // are opened.
        val alarm = Robolectric.buildActivity(AlarmClockActivity::class.java).setup().also { activities.add(it) }.get()
        tap(alarm.row(6))
        val picker = alarm.supportFragmentManager.fragments.filterIsInstance<TimePickerDialog>().single().requireView()
        // the wheels open on 0 hours and 2 minutes; 0 hours 0 minutes is refused
        picker.findViewById<RecyclerView>(R.id.rv_minute).scrollToPosition(0)
        idle()
        tap(picker.findViewById(R.id.tv_define))
        assertEquals("不可设置0小时0分钟", ShadowToast.getTextOfLatestToast())
        // Minute wheel position 25 gives a 25-minute countdown, and timerDuration records row 6,
        // the custom entry.
        picker.findViewById<RecyclerView>(R.id.rv_minute).scrollToPosition(25)
        idle()
        tap(picker.findViewById(R.id.tv_define))
        val shown = alarm.findViewById<TextView>(R.id.tv_show_time)
        assertTrue(shown.text.toString(), shown.text.startsWith("00:25:0"))
        assertEquals(6, AlarmClockManager.timerDuration)
        // Row 7 switches to stop-after-current and row 0 turns the timer off, each changing the
        // label at once.
        tap(alarm.row(7))
        assertEquals("播完当前声音后停止播放", shown.text.toString())
        tap(alarm.row(0))
        assertEquals("定时关闭未开启", shown.text.toString())
    }

    @Test
    fun miniPlayerShowsElsewhereAndReopensThePlayer() {
        val (player, service) = play()
        // Back finishes the player; the screen beneath it, activities[0], then shows the mini
        // player.
        player.onBackPressed()
        assertTrue(player.isFinishing)
        val mini = activities[0].get().findViewById<View>(R.id.fl_small_player)
        assertEquals(View.VISIBLE, (mini.parent as View).visibility)
        tap(mini)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AudioPlayActivity::class.java.name, intent.component!!.className)
        // The intent that reopens the player carries the service's current list.
        assertEquals(service.audioList, intent.getParcelableArrayListExtra<AudioBean>("audioList"))
    }

    @Test
    fun downloadAnItemPlayItFromTheFileAndFindItInTheOfflineCache() {
        TestBackend.signIn("13912345678")
        val (player, service) = play()
        tap(player.row(1).findViewById(R.id.fl_status))
        // Robolectric's network is mobile data: the app asks first
        confirm(player)
        val item = service.audioList!![1]
        // The wait's own label treats status 4 as downloaded.
        until("downloaded") { item.status == 4 }
        assertEquals(R.drawable.icon_delete, icon(player.row(1), R.id.iv_status))
        tap(player.row(1))
        // Once downloaded, tapping the row plays from the local file: the player's URL becomes
        // localPath.
        until("playing the file") { AudioPlayerManager.audioPlayer.getUrl() == item.localPath && service.playbackState == 1 }
        assertTrue(File(item.localPath!!).length() > 0)
        // the book and its file in the offline cache, which opens the player on the file again
        app.startActivity(Intent(app, OfflineCacheActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val cache = openStarted(OfflineCacheActivity::class.java)
        val book = cache.supportFragmentManager.fragments.filterIsInstance<OfflineCacheFragment>()
            .single { it.arguments!!.getInt("type") == 1 }.requireView().findViewById<RecyclerView>(R.id.rv_list)
        until("cached book") { book.adapter!!.itemCount == 1 }
        val group = book.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("伊索寓言（有声版）", group.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("1个文件", group.findViewById<TextView>(R.id.tv_file_number).text.toString())
        tap(group)
        val again = shadowOf(app).nextStartedActivity
        assertEquals(AudioPlayActivity::class.java.name, again.component!!.className)
        // Reopening from the cache passes only the downloaded item, identified by its local path.
        assertEquals(listOf(item.localPath), again.getParcelableArrayListExtra<AudioBean>("audioList")!!.map { it.localPath })
    }

    @Test
    fun downloadAllFetchesEveryItemOfTheGroup() {
        TestBackend.signIn("13912345678")
        val (player, service) = play()
        tap(player.findViewById(R.id.iv_download))
        confirm(player)
        // The group download button fetches every item; each file must exist with some content.
        until("all downloaded") { service.audioList!!.all { it.status == 4 } }
        assertTrue(service.audioList!!.all { File(it.localPath!!).length() > 0 })
    }

    @Test
    fun completionFollowsPlayModeAndStopAfterCurrent() {
        knownDurations()
        val (_, service) = play()
        service.playNext()
        // Starts from the last item, so reaching the end of the list decides what happens next.
        until("last item") { service.playbackState == 1 && service.position == 1 }
        // mode 0 stops at the end of the list
        idle(2_500)
        assertEquals(1, service.position)
        // In mode 0 the list ends on the last item, in state 3, without wrapping.
        assertEquals(3, service.playbackState)
        // mode 1 wraps to the first item
        service.changePlayType(1)
        // resume is needed because mode 0 left playback stopped.
        service.resume()
        idle(2_500)
        until("wrapped") { service.position == 0 && service.playbackState == 1 }
        // mode 2 repeats the item
        service.changePlayType(2)
        idle(2_500)
        until("repeated") { service.position == 0 && service.playbackState == 1 }
        // the sleep timer's "stop after the current item" wins over the mode
        AlarmClockManager.start()
        idle(2_500)
        assertEquals(0, service.position)
        assertEquals(3, service.playbackState)
        // Ending through stop-after-current also runs reset, so the remaining-time data returns to
        // -1.
        assertEquals(-1L, AlarmClockManager.remainingTimeData.value)
    }

    @Test
    fun notificationControlsReachTheService() {
        val (_, service) = play()
        val notification = shadowOf(service).lastForegroundNotification
        // The notification title is the current item's title.
        assertEquals("狐狸和葡萄（上）", shadowOf(notification).contentTitle)
        val actions = notification.actions
        // Actions follow the build order: index 1 is play/pause, 2 is next, 3 is close, and the
        // content intent opens the player.
        actions[1].actionIntent.send()
        idle()
        assertEquals(2, service.playbackState)
        actions[2].actionIntent.send()
        until("next") { service.position == 1 && service.playbackState == 1 }
        notification.contentIntent.send()
        idle()
        assertEquals(AudioPlayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        actions[3].actionIntent.send()
        idle()
        // The close action ends with the service stopping itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
