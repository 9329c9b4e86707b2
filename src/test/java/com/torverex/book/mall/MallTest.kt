/*
 * Drives the mall tab, the home "more" book lists and the category screen under Robolectric,
 * reading only what is on screen. Every list loads asynchronously, so each check waits with until
 * on an adapter count or on the titles of rows that already have view holders. A list that is
 * reloading therefore reads short and is read again. The mall's books sit in BookListFragments
 * inside a pager that also keeps a neighbouring page, so shown picks the resumed fragment and
 * looks the list up inside its view.
 */
package com.torverex.book.mall

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import app.server.ApiUrls
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.mall.Ui.text
import com.torverex.book.module.book.BookListFragment
import com.torverex.book.module.book.category.BookCategoryActivity
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.module.book.list.BookListActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.module.mall.MallFragment
import com.torverex.book.module.mall.cart.CartActivity
import com.torverex.book.module.search.SearchActivity
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Part 8: the mall tab, its category lists and the book lists of the home "more" entries. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class MallTest {

    /**
     * Starts every test from a fresh backend, so the counts below hold in each test.
     */
    @Before
    fun setUp() { TestBackend.fresh() }

    @After
    fun tearDown() = Ui.closeAll()

    /** The titles on screen (a list that reloads meanwhile shows fewer: read again). */
    private fun titles(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView?.let { row -> text(row, R.id.tv_name) } }

    /** A list of the page on screen (the pager keeps its neighbour too). */
    private fun shown(mall: MallFragment, id: Int = R.id.rv_list) = mall.childFragmentManager.fragments
        .filterIsInstance<BookListFragment>().single { it.isResumed }.requireView().findViewById<RecyclerView>(id)

    /**
     * Selecting the mall item in the bottom navigation is what creates the single MallFragment
     * looked up next.
     */
    @Test
    fun mallTabShowsBannersCategoriesBooksAndTheCartCount() {
        TestBackend.signIn("13912345678")
        val main = Ui.open(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.home_navigation).selectedItemId = R.id.menu_mall
        val mall = main.supportFragmentManager.fragments.filterIsInstance<MallFragment>().single()
        val view = mall.requireView()
        val tabs = view.findViewById<TabLayout>(R.id.tab_layout)
        // Four tabs: the "all" tab first, then the three top categories.
        until("categories") { tabs.tabCount == 4 }
        assertEquals(listOf("全部", "少儿读物", "英语学习", "考试辅导"), (0 until 4).map { tabs.getTabAt(it)!!.text.toString() })
        val banner = view.findViewById<Banner<*, *>>(R.id.banner)
        // realCount is the number of banner items itself, rather than the number of pages in the
        // banner's pager.
        until("mall banners") { banner.realCount == 2 }
        // the first banner opens its link, the second has none
        val page = banner.viewPager2.currentItem
        tap((banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)!!.itemView)
        val links = listOf(ApiUrls.baseUrl + "/h5/#/book-details?bookId=1005", null)
        assertEquals(links[banner.adapter.getRealPosition(page)], shadowOf(Ui.app).nextStartedActivity?.getStringExtra("url"))
        // The badge is shown once the cart loads and counts the two items of the signed-in
        // account's cart.
        until("cart count") { view.findViewById<View>(R.id.tv_cart_count).visibility == View.VISIBLE }
        assertEquals("2", text(view, R.id.tv_cart_count))
        // every book on sale, then one category with its sub-category chips
        until("all books") { shown(mall).adapter!!.itemCount == 6 }
        tabs.getTabAt(1)!!.select()
        until("少儿读物") { titles(shown(mall)) == listOf("小王子", "安徒生童话（电子版）", "伊索寓言（有声版）") }
        val chips = shown(mall, R.id.rv_category)
        until("chips") { chips.adapter!!.itemCount == 2 }
        // The second chip narrows the page to its single book.
        tap(chips.row(1))
        until("寓言故事") { titles(shown(mall)) == listOf("伊索寓言（有声版）") }
        tap(shown(mall).row(0))
        assertEquals(BookDetailActivity::class.java.name, Ui.startedNext())
        // search and cart entries
        tap(view.findViewById(R.id.tv_search))
        assertEquals(SearchActivity::class.java.name, Ui.startedNext())
        tap(view.findViewById(R.id.iv_cart))
        assertEquals(CartActivity::class.java.name, Ui.startedNext())
    }

    @Test
    fun homeMoreListsShowTheirBooks() {
        // Each home "more" type maps to its titles in list order.
        val expected = mapOf(
            "hot" to listOf("小王子", "托福词汇精选"),
            "recommend" to listOf("小王子", "英语语法手册（电子版）", "伊索寓言（有声版）"),
            "nine" to listOf("九门功课·数学"),
            "toefl" to listOf("托福词汇精选"),
        )
        // Each type starts its own BookListActivity; the first argument to assertEquals names the
        // type when a list differs.
        expected.forEach { (type, books) ->
            BookListActivity.start(Ui.app, type, "更多")
            val screen = Ui.next(BookListActivity::class.java)
            val list = screen.findViewById<RecyclerView>(R.id.rv_list)
            until(type) { list.adapter!!.itemCount > 0 }
            assertEquals(type, books, titles(list))
        }
    }

    @Test
    fun categoryScreenNarrowsToASubCategoryAndBack() {
        BookCategoryActivity.start(Ui.app)
        val screen = Ui.next(BookCategoryActivity::class.java)
        val parents = screen.findViewById<RecyclerView>(R.id.rv_category)
        val children = screen.findViewById<RecyclerView>(R.id.rv_category2)
        // Three top categories, and two sub-categories for the first, selected one.
        until("categories") { parents.adapter!!.itemCount == 3 && children.adapter!!.itemCount == 2 }
        // the list comes with the categories
        until("list") { screen.findViewById<View>(R.id.fl_book).findViewById<RecyclerView?>(R.id.rv_list) != null }
        val books = screen.findViewById<View>(R.id.fl_book).findViewById<RecyclerView>(R.id.rv_list)
        until("少儿读物") { books.adapter!!.itemCount == 3 }
        // Tapping a sub-category narrows the list to two books, and tapping the same one again
        // restores all three books of its parent.
        tap(children.row(0))
        until("童话故事") { titles(books) == listOf("小王子", "安徒生童话（电子版）") }
        tap(children.row(0))
        until("少儿读物 again") { books.adapter!!.itemCount == 3 }
        // Choosing the second top category changes both the title and the list.
        tap(parents.row(1))
        assertEquals("英语学习", text(screen, R.id.tv_name))
        until("英语学习") { titles(books) == listOf("托福词汇精选", "英语语法手册（电子版）") }
    }
}
