/*
 * Tests the message list and push handling. The list loads six messages, newest id first, and
 * tapping a book message opens BookDetailActivity with that message's object id. The push test
 * builds GTService and feeds each JSON payload to onReceiveMessageData. For each payload it reads
 * the one started intent. msg_type chooses the screen; for types 5 and 6, user_id 10001 opens the
 * comment or feedback screen, while 10002 falls back to MainActivity. Every started intent must
 * carry FLAG_ACTIVITY_NEW_TASK, and a payload that is not JSON starts nothing.
 */
package com.torverex.book.module.mine

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.igexin.sdk.message.GTTransmitMessage
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.module.course.comment.detail.CommentDetailActivity
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.module.mine.feedback.FeedbackActivity
import com.torverex.book.module.mine.message.MessageListActivity
import com.torverex.book.module.web.WebActivity
import com.torverex.book.row
import com.torverex.book.service.GTService
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    /**
     * Runs before each test, so both the list and the pushes see the same signed-in user.
     */
    @Before
    fun signIn() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
    }

    @Test
    fun messagesNewestFirstAndATapOpensWhatTheyName() {
        val list = Robolectric.buildActivity(MessageListActivity::class.java).setup().get()
        until("messages") { list.adapter.data.size == 6 }
        // Ids run 6 down to 1, so row n holds id 6 - n.
        assertEquals(listOf(6L, 5L, 4L, 3L, 2L, 1L), list.adapter.data.map { it.id })

        // Row 3 holds id 3, the book message whose object id 1005 is passed on as the "id" extra.
        tap(list.findViewById<RecyclerView>(R.id.rv_list).row(3))
        val book = nextStarted()!!
        assertEquals(BookDetailActivity::class.java.name, book.component!!.className)
        assertEquals(1005L, book.getLongExtra("id", 0))
    }

    @Test
    fun aPushOpensTheScreenItsTypeNamesAndOthersRepliesOpenTheMainScreen() {
        val service = Robolectric.buildService(GTService::class.java).create().get()
        // Sends one payload as raw bytes and returns the single intent it started, or null if
        // none.
        fun push(json: String): Intent? {
            service.onReceiveMessageData(service, GTTransmitMessage().apply { payload = json.toByteArray() })
            return nextStarted()
        }
        // Each pair maps a payload to the screen it must open; types 5 and 6 appear twice to cover
        // both user ids.
        val expected = listOf(
            """{"msg_type":1}""" to MessageListActivity::class.java,
            """{"msg_type":2,"link":"http://books.test/a.html"}""" to WebActivity::class.java,
            """{"msg_type":3,"object_id":1005}""" to BookDetailActivity::class.java,
            """{"msg_type":4,"object_id":2002}""" to CourseDetailActivity::class.java,
            """{"msg_type":5,"object_id":4001,"user_id":10001}""" to CommentDetailActivity::class.java,
            """{"msg_type":5,"object_id":4001,"user_id":10002}""" to MainActivity::class.java,
            """{"msg_type":6,"user_id":10001}""" to FeedbackActivity::class.java,
            """{"msg_type":6,"user_id":10002}""" to MainActivity::class.java,
        )
        for ((json, screen) in expected) {
            val started = push(json)!!
            // The payload is the assertion message, so a failure names which push went wrong.
            assertEquals(json, screen.name, started.component!!.className)
            // Activities started from a service context need the new-task flag.
            assertTrue(json, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        }
        // Every earlier intent was already read, so null here means the bad payload started
        // nothing.
        assertNull(push("not json"))
    }
}
