/*
 * Checks that buying e-book 1003 shows its price and, once WeChat is installed, gets a pay request
 * with a prepay id. The book comes from BookRepository and goes in as the "object" extra. The test
 * then waits until payEBookResult is set before reading it.
 */
package com.torverex.book.module.course

import android.content.Intent
import android.widget.TextView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.TestBackend.await
import com.torverex.book.installWechat
import com.torverex.book.model.repository.BookRepository
import com.torverex.book.module.course.pay.EBookPayActivity
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EBookPayTest {

    @Test
    fun eBookPurchaseGoesUpToTheWechatPayRequest() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
        val app = RuntimeEnvironment.getApplication()
        // Without this, the pay tap stops at a missing-app toast, as CoursePayTest checks for
        // courses.
        installWechat()
        val book = await(BookRepository.bookDetail(1003)).getOrThrow().data
        val intent = Intent(app, EBookPayActivity::class.java).putExtra("object", book)
        val screen = Robolectric.buildActivity(EBookPayActivity::class.java, intent).setup().get()
        assertEquals("¥19.90", screen.findViewById<TextView>(R.id.tv_pay).text.toString())
        tap(screen.findViewById(R.id.tv_go_pay))
        // payEBookResult stays null until the pay request answers.
        until { screen.viewModel.payEBookResult.value != null }
        assertTrue(screen.viewModel.payEBookResult.value!!.getOrThrow().data.prepayId.isNotEmpty())
    }
}
