/*
 * Runs one request per API group through the repositories and view models against TestBackend, and
 * checks the data each one returns. Every test starts from TestBackend.fresh(). Tests that need a
 * user call TestBackend.signIn first. Results are read through await and unwrapped with getOrThrow
 * before their data is checked.
 */
package com.torverex.book.model

import com.torverex.book.TestBackend
import com.torverex.book.TestBackend.await
import com.torverex.book.bean.request.FeedbackRequest
import com.torverex.book.model.repository.BookRepository
import com.torverex.book.model.repository.CourseRepository
import com.torverex.book.module.course.detail.CourseDetailViewModel
import com.torverex.book.module.home.HomeViewModel
import com.torverex.book.module.mall.pay.BookPayViewModel
import com.torverex.book.module.mine.feedback.FeedbackViewModel
import com.torverex.book.module.mine.vip.VipViewModel
import com.torverex.book.utils.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * One request per API interface against the backend stand-in, through the repositories as the
 * view models call them.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryCallsTest {

    @Before
    fun setUp() {
        // Runs before each test, so each test starts from the state TestBackend.fresh() sets up
        // rather than what an earlier test left.
        TestBackend.fresh()
    }

    @Test
    fun bookApiBookDetail() {
        val book = await(BookRepository.bookDetail(1001)).getOrThrow().data
        assertEquals("小王子", book.title)
        assertFalse(book.isEBook)
    }

    @Test
    fun bookApi2PhoneSignInInTwoSteps() {
        val user = TestBackend.signIn("13912345678")
        assertEquals("13912345678", user.username)
        // Checks that the sign-in left LoginUtils reporting the signed-in user's id, not only that
        // the returned user is right.
        assertEquals(10001L, LoginUtils.getUserId())
    }

    @Test
    fun courseApiActivationOpensTheCourse() {
        TestBackend.signIn("13912345678")
        val vm = CourseDetailViewModel()
        vm.setCourseId(2002)
        // The course starts unbought. The code then goes in through the view model, and the
        // purchase flag is read back through CourseRepository directly, so the change is seen
        // outside the view model's own state.
        assertFalse(await(vm.courseDetailResult).getOrThrow().data.isBuy)
        vm.setActivatingCode("ACT2002A1")
        // activateResult is awaited only after the code has been set; a response code of "0" is
        // what the test takes as success.
        assertEquals("0", await(vm.activateResult).getOrThrow().code)
        assertTrue(await(CourseRepository.courseDetail(2002)).getOrThrow().data.isBuy)
    }

    @Test
    fun feedbackApiSendAndList() {
        TestBackend.signIn("13912345678")
        val vm = FeedbackViewModel()
        vm.sendFeedback(FeedbackRequest("页面打不开", null))
        assertEquals("0", await(vm.sendResult).getOrThrow().code)
        vm.requestFeedbackList("9999-12-31 00:00:00")
        assertTrue(await(vm.feedbackListResult).getOrThrow().data.any { it.text == "页面打不开" })
    }

    @Test
    fun homeApiHomeContent() {
        val vm = HomeViewModel()
        vm.refresh()
        assertTrue(await(vm.homeContent).getOrThrow().data.hotBooks.isNotEmpty())
    }

    @Test
    fun orderApiEBookOrder() {
        TestBackend.signIn("13912345678")
        val vm = BookPayViewModel()
        vm.requestCreateEBookPay(1003)
        // A positive order id is taken as proof that the order was created.
        assertTrue(await(vm.createEBookPayResult).getOrThrow().data.id > 0)
    }

    @Test
    fun vipApiCards() {
        val vm = VipViewModel()
        vm.refresh()
        assertTrue(await(vm.vipCardsLiveData).getOrThrow().data.isNotEmpty())
    }
}
