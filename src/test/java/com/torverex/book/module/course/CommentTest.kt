/*
 * Exercises course comments with Robolectric: writing one from the comment list, the error shown
 * when a post fails, the rule that only free or bought courses take comments, the star rating and
 * the comment detail screen. launch starts a screen with a Long "id" extra: a course id for the
 * course screens, and a comment id for CommentDetailActivity. post fills in the rating and text
 * and taps the title bar's right view. Tests then wait with until for the result to reach the UI.
 */
package com.torverex.book.module.course

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torverex.base.widget.RatingView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.module.course.comment.CommentActivity
import com.torverex.book.module.course.comment.detail.CommentDetailActivity
import com.torverex.book.module.course.comment.list.CommentListActivity
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommentTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
    }

    /**
     * Passes the id as a Long extra, the type the tests below read back with getLongExtra.
     */
    private fun <T : Activity> launch(type: Class<T>, id: Long): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id)).setup().get()

    /**
     * Sets the rating, then the text, then sends; the caller checks the outcome.
     */
    private fun post(screen: CommentActivity, text: String, stars: Int) {
        screen.findViewById<RatingView>(R.id.rating_view).current = stars
        screen.findViewById<EditText>(R.id.et_comment).setText(text)
        tap(screen.getTitleBar()!!.rightView)
    }

    @Test
    fun commentWrittenFromTheListIsPostedAndListed() {
        val comments = launch(CommentListActivity::class.java, 2001)
        // The list for course 2001 starts with one comment, so waiting for one item means the
        // first load finished before the write action is tapped.
        until { comments.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount == 1 }
        tap(comments.getTitleBar()!!.rightView)
        val started = shadowOf(comments).nextStartedActivity
        // Builds the form from the exact intent the list started, so it receives the same extras.
        val screen = Robolectric.buildActivity(CommentActivity::class.java, started).setup().get()
        post(screen, "发音讲得很细", 4)
        // A successful post finishes the form, and the toast is checked only after that.
        until { screen.isFinishing }
        assertEquals("发布成功，待后台审核", ShadowToast.getTextOfLatestToast())

        val list = launch(CommentListActivity::class.java, 2001).findViewById<RecyclerView>(R.id.rv_list)
        // Opens a new list and waits for two bound child views as well as two items, so that
        // getChildAt(0) exists; the new comment is expected first, above the older one.
        until { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        val first = list.getChildAt(0)
        assertEquals("发音讲得很细", first.findViewById<TextView>(R.id.tv_comment).text.toString())
        assertEquals(4, first.findViewById<RatingView>(R.id.rating_view).current)
    }

    @Test
    fun failedPostShowsTheServersErrorAndTheScreenStays() {
        // Course 999 gives a failing post, and the toast must carry the server's message for it.
        val screen = launch(CommentActivity::class.java, 999)
        post(screen, "好课", 5)
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast())
        // On failure the form is not finished.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun onlyFreeOrBoughtCoursesTakeComments() {
        val detail = launch(CourseDetailActivity::class.java, 2002)
        // FragmentStateAdapter tags page fragments "f" plus the item id, which is the position by
        // default, so f0 is the first tab.
        val introduce = detail.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
        // Waiting for both comments lets the screen finish loading before the tap is tried.
        until { introduce.findViewById<RecyclerView>(R.id.rv_comment).adapter!!.itemCount == 2 }
        tap(introduce.findViewById(R.id.tv_comment))
        assertEquals("购买后才可评论哦", ShadowToast.getTextOfLatestToast())
        // The refusal is a toast only, and no screen is started.
        assertTrue(shadowOf(detail).nextStartedActivity == null)
    }

    @Test
    fun aFreeCoursesIntroductionOpensTheCommentFormAndAllComments() {
        val detail = launch(CourseDetailActivity::class.java, 2001)
        val introduce = detail.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
        until { introduce.findViewById<RecyclerView>(R.id.rv_comment).adapter!!.itemCount == 1 }
        // Both entries are checked in one loop; each tap must start its screen with course id 2001
        // as a Long extra.
        for ((view, screen) in listOf(R.id.tv_comment to CommentActivity::class.java, R.id.tv_more_comment to CommentListActivity::class.java)) {
            tap(introduce.findViewById(view))
            val started = shadowOf(detail).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            assertEquals(2001L, started.getLongExtra("id", 0))
        }
    }

    @Test
    fun touchingTheStarsNamesTheRatingAndNoneIsOne() {
        val screen = launch(CommentActivity::class.java, 2001)
        val stars = screen.findViewById<RatingView>(R.id.rating_view)
        // Sends a single ACTION_DOWN at x, with y set to 1; the last argument of
        // MotionEvent.obtain is the meta state.
        fun touch(x: Float) = stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1f, 0))
        // A touch at 30% of the view's width must set the description text. A touch at x 0 still
        // gives one star, so a touch never leaves the rating at zero.
        touch(stars.width * 0.3f)
        assertEquals("不满意", screen.findViewById<TextView>(R.id.tv_desc).text.toString())
        touch(0f)
        assertEquals(1, stars.current)
    }

    @Test
    fun commentDetailShowsTheCourseTheCommentAndTheReply() {
        val screen = launch(CommentDetailActivity::class.java, 4001)
        // tv_comment is filled only once the detail has loaded, so non-empty text is the load
        // signal.
        until { screen.findViewById<TextView>(R.id.tv_comment).text.isNotEmpty() }
        assertEquals("托福听力精讲", screen.findViewById<TextView>(R.id.tv_course_name).text.toString())
        assertEquals("谢谢支持，继续加油！", screen.findViewById<TextView>(R.id.tv_reply).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rl_reply).visibility)
        // The course block opens the commented course, whose id 2002 differs from the comment id
        // 4001 used to open this screen.
        tap(screen.findViewById(R.id.rl_course))
        assertEquals(2002L, shadowOf(screen).nextStartedActivity.getLongExtra("id", 0))
    }
}
