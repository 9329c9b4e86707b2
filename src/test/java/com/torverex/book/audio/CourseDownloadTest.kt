/*
 * Drives the course video player, the audio course player, lesson downloads and the offline cache
 * screens under Robolectric against TestBackend, checking what a user would see and what
 * DownloadManager records. Screens are started through app.startActivity and then taken with
 * PlayerTestBase.openStarted, which consumes the next recorded intent, so each start must be
 * followed by the openStarted for that class in the same order. Asynchronous progress is awaited
 * with until on conditions such as GSYVideoManager's current listener, a status icon's resource id
 * or a task's downloadState, where 4 is waited on as finished. openPlayer and downloadTwoLessons
 * build the two shared starting points: the first lesson of course 2001 playing, or both of its
 * lessons downloaded.
 */
package com.torverex.book.audio

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.download.DownloadDao
import app.download.DownloadManager
import app.download.DownloadPaths
import app.server.ApiUrls
import com.torverex.base.utils.GsonUtils
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.TestBackend.await
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.CourseDownloadBean
import com.torverex.book.dialog.AudioSpeedDialog
import com.torverex.book.download.DownloadInfoBean
import com.torverex.book.idle
import com.torverex.book.model.repository.CourseRepository
import com.torverex.book.module.book.audio.alarm.AlarmClockActivity
import com.torverex.book.module.course.player.CoursePlayerActivity
import com.torverex.book.module.course.player.OnlyPlayerActivity
import com.torverex.book.module.course.player.audio.AudioCoursePlayActivity
import com.torverex.book.module.download.DownloadActivity
import com.torverex.book.module.download.OfflineCacheActivity
import com.torverex.book.module.download.OfflineCacheFragment
import com.torverex.book.module.download.detail.DownloadLessonActivity
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.AudioPlayerManager
import com.torverex.book.utils.LoginUtils
import com.torverex.book.widget.VideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL
import java.util.concurrent.CountDownLatch

