/*
 * Checks how responses become results on the way through repositories and view models, awaiting
 * each with TestBackend.await and inspecting the returned Result. Code "0" succeeds, and another
 * code fails with a CustomException that carries the code and the server's message. A "-510"
 * failure also reloads the stored user, and a failed list request turns into a successful empty
 * list.
 */
package com.torverex.book.model

import com.torverex.base.utils.CustomException
import com.torverex.book.TestBackend
import com.torverex.book.TestBackend.await
import com.torverex.book.model.repository.BookRepository
import com.torverex.book.module.course.detail.CourseDetailViewModel
import com.torverex.book.module.mall.pay.BookPayViewModel
import com.torverex.book.module.mine.order.OrderViewModel
import com.torverex.book.utils.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The envelope rules of requestAsLiveData and the request callbacks, through the view models.
 */
@RunWith(RobolectricTestRunner::class)
class EnvelopeTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
    }

    @Test
    fun codeZeroSucceedsAndOtherCodesFailWithCodeAndMessage() {
        // The mall's category request (BookCategoryCoroutine) loads the top categories.
        val categories = await(BookRepository.bookCategory()).getOrThrow()
        assertEquals("0", categories.code)
        assertTrue(categories.data.map { it.name }.containsAll(listOf("少儿读物", "英语学习")))

        TestBackend.signIn("13912345678")
        val vm = CourseDetailViewModel()
        vm.setCourseId(2002)
        vm.setActivatingCode("WRONG")
        // The wrong code fails with -1 and the server's message, and isList false marks it as a
        // non-list error.
        val error = await(vm.activateResult).exceptionOrNull() as CustomException
        assertEquals("-1", error.code)
        assertEquals("激活码无效", error.message)
        assertFalse(error.isList)
    }

    @Test
    fun code510RefreshesTheStoredUser() {
        val user = TestBackend.signIn("13987654321")
        assertTrue(user.isVip)
        // Only the local copy loses VIP, so LoginUtils.isVip being true after the -510 failure
        // shows the stored user was reloaded.
        LoginUtils.setUserBean(user.copy(isVip = false))

        val vm = BookPayViewModel()
        vm.requestCreateEBookPay(1003)
        val error = await(vm.createEBookPayResult).exceptionOrNull() as CustomException
        assertEquals("-510", error.code)
        assertTrue(LoginUtils.isVip)
    }

    @Test
    fun listErrorsBecomeAnEmptyList() {
        // Signed out, the server refuses the course order list with a list envelope.
        val vm = OrderViewModel()
        // No one is signed in, so the refused list must still come back as success with code "0"
        // and no items.
        vm.refresh()
        val result = await(vm.courseOrderList)
        assertTrue(result.isSuccess)
        assertEquals("0", result.getOrThrow().code)
        assertTrue(result.getOrThrow().data.isEmpty())
    }
}
