/*
 * A Robolectric test takes WebActivity through one page's life: launch, title, in-page history and
 * back, opening in a browser, a load error and its recovery, and closing on back. Engine events
 * are fed in by calling the shadow's webChromeClient and webViewClient directly, and history
 * entries are added with pushEntryToHistory, so the order of these calls is the order of the
 * page's life.
 */
package com.torverex.book.module.web

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.server.ApiUrls
import com.torverex.base.widget.CustomWebView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric's WebView loads nothing: what the engine would report (history, title, error) is
 * made here.
 */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    @Test
    fun showsAPageWithItsTitleGoesBackThroughItsHistoryAndShowsTheErrorViewUntilTheNextPage() {
        TestBackend.fresh()
        val app = RuntimeEnvironment.getApplication()
        WebActivity.launch(app, "/h5/#/book-details?bookId=1001")
        val activity = Robolectric.buildActivity(WebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val web = activity.findViewById<CustomWebView>(R.id.web_view)
        val page = shadowOf(web)
        // launch takes a path, and the loaded URL is that path after ApiUrls.hostUrl.
        assertEquals(ApiUrls.hostUrl + "/h5/#/book-details?bookId=1001", page.lastLoadedUrl)
        page.pushEntryToHistory(page.lastLoadedUrl)
        // Until onReceivedTitle arrives, the title bar shows the loading text.
        assertEquals("加载中…", activity.getTitleBar()!!.title.toString())

        page.webChromeClient.onReceivedTitle(web, "小王子")
        assertEquals("小王子", activity.getTitleBar()!!.title.toString())

        // A link followed inside the page; back returns to the first page and keeps the screen.
        page.pushEntryToHistory(ApiUrls.userAgreementUrl)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // goBackInvocations counts goBack calls; exactly one means the key went back once and did
        // not also close the screen.
        assertEquals(1, page.goBackInvocations)
        assertFalse(activity.isFinishing)

        // the title bar's button opens the first page in the browser
        tap(activity.getTitleBar()!!.rightView)
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(ApiUrls.hostUrl + "/h5/#/book-details?bookId=1001", browser.dataString)

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; this error for the loaded URL hides the WebView
        // and puts the error view with its failure text in its place.
        page.webViewClient.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", page.lastLoadedUrl)
        assertEquals(View.GONE, web.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_view).visibility)
        assertEquals("页面加载失败", activity.findViewById<TextView>(R.id.tv_empty).text.toString())
        // the next page to load is shown again in place of the error
        page.webViewClient.onPageStarted(web, ApiUrls.userAgreementUrl, null)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.error_view).visibility)

        // After the earlier goBack the WebView is at its first entry, so this back key finishes
        // the activity.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }
}