/** Part 12: the course video player, downloads and the offline cache, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CourseDownloadTest : PlayerTestBase() {

    /** What the course catalog does for a video lesson: the player for course 2001 ("英语口语入门"), first lesson. */
    private fun openPlayer(): CoursePlayerActivity {
        // Course and catalog come from the repository, so the intent carries the same objects the
        // catalog screen would pass; await blocks until the call completes, and getOrThrow fails
        // the test on an error result.
        val course = await(CourseRepository.courseDetail(2001)).getOrThrow().data
        val lesson = await(CourseRepository.courseCatalog(2001)).getOrThrow().data[0].lessons[0]
        // FLAG_ACTIVITY_NEW_TASK is required because the start is made from the application
        // context rather than from an activity.
        app.startActivity(Intent(app, CoursePlayerActivity::class.java).putExtra("object", course).putExtra("lesson", lesson)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // openStarted takes the intent recorded just above and asserts it names
        // CoursePlayerActivity before building the activity.
        val player = openStarted(CoursePlayerActivity::class.java)
        // Returning only once the position has advanced lets every caller assume the video is
        // attached and the lesson detail has loaded.
        until("lesson playing") { playing(player) }
        return player
    }

    /**
     * Playing means both that GSYVideoManager's current listener is this screen's VideoPlayer and
     * that its position is past 0, so a position reported by a different player does not count.
     */
    private fun playing(player: CoursePlayerActivity) = player.findViewById<VideoPlayer>(R.id.video_player).let {
        GSYVideoManager.instance().listener() == it && it.currentPositionWhenPlaying > 0
    }

    /**
     * The pager holds one OfflineCacheFragment per "type" argument; single picks the page whose
     * type is 2, the type the lesson downloads are added with, and throws if there are none or
     * several.
     */
    private fun coursePage(cache: OfflineCacheActivity) = cache.supportFragmentManager.fragments
        .filterIsInstance<OfflineCacheFragment>().single { it.arguments!!.getInt("type") == 2 }.requireView()

    private fun lessonName(player: CoursePlayerActivity) = player.findViewById<TextView>(R.id.tv_name).text.toString()

    /** Two finished downloads of course 2001, added as the player adds them. */
    private fun downloadTwoLessons() {
        // Each lesson of the catalog's first chapter is queued with its own id as the task id, the
        // media URL TestBackend serves for it, and a JSON CourseDownloadBean; later lookups such
        // as row order and startTask use these lesson ids.
        val course = await(CourseRepository.courseDetail(2001)).getOrThrow().data
        await(CourseRepository.courseCatalog(2001)).getOrThrow().data[0].lessons.forEach {
            DownloadManager.getInstance().addTask(it.id, "${ApiUrls.baseUrl}/media/lesson-${it.id}.mp4",
                GsonUtils.toJson(CourseDownloadBean(it, course)), 2)
        }
        // all is true for an empty list, so with no lessons this wait would pass at once.
        until("downloaded") { DownloadManager.getInstance().getTasksByType(2).all { it.downloadState == 4 } }
    }

    @Test
    fun playAFreeVideoLessonGoToTheNextAndReportStudy() {
        // Robolectric's retriever has no metadata unless registered, so the second lesson's URL
        // gets a 5000 ms duration; the 80 % point mentioned below is then 4000 ms, inside the
        // idle(5_000) that follows.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("${ApiUrls.baseUrl}/media/lesson-3002.mp4"),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        TestBackend.signIn("13912345678")
        // The count is read before playback so the later check is for exactly one increment rather
        // than an absolute value.
        val before = await(CourseRepository.courseDetail(2001)).getOrThrow().data.learnCount
        val player = openPlayer()
        assertEquals("Hello", lessonName(player))
        val list = player.findViewById<RecyclerView>(R.id.rv_list)
        // The list shows a single row, and tapping it switches to the lesson titled "How are you".
        until("lesson list") { list.adapter!!.itemCount == 1 }
        tap(player.row(0))
        until("next lesson playing") { lessonName(player) == "How are you" && playing(player) }
        // at 80 % of the lesson (progress ticks every second) the study is reported
        idle(5_000)
        // Each poll fetches the course detail again, so the count reflects what TestBackend
        // recorded, not a cached copy.
        until("study reported") { await(CourseRepository.courseDetail(2001)).getOrThrow().data.learnCount == before + 1 }
        val video = player.findViewById<VideoPlayer>(R.id.video_player)
        tap(video.fullscreenButton)
        // The full-screen player is a separate view attached to the activity's content root, which
        // is what the parent check confirms.
        val full = video.fullWindowPlayer as View
        assertEquals(player.findViewById<View>(android.R.id.content), full.parent)
        // full screen shows its own back and ±15 s buttons, and a speed picked there on its own label
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.back, R.id.iv_pre_15, R.id.iv_next_15).map { full.findViewById<View>(it).visibility })
        tap(full.findViewById(R.id.tv_speed))
        tap(full.findViewById(R.id.tv_1_5))
        assertEquals("1.5X", full.findViewById<TextView>(R.id.tv_speed).text.toString())
        // back leaves full screen first, and only then the player
        player.onBackPressed()
        // The first back press only clears fullWindowPlayer and leaves the activity running.
        assertEquals(null, video.fullWindowPlayer)
        assertFalse(player.isFinishing)
        player.onBackPressed()
        assertTrue(player.isFinishing)
    }

    @Test
    fun downloadTwoLessonsFromThePlayerAfterTheMobileDataConfirm() {
        TestBackend.signIn("13912345678")
        val player = openPlayer()
        tap(player.findViewById(R.id.iv_status))
        confirm(player)
        // The status icon moves to icon_delete once the lesson's file is complete.
        until("first downloaded") { icon(player, R.id.iv_status) == R.drawable.icon_delete }
        // The lesson detail result is kept by reference so the wait below can use !== to require a
        // newly loaded detail instead of the first lesson's result.
        val firstVideo = player.viewModel.lessonDetailResult.value?.getOrNull()
        tap(player.row(0))
        until("next lesson") {
            lessonName(player) == "How are you" && player.viewModel.lessonDetailResult.value?.getOrNull() !== firstVideo && playing(player)
        }
        // The second lesson starts with the download icon, so the status follows the lesson shown,
        // not the course.
        assertEquals(R.drawable.icon_download, icon(player, R.id.iv_status))
        tap(player.findViewById(R.id.iv_status))
        confirm(player)
        until("second downloaded") { icon(player, R.id.iv_status) == R.drawable.icon_delete }
        // Both tasks must exist and both files must have content.
        val files = DownloadManager.getInstance().getTasksByType(2).map { File(it.filePath) }
        assertEquals(2, files.size)
        assertTrue(files.all { it.length() > 0 })
    }

    @Test
    fun pauseADownloadAndResumeItFromTheDownloadingScreen() {
        TestBackend.signIn("13912345678")
        val player = openPlayer()
        // another download holds the one download thread: this one waits its turn
        val running = CountDownLatch(1)
        // The latch keeps the executor's worker busy until countDown, so the task started below
        // stays queued in the waiting state.
        DownloadManager.getInstance().executor.execute { running.await() }
        tap(player.findViewById(R.id.iv_status))
        confirm(player)
        until("waiting") { icon(player, R.id.iv_status) == R.drawable.audio_download_pause }
        // Tapping while the task waits pauses it; the latch is released only afterwards, so the
        // task cannot start running first.
        tap(player.findViewById(R.id.iv_status))
        running.countDown()
        until("paused") { icon(player, R.id.iv_status) == R.drawable.audio_download_play }
        app.startActivity(Intent(app, OfflineCacheActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val cache = openStarted(OfflineCacheActivity::class.java)
        // Page 1 is shown without animation, and idle(600) gives the fragment time to be created
        // and bound.
        cache.findViewById<ViewPager2>(R.id.vp_pager).setCurrentItem(1, false)
        idle(600)
        val more = coursePage(cache).findViewById<TextView>(R.id.btn_download)
        // The count in this label is 1, the single paused task.
        assertEquals("1个课程资源正在下载中", more.text.toString())
        tap(more)
        val downloading = openStarted(DownloadActivity::class.java)
        // A paused row shows download_play, offering to resume.
        assertEquals(R.drawable.download_play, icon(downloading.row(0), R.id.iv_play))
        tap(downloading.row(0).findViewById(R.id.fl_play))
        // Resuming asks the same DefaultDialog confirm as starting.
        confirm(downloading)
        until("resumed and finished") { DownloadManager.getInstance().getTasksByType(2).single().downloadState == 4 }
        // After completion the row's progress label reads 100%.
        assertEquals("100%", downloading.row(0).findViewById<TextView>(R.id.tv_progress).text.toString())
    }

    @Test
    fun offlineCacheListsTheLessonsPlaysOneFromItsFileAndDeletes() {
        TestBackend.signIn("13912345678")
        downloadTwoLessons()
        app.startActivity(Intent(app, OfflineCacheActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val cache = openStarted(OfflineCacheActivity::class.java)
        cache.findViewById<ViewPager2>(R.id.vp_pager).setCurrentItem(1, false)
        idle(600)
        val group = coursePage(cache).findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("英语口语入门", group.findViewById<TextView>(R.id.tv_name).text.toString())
        // The group's file count matches the two downloaded tasks.
        assertEquals("2个文件", group.findViewById<TextView>(R.id.tv_file_number).text.toString())
        tap(group)
        val lessons = openStarted(DownloadLessonActivity::class.java)
        assertEquals(2, lessons.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)
        tap(lessons.row(0))
        // peekNextStartedActivity reads the intent without consuming it, so openStarted can still
        // take it on the next line.
        val intent = shadowOf(app).peekNextStartedActivity()
        val video = openStarted(OnlyPlayerActivity::class.java)
        // The player gets the task's local file path as its link, so it plays the file rather than
        // the URL.
        assertEquals(DownloadManager.getInstance().getTasksByType(2)[0].filePath, intent.getStringExtra("link"))
        until("playing the file") { video.getVideoPlayer().currentPositionWhenPlaying > 0 }
        tap(video.getVideoPlayer().backButton)
        assertTrue(video.isFinishing)

        val file = File(DownloadManager.getInstance().getTasksByType(2)[1].filePath)
        // A long press asks for confirmation, then removes the row, the file on disk and the task.
        tap(lessons.row(1), long = true)
        confirm(lessons)
        assertEquals(1, lessons.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)
        assertFalse(file.exists())
        assertEquals(1, DownloadManager.getInstance().getTasksByType(2).size)
    }

    @Test
    fun audioCourseLessonPlaysThroughTheService() {
        // Course 2002's name and thumbnail fill the screen's title and cover extras.
        val course = await(CourseRepository.courseDetail(2002)).getOrThrow().data
        // what the catalog hands over for the trial lesson: no path, the service asks for it
        app.startActivity(Intent(app, AudioCoursePlayActivity::class.java).putExtra("title", course.name).putExtra("cover", course.thumbnail)
            .putExtra("list", arrayListOf(AudioBean(3011, "讲座题概述（试听）", ""))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val player = openStarted(AudioCoursePlayActivity::class.java)
        // The activity only requests the service; runService creates it from that recorded intent
        // and delivers the start.
        val service = runService()
        // playbackState 1 is what the tests wait on as playing.
        until("playing") { service.playbackState == 1 }
        // The AudioBean carried an empty path, so this URL must have been fetched by the service
        // for lesson 3011.
        assertEquals("${ApiUrls.baseUrl}/media/lesson-3011.wav", AudioPlayerManager.audioPlayer.getUrl())
        assertEquals(R.drawable.icon_audio_pause, icon(player, R.id.iv_play))
    }

    @Test
    fun audioCourseListRowPreviousAndNextLessonPauseModeSpeedAndTimer() {
        app.startActivity(Intent(app, AudioCoursePlayActivity::class.java).putExtra("title", "睡前故事")
            .putExtra("list", arrayListOf(AudioBean(3031, "一", ""), AudioBean(3032, "二", ""))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val player = openStarted(AudioCoursePlayActivity::class.java)
        val service = runService()
        until("first playing") { service.playbackState == 1 }
        // Tapping play while playing pauses, and the icon switches to icon_audio_play.
        tap(player.findViewById(R.id.iv_play))
        assertEquals(R.drawable.icon_audio_play, icon(player, R.id.iv_play))
        tap(player.row(1))
        // getCurrentAudio's id is a Long, hence 3032L.
        until("second playing") { service.playbackState == 1 && service.getCurrentAudio()!!.id == 3032L }
        tap(player.findViewById(R.id.iv_play_pre))
        until("first again") { service.playbackState == 1 && service.getCurrentAudio()!!.id == 3031L }
        tap(player.findViewById(R.id.iv_play_next))
        until("second again") { service.playbackState == 1 && service.getCurrentAudio()!!.id == 3032L }
        // A single tap on the mode button moves it to the loop mode icon.
        tap(player.findViewById(R.id.iv_play_type))
        assertEquals(R.drawable.icon_play_loop, icon(player, R.id.iv_play_type))
        tap(player.findViewById(R.id.iv_play_speed))
        assertTrue(player.supportFragmentManager.fragments.any { it is AudioSpeedDialog })
        // openStarted asserts that the alarm button started AlarmClockActivity.
        tap(player.findViewById(R.id.iv_alarm))
        openStarted(AlarmClockActivity::class.java)
    }

    @Test
    fun aRestartResumesAPausedDownloadFromItsTempFile() {
        // signIn returns the user whose id is stored in each download row below.
        val user = TestBackend.signIn("13912345678")
        val url = "${ApiUrls.baseUrl}/media/lesson-3001.mp4"
        val whole = URL(url).readBytes()
        // Integer division: a 1001-byte file gives a half of 500.
        val half = whole.size / 2
        // what a run killed halfway leaves: the row in state 3 and the temp file written up to half
        val taskId = DownloadManager.getInstance().buildTaskId(3001)
        val path = "${DownloadPaths.getTempFilePath()}/($taskId)3001.mp4"
        // The row records half the bytes done, the full size as total, type 2 and state 3.
        DownloadDao().saveDownloadInfo(DownloadInfoBean(user.id.toString(), taskId, url, path, "3001", 3001, half.toLong(),
            whole.size.toLong(), 2, "{}").apply { downloadState = 3 })
        // copyOf(half) keeps the first half and copyOf(whole.size) pads it back with zeros, so the
        // final byte comparison only passes if the resumed download writes the real second half.
        File(DownloadPaths.getTempDirPath(), "($taskId)3001").apply { parentFile!!.mkdirs() }.writeBytes(whole.copyOf(half).copyOf(whole.size))
        // Dropping the singleton makes getInstance build a new manager that loads its tasks from
        // DownloadDao, as on a fresh start.
        DownloadManager.instance = null
        val restarted = DownloadManager.getInstance()
        // A row saved in state 3 comes back in state 2 after the restart.
        assertEquals(2, restarted.getTasksByType(2).single().downloadState)
        restarted.startTask(3001)
        until("finished") { restarted.getTasksByType(2).single().downloadState == 4 }
        // The finished file at the row's path must match the server's bytes exactly.
        assertArrayEquals(whole, File(path).readBytes())
    }

    @Test
    fun downloadsBelongToTheSignedInUser() {
        TestBackend.signIn("13912345678")
        downloadTwoLessons()
        // The first user's file paths are kept so they can be compared after signing back in.
        val mine = DownloadManager.getInstance().getTasksByType(2).map { it.filePath }
        TestBackend.signIn("13987654321")
        // A second account sees none of the first account's downloads.
        assertEquals(0, DownloadManager.getInstance().getTasksByType(2).size)
        assertTrue(DownloadManager.getInstance().addTask(3001, "${ApiUrls.baseUrl}/media/lesson-3001.mp4", "{}", 2))
        // After logout the list is empty and addTask returns false, so no download is added
        // without a user.
        LoginUtils.logout()
        assertEquals(0, DownloadManager.getInstance().getTasksByType(2).size)
        assertFalse(DownloadManager.getInstance().addTask(3002, "${ApiUrls.baseUrl}/media/lesson-3002.mp4", "{}", 2))
        TestBackend.signIn("13912345678")
        // Signing back in restores the first user's tasks with the same paths in the same order.
        assertEquals(mine, DownloadManager.getInstance().getTasksByType(2).map { it.filePath })
    }
}
