/*
 * Drives MainActivity with Robolectric: the home tab's sections and where its taps lead, the
 * banner, the course list, the camera permission for scanning, tab switching, the first back
 * press, and the update and activation prompts at start. server comes from TestBackend.fresh() as
 * each test instance is made, so publishVersion can add a release before the screen opens. home
 * waits for the HomeFragment's view. data and titles read a list's adapter data rather than its
 * views, so they see items whether or not those items are laid out.
 */
package com.torverex.book.module.main

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.book.R
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.CourseBean
import com.torverex.book.TestBackend
import com.torverex.book.base.InstallActivity
import com.torverex.book.dialog.UpdateVersionDialog
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.module.book.list.BookListActivity
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.course.list.CourseListActivity
import com.torverex.book.mall.Ui
import com.torverex.book.module.home.HomeFragment
import com.torverex.book.module.mall.MallFragment
import com.torverex.book.module.mine.MineFragment
import com.torverex.book.module.mine.nextStarted
import com.torverex.book.module.search.ScanActivity
import com.torverex.book.module.search.SearchActivity
import com.torverex.book.module.web.WebActivity
import app.server.ApiUrls
import com.torverex.base.dialog.DefaultDialog
import com.torverex.book.idle
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.LoginUtils
import com.youth.banner.Banner
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes one instance per test, so this runs once for each test and gives it a freshly
     * reset backend.
     */
    private val server = TestBackend.fresh()

    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun home(main: MainActivity): View {
        until("home tab") { main.supportFragmentManager.fragments.any { it is HomeFragment && it.view != null } }
        // single() also fails the test unless exactly one HomeFragment exists.
        return main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> data(view: View, id: Int) = (view.findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<T, *>).data

    private fun titles(view: View, id: Int) = data<BookBean>(view, id).map { it.title }

    @Test
    fun theHomeTabShowsTheStandInsContentAndOpensWhatIsTapped() {
        val main = open()
        val view = home(main)
        // Two hot books mark that the home request has answered; the other sections are checked
        // after that.
        until("home content") { titles(view, R.id.rv_hot_book).size == 2 }
        assertEquals(listOf("小王子", "托福词汇精选"), titles(view, R.id.rv_hot_book))
        assertEquals(listOf("小王子", "英语语法手册（电子版）", "伊索寓言（有声版）"), titles(view, R.id.rv_new_book))
        assertEquals(listOf("九门功课·数学"), titles(view, R.id.rv_nine_talent))
        assertEquals(listOf("托福词汇精选"), titles(view, R.id.rv_toefl))
        assertEquals(listOf("英语口语入门", "托福听力精讲", "睡前故事"), data<CourseBean>(view, R.id.rv_course).map { it.name })
        assertEquals(2, view.findViewById<Banner<*, *>>(R.id.banner).realCount)

        // A pull down loads every section again.
        (view.findViewById<RecyclerView>(R.id.rv_hot_book).adapter as BaseQuickAdapter<*, *>).setList(null)
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        refresh.autoRefresh()
        // Also waits until the refresh layout has finished refreshing.
        until("refreshed") { titles(view, R.id.rv_hot_book).size == 2 && !refresh.isRefreshing }

        tap(view.findViewById<RecyclerView>(R.id.rv_hot_book).row(0))
        assertEquals(BookDetailActivity::class.java.name, nextStarted()!!.component!!.className)
        tap(view.findViewById<RecyclerView>(R.id.rv_course).row(1))
        assertEquals(CourseDetailActivity::class.java.name, nextStarted()!!.component!!.className)
        tap(view.findViewById<View>(R.id.tv_hot_more))
        assertEquals(BookListActivity::class.java.name, nextStarted()!!.component!!.className)
        tap(view.findViewById<View>(R.id.tv_search))
        assertEquals(SearchActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun theHomeBannerOpensItsLinkTheCourseMoreListsTheCoursesAndScanOpensTheScanner() {
        val main = open()
        val view = home(main)
        val banner = view.findViewById<Banner<*, *>>(R.id.banner)
        until("banners") { banner.realCount == 2 }
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        // currentItem is the pager's position; getRealPosition maps it to the banner index that
        // picks the expected link.
        val page = banner.viewPager2.currentItem
        tap(pages.findViewHolderForAdapterPosition(page)!!.itemView)
        val web = nextStarted()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        val links = listOf("/h5/#/book-details?bookId=1001", "/h5/#/course-details?courseId=2002")
        assertEquals(ApiUrls.baseUrl + links[banner.adapter.getRealPosition(page)], web.getStringExtra("url"))
        tap(view.findViewById(R.id.tv_course_more))
        val courses = Ui.next(CourseListActivity::class.java).findViewById<RecyclerView>(R.id.rv_list)
        until("courses") { Ui.count(courses) == 3 }
        // the camera refused, then allowed
        tap(view.findViewById(R.id.iv_scan))
        val ask = shadowOf(main).lastRequestedPermission
        // Answers the request as denied, since -1 is PackageManager.PERMISSION_DENIED.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(-1))
        idle()
        assertEquals("请开启相机和存储权限", ShadowToast.getTextOfLatestToast())
        // After CAMERA is granted on the application's shadow, the same tap must open
        // ScanActivity.
        shadowOf(Ui.app).grantPermissions("android.permission.CAMERA")
        tap(view.findViewById(R.id.iv_scan))
        assertEquals(ScanActivity::class.java.name, nextStarted()!!.component!!.className)
        Ui.closeAll()
    }

    @Test
    fun tabsSwitchAndOneBackOnlyWarns() {
        val main = open()
        val pager = main.findViewById<ViewPager2>(R.id.home_pager)
        val nav = main.findViewById<BottomNavigationView>(R.id.home_navigation)
        nav.selectedItemId = R.id.menu_mall
        // The nav items map to pager pages: mall to 1, mine to 4, home to 0. Setting
        // selectedItemId switches the page at once, as each check right after shows.
        assertEquals(1, pager.currentItem)
        until("mall tab") { main.supportFragmentManager.fragments.any { it is MallFragment && it.view != null } }
        nav.selectedItemId = R.id.menu_mine
        assertEquals(4, pager.currentItem)
        until("mine tab") { main.supportFragmentManager.fragments.any { it is MineFragment && it.view != null } }
        nav.selectedItemId = R.id.menu_home
        assertEquals(0, pager.currentItem)

        // A single back press only warns with a toast and leaves the activity running.
        main.onBackPressed()
        until("toast") { ShadowToast.showedToast("再按一次退出") }
        assertFalse(main.isFinishing)
    }

    @Test
    fun theNewReleaseIsDownloadedAndHandedToTheInstallerOnceInstallsAreAllowed() {
        // Published before MainActivity opens, so the check at start-up finds the release.
        server.publishVersion("4.2.0", 420, 0)
        val main = open()
        until("update dialog") { main.supportFragmentManager.fragments.any { it is UpdateVersionDialog } }
        val offer = main.supportFragmentManager.fragments.filterIsInstance<UpdateVersionDialog>().single()
        tap(offer.rootView!!.findViewById(R.id.tv_update))
        var started: Intent? = null
        // Polls nextStarted and keeps the first non-null intent in started, since it is needed
        // after the wait.
        until("downloaded") { nextStarted()?.also { started = it } != null }
        assertEquals(InstallActivity::class.java.name, started!!.component!!.className)
        // The downloaded file arrives as a Serializable File extra and must not be empty.
        assertTrue((started!!.getSerializableExtra("file") as File).length() > 0)
        val install = Robolectric.buildActivity(InstallActivity::class.java, started).setup().get()
        // installs from this app are to be allowed first
        val ask = shadowOf(install).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.action)
        shadowOf(install.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(install).receiveResult(ask.intent, Activity.RESULT_OK, null)
        val installer = shadowOf(install).nextStartedActivity
        // The installer is started with the APK MIME type, and InstallActivity finishes once it
        // has handed over.
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertTrue(install.isFinishing)
    }

    @Test
    fun aNewerReleaseIsOfferedAndANotActivatedUserIsAskedToActivate() {
        server.publishVersion("4.2.0", 420, 0)
        // Signs in with a number the test expects to belong to a user who is not activated.
        TestBackend.signIn("13700000000")
        val main = open()
        until("update dialog") { main.supportFragmentManager.fragments.any { it is UpdateVersionDialog } }
        // Excluding UpdateVersionDialog tells the activation prompt apart from the update offer
        // among the DefaultDialogs.
        until("activation dialog") { main.supportFragmentManager.fragments.any { it is DefaultDialog && it !is UpdateVersionDialog } }
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<DefaultDialog>().single { it !is UpdateVersionDialog }
        assertEquals(main.getString(R.string.user_activated), dialog.rootView!!.findViewById<TextView>(R.id.tv_message).text.toString())
        tap(dialog.rootView!!.findViewById<View>(R.id.tv_define))
        // Confirming the activation prompt leaves the user signed out.
        assertFalse(LoginUtils.isLoggedIn())
    }
}
