/*
 * Exercises the bookshelf tab, book and e-book detail screens, search, barcode and QR scanning,
 * PDF and EPUB opening and the buy-now and cart flows under Robolectric, against TestBackend, on a
 * device configured with the h1600dp qualifier. Each test starts from a fresh TestBackend, usually
 * signs in, starts a screen through its static start method and takes the built activity with
 * Ui.next. Asynchronous loading is awaited with until on a view's text or a list's count, and
 * where only the target of a navigation matters, Ui.startedNext returns the class name of the next
 * started activity. Ui.closeAll tears down the screens after every test.
 */
package com.torverex.book.mall

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.hardware.Camera
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.server.ApiUrls
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import com.google.zxing.qrcode.QRCodeWriter
import com.youth.banner.Banner
import com.torverex.base.dialog.DefaultDialog
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.dialog.ResourceDialog
import com.torverex.book.lastToast
import com.torverex.book.model.repository.UserRepository
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torverex.book.dialog.ShareDialog
import com.torverex.book.idle
import com.torverex.book.mall.Ui.text
import com.torverex.book.module.book.BookListFragment
import com.torverex.book.module.book.audio.AudioListActivity
import com.torverex.book.module.book.audio.play.AudioPlayActivity
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.module.book.ebook.EBookDetailActivity
import com.torverex.book.module.book.ebook.fragment.EBookCatalogFragment
import com.torverex.book.module.book.pdf.BookPdfListActivity
import com.torverex.book.module.bookshelf.BookshelfFragment
import com.torverex.book.module.course.CourseListFragment
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.course.list.CourseListActivity
import com.torverex.book.module.mall.cart.CartActivity
import com.torverex.book.module.course.pay.EBookPayActivity
import com.torverex.book.module.mall.pay.BookPayActivity
import com.torverex.book.module.mall.prepay.BookPrepayActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.module.search.ScanActivity
import com.torverex.book.module.search.SearchActivity
import com.torverex.book.module.search.detail.SearchCourseDetailActivity
import com.torverex.book.module.search.detail.SearchDetailActivity
import com.torverex.book.module.search.detail.SearchMallDetailActivity
import com.torverex.book.module.web.WebActivity
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.LoginUtils
import com.torverex.book.webview.PdfWebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera

/** Part 9: the bookshelf tab, book detail, e-books, search and scan. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class BookTest {

    /**
     * A fresh backend per test keeps changes such as cart additions, shelf removals and purchases
     * from reaching the next test.
     */
    @Before
    fun setUp() { TestBackend.fresh() }

    @After
    fun tearDown() = Ui.closeAll()

    /** Types [keyword] into the screen's search box and presses the keyboard's search key. */
    private fun submitSearch(screen: Activity, keyword: String) {
        // The text is set and the keyboard's search action is sent through onEditorAction, as the
        // soft keyboard would.
        val field = screen.findViewById<EditText>(R.id.et_search)
        field.setText(keyword)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // idle runs the main looper so the activity the search starts is already recorded when the
        // caller calls Ui.next.
        idle()
    }

    @Test
    fun shelfTabListsBooksAndCoursesRemovesABookAndEmptiesOnSignOut() {
        TestBackend.signIn("13912345678")
        val main = Ui.open(MainActivity::class.java)
        // Selecting the book menu item in the bottom navigation shows BookshelfFragment, whose
        // child fragments hold the book and course lists.
        main.findViewById<BottomNavigationView>(R.id.home_navigation).selectedItemId = R.id.menu_book
        val shelf = main.supportFragmentManager.fragments.filterIsInstance<BookshelfFragment>().single()
        val shelved = shelf.childFragmentManager.fragments.filterIsInstance<BookListFragment>().single().requireView()
        val books = shelved.findViewById<RecyclerView>(R.id.rv_list)
        // The signed-in user's shelf starts with two books.
        until("books") { books.adapter!!.itemCount == 2 }
        assertEquals(listOf("小王子", "旧版英语读本"), (0..1).map { text(books.row(it), R.id.tv_name) })
        // The second tab shows the course list, a separate child fragment with its own
        // RecyclerView.
        shelf.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val courses = shelf.childFragmentManager.fragments.filterIsInstance<CourseListFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.rv_list)
        until("courses") { courses.adapter!!.itemCount == 1 }
        // a long press asks, then removes the book from the shelf
        shelf.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        // The long press opens a DefaultDialog; tapping its tv_define button confirms the removal.
        books.row(0).performLongClick()
        tap(Ui.dialog<DefaultDialog>(main)!!.requireView().findViewById(R.id.tv_define))
        until("removed") { books.adapter!!.itemCount == 1 }
        assertEquals("旧版英语读本", text(books.row(0), R.id.tv_name))
        // a book shelved elsewhere shows after a pull
        TestBackend.await(UserRepository.addBookshelf(1004, "book")).getOrThrow()
        shelved.findViewById<SmartRefreshLayout>(R.id.srl_refresh).autoRefresh()
        until("pulled") { books.adapter!!.itemCount == 2 }
        LoginUtils.logout()
        // Signing out empties both the book and the course lists.
        until("signed out") { Ui.count(books) == 0 && Ui.count(courses) == 0 }
        // With camera permission granted, the scan icon starts ScanActivity.
        shadowOf(Ui.app).grantPermissions("android.permission.CAMERA")
        tap(shelf.requireView().findViewById(R.id.iv_scan))
        assertEquals(ScanActivity::class.java.name, Ui.startedNext())
    }

    @Test
    fun bookDetailAddsToTheCartTogglesTheShelfSharesTheLinkAndGoesHomeWhenAlone() {
        TestBackend.signIn("13912345678")
        BookDetailActivity.startById(Ui.app, 1001)
        val detail = Ui.next(BookDetailActivity::class.java)
        until("detail") { text(detail, R.id.tv_name) == "小王子" }
        // the cover and two detail pictures: the indicator follows the banner's page
        until("pictures") { text(detail, R.id.tv_banner_indicator) == "1/3" }
        detail.findViewById<Banner<*, *>>(R.id.banner).let { it.setCurrentItem(it.currentItem + 1) }
        until("second picture") { text(detail, R.id.tv_banner_indicator) == "2/3" }
        until("recommendations") { detail.findViewById<View>(R.id.cl_recommend).visibility == View.VISIBLE }
        // The signed-in user's cart already holds two items, so one add raises the count to 3.
        until("cart count") { text(detail, R.id.tv_cart_count) == "2" }
        tap(detail.findViewById(R.id.tv_add_cart))
        until("added") { text(detail, R.id.tv_cart_count) == "3" }
        // 小王子 is on the shelf: a tap takes it off, the next puts it back
        tap(detail.findViewById(R.id.iv_bookshelf))
        until("off the shelf") { lastToast() == "取消加入书架" }
        tap(detail.findViewById(R.id.iv_bookshelf))
        until("on the shelf") { lastToast() == "加入书架" }
        // The title bar's right view opens ShareDialog; its copy button puts ApiUrls.bookDetailUrl
        // followed by the book id on the clipboard.
        tap(detail.getTitleBar()!!.rightView)
        tap(Ui.dialog<ShareDialog>(detail)!!.requireView().findViewById(R.id.tv_copy))
        assertEquals("复制成功", lastToast())
        val clip = Ui.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(ApiUrls.bookDetailUrl + 1001, clip.primaryClip!!.getItemAt(0).text.toString())
        // the only screen: back opens the main screen
        detail.onBackPressed()
        // startedNext confirms that back started MainActivity.
        assertEquals(MainActivity::class.java.name, Ui.startedNext())
    }

    @Test
    fun bookDetailOpensItsAudioItsCoursesTheCartAndARecommendedBook() {
        TestBackend.signIn("13912345678")
        BookDetailActivity.startById(Ui.app, 1005)
        val detail = Ui.next(BookDetailActivity::class.java)
        // Book 1005 has audio groups, a course and a recommendation, so all four exits can be
        // tested from one screen.
        until("detail") { text(detail, R.id.tv_name) == "伊索寓言（有声版）" }
        tap(detail.findViewById(R.id.tv_audio))
        val groups = Ui.next(AudioListActivity::class.java).findViewById<RecyclerView>(R.id.rv_list)
        until("groups") { Ui.count(groups) == 2 }
        // a group without chapters plays on its own
        tap(groups.row(1).findViewById(R.id.tv_name))
        assertEquals(AudioPlayActivity::class.java.name, Ui.startedNext())
        // The detail screen's buttons are still tapped directly after other screens start; each
        // startedNext consumes one recorded start, so every assertion checks the start caused by
        // the tap just before it.
        tap(detail.findViewById(R.id.tv_course))
        val courses = Ui.next(CourseListActivity::class.java).findViewById<RecyclerView>(R.id.rv_list)
        until("courses") { Ui.count(courses) == 1 }
        tap(detail.findViewById(R.id.iv_cart))
        assertEquals(CartActivity::class.java.name, Ui.startedNext())
        val recommended = detail.findViewById<RecyclerView>(R.id.rv_recommend)
        until("recommended") { Ui.count(recommended) == 1 }
        assertEquals("小王子", text(recommended.row(0), R.id.tv_name))
        tap(recommended.row(0))
        assertEquals(BookDetailActivity::class.java.name, Ui.startedNext())
    }

    @Test
    fun mallSearchKeepsItsOwnHistoryFindsByNameAndByIsbnAndClears() {
        // Type 2 opens the mall search, whose history is kept apart from the book search of type
        // 1.
        SearchActivity.start(Ui.app, 2)
        val search = Ui.next(SearchActivity::class.java)
        submitSearch(search, "王子")
        val found = Ui.next(SearchMallDetailActivity::class.java)
        // Submitting adds the keyword to the history at once.
        val history = search.findViewById<RecyclerView>(R.id.rv_history)
        assertEquals(1, history.adapter!!.itemCount)
        val books = found.findViewById<View>(R.id.fl_book).findViewById<RecyclerView>(R.id.rv_list)
        until("by name") { books.adapter!!.itemCount == 1 && text(books.row(0), R.id.tv_name) == "小王子" }
        // digits search the ISBN
        submitSearch(found, "9787513500234")
        until("by ISBN") { text(books.row(0), R.id.tv_name) == "托福词汇精选" }
        // the book search has its own history
        SearchActivity.start(Ui.app, 1)
        assertEquals(0, Ui.next(SearchActivity::class.java).findViewById<RecyclerView>(R.id.rv_history).adapter!!.itemCount)
        // a history entry searches again
        tap(history.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals(SearchMallDetailActivity::class.java.name, Ui.startedNext())
        // The clean button empties the history list.
        tap(search.findViewById(R.id.iv_clean))
        assertEquals(0, history.adapter!!.itemCount)
        tap(search.findViewById(R.id.tv_back))
        assertTrue(search.isFinishing)
    }

    @Test
    fun scanningAnIsbnBarcodeOrABookLinkOpensTheBook() {
        // Robolectric reports no cameras unless registered; a back-facing camera at index 0 lets
        // Camera.open(0) succeed and supplies the preview size the codes are drawn at.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val camera = Camera.open(0)
        val size = camera.parameters.previewSize
        // One EAN-13 barcode of an ISBN and one QR code of a link with a bookId parameter, each
        // drawn at the preview's full size.
        val codes = listOf(
            EAN13Writer().encode("9787513500234", BarcodeFormat.EAN_13, size.width, size.height),
            QRCodeWriter().encode("https://example.com/h5/?from=qr&bookId=1005", BarcodeFormat.QR_CODE, size.width, size.height),
        )
        codes.forEach { code ->
            ScanActivity.start(Ui.app)
            val scan = Ui.next(ScanActivity::class.java)
            // the camera's preview frame (NV21): the code's brightness, then neutral colour
            val frame = ByteArray(size.width * size.height * 3 / 2) { i ->
                if (i >= size.width * size.height) 128.toByte()
                else if (code.get(i % size.width, i / size.width)) 0 else 255.toByte()
            }
            // The frame is handed straight to the activity's preview callback, as the camera would
            // deliver it.
            scan.onPreviewFrame(frame, camera)
            // The screen finishes once a code is decoded and the book is opened.
            until("book opened") { scan.isFinishing }
            val book = Ui.next(BookDetailActivity::class.java)
            // a guest's cart is empty: no count shows, and no sign-in error
            until("cart count") { book.viewModel.cartCountResult.value != null }
            assertEquals(View.GONE, book.findViewById<View>(R.id.tv_cart_count).visibility)
            assertEquals(null, lastToast())
        }
    }

    @Test
    fun anEBookIsBoughtThroughThePayScreenAndABoughtOneGoesOnTheShelf() {
        TestBackend.signIn("13912345678")
        EBookDetailActivity.start(Ui.app, 1003)
        val unbought = Ui.next(EBookDetailActivity::class.java)
        // Book 1003 is not bought, so its button offers to buy; the purchase is confirmed in a
        // DefaultDialog and leads to EBookPayActivity.
        until("detail") { text(unbought, R.id.tv_favorite) == "立即购买" }
        assertEquals("英语语法手册（电子版）", text(unbought, R.id.tv_name))
        tap(unbought.findViewById(R.id.tv_favorite))
        tap(Ui.dialog<DefaultDialog>(unbought)!!.requireView().findViewById(R.id.tv_define))
        assertEquals(EBookPayActivity::class.java.name, Ui.startedNext())
        // 安徒生童话 is bought and not on the shelf yet
        EBookDetailActivity.start(Ui.app, 1004)
        val bought = Ui.next(EBookDetailActivity::class.java)
        // Book 1004 is bought but not shelved, so the same button offers to add it to the shelf.
        until("bought") { text(bought, R.id.tv_favorite) == "加入书架" }
        tap(bought.findViewById(R.id.tv_favorite))
        // Once shelved, the whole favorite area is hidden.
        until("on the shelf") { bought.findViewById<View>(R.id.sl_favorite).visibility == View.GONE }
        assertEquals("加入成功", lastToast())
    }

    @Test
    fun aBooksPdfEntryListsItsPdfsAndOneOpensInThePdfPage() {
        TestBackend.signIn("13912345678")
        // Book 1006 has a PDF entry on its detail screen.
        BookDetailActivity.startById(Ui.app, 1006)
        val detail = Ui.next(BookDetailActivity::class.java)
        until("detail") { text(detail, R.id.tv_name) == "九门功课·数学" }
        tap(detail.findViewById(R.id.tv_pdf_book))
        val pdfs = Ui.next(BookPdfListActivity::class.java)
        val list = pdfs.findViewById<RecyclerView>(R.id.rv_list)
        until("pdfs") { Ui.count(list) == 1 }
        // the title bar's button shows the netdisk link
        tap(pdfs.getTitleBar()!!.rightView)
        val link = pdfs.supportFragmentManager.fragments.filterIsInstance<ResourceDialog>().single()
        // The dialog shows the resource's link after a prefix.
        assertEquals("链接：https://pan.example/s/math9", text(link.requireView(), R.id.tv_link))
        assertEquals("练习册", text(list.row(0), R.id.tv_name))
        tap(list.row(0))
        val page = Ui.next(PdfWebViewActivity::class.java)
        // The PDF is shown by a local asset page that receives the file's URL after the question
        // mark.
        assertEquals("file:///android_asset/show_pdf.html?" + ApiUrls.baseUrl + "/resource/math9-workbook.pdf",
            shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun anEBooksCatalogOpensAPdfInThePdfPageAndAnEpubInTheWebPage() {
        TestBackend.signIn("13912345678")
        EBookDetailActivity.start(Ui.app, 1003)
        val ebook = Ui.next(EBookDetailActivity::class.java)
        // The e-book's second tab holds its catalog.
        ebook.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val list = ebook.supportFragmentManager.fragments.filterIsInstance<EBookCatalogFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.rv_list)
        until("chapters") { Ui.count(list) == 3 }
        // Two chapters are PDFs and the last entry is the whole book as EPUB.
        assertEquals(listOf("第一章 名词", "第二章 动词", "全书（EPUB）"), (0..2).map { text(list.row(it), R.id.tv_name) })
        tap(list.row(0))
        // A PDF chapter opens PdfWebViewActivity.
        assertEquals(PdfWebViewActivity::class.java.name, Ui.startedNext())
        tap(list.row(2))
        val epub = shadowOf(Ui.app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, epub.component!!.className)
        // An EPUB opens WebActivity with ApiUrls.epubUrl followed by the file's full URL.
        assertEquals(ApiUrls.epubUrl + ApiUrls.baseUrl + "/resource/grammar.epub", epub.getStringExtra("url"))
    }

    @Test
    fun courseSearchListsTheCoursesByNameAndOneOpensItsDetail() {
        // Type 3 makes the search screen search courses.
        SearchActivity.start(Ui.app, 3)
        val search = Ui.next(SearchActivity::class.java)
        submitSearch(search, "托福")
        val found = Ui.next(SearchCourseDetailActivity::class.java)
        val courses = found.findViewById<View>(R.id.fl_course).findViewById<RecyclerView>(R.id.rv_list)
        until("by name") { Ui.count(courses) == 1 }
        assertEquals("托福听力精讲", text(courses.row(0), R.id.tv_name))
        tap(courses.row(0))
        assertEquals(CourseDetailActivity::class.java.name, Ui.startedNext())
    }

    @Test
    fun theHomeSearchListsBooksAndCoursesAndASearchThereUpdatesBoth() {
        // Without a type the home search shows books and courses together.
        SearchActivity.start(Ui.app)
        val search = Ui.next(SearchActivity::class.java)
        submitSearch(search, "托福")
        val found = Ui.next(SearchDetailActivity::class.java)
        // The fragments are looked up again on each call instead of once, so each poll reads the
        // lists as they stand at that moment.
        fun books() = found.supportFragmentManager.fragments.filterIsInstance<BookListFragment>().single().requireView().findViewById<RecyclerView>(R.id.rv_list)
        fun courses() = found.supportFragmentManager.fragments.filterIsInstance<CourseListFragment>().single().requireView().findViewById<RecyclerView>(R.id.rv_list)
        until("both lists") { Ui.count(books()) == 1 && Ui.count(courses()) == 1 }
        assertEquals("托福词汇精选", text(books().row(0), R.id.tv_name))
        assertEquals("托福听力精讲", text(courses().row(0), R.id.tv_name))
        // a search on this screen reaches both lists
        submitSearch(found, "雅思")
        // both lists held one course before: wait for the new one
        until("searched again") { Ui.count(books()) == 0 && text(courses().row(0), R.id.tv_name) == "雅思写作" }
        // After the new search, the course list again holds exactly one course.
        assertEquals(1, Ui.count(courses()))
    }

    @Test
    fun buyNowConfirmsTheOneBookAndCreatesItsOrder() {
        TestBackend.signIn("13912345678")
        BookDetailActivity.startById(Ui.app, 1001)
        val detail = Ui.next(BookDetailActivity::class.java)
        until("detail") { text(detail, R.id.tv_name) == "小王子" }
        // Buy now skips the cart and goes straight to the order confirmation.
        tap(detail.findViewById(R.id.tv_buy))
        val prepay = Ui.next(BookPrepayActivity::class.java)
        // The confirmation loads the user's address from TestBackend before the goods are checked.
        until("confirmation") { text(prepay, R.id.tv_address) == "北京市北京市海淀区中关村大街1号" }
        val goods = prepay.findViewById<RecyclerView>(R.id.rv_goods)
        assertEquals(1, Ui.count(goods))
        assertEquals("小王子", text(goods.row(1), R.id.tv_name))
        // The total is kept so the pay screen can be checked to show the same amount.
        val total = text(prepay, R.id.tv_total_price)
        tap(prepay.findViewById(R.id.tv_pay))
        // peekNextStartedActivity only looks, so Ui.next can still take the pay screen's start
        // once the order is created.
        until("order created") { shadowOf(Ui.app).peekNextStartedActivity() != null }
        assertEquals(total, text(Ui.next(BookPayActivity::class.java), R.id.tv_pay))
    }

    @Test
    fun aCartOfFiftyLinesTakesNoMore() {
        TestBackend.signIn("13912345678")
        // The cart is filled with 50 lines of book 1002 directly in TestBackend.
        TestBackend.start().fillCart("13912345678", 1002, 50)
        BookDetailActivity.startById(Ui.app, 1001)
        val detail = Ui.next(BookDetailActivity::class.java)
        until("cart count") { text(detail, R.id.tv_cart_count) == "50" }
        tap(detail.findViewById(R.id.tv_add_cart))
        // At 50 lines, adding another shows this toast instead of raising the count.
        assertEquals("购物车商品太多啦，先删除一些商品再添加吧", lastToast())
    }
}
