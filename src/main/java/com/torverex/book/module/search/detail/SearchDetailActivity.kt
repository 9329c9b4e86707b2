/*
 * Shows book and course results in two swipeable tabs for a keyword from the launch intent, with a
 * search box for new keywords. start stores the keyword under "name" and handleIntent reads it.
 * initView builds a BookListFragment and a CourseListFragment from it, adds them to one
 * FragmentPageAdapter in that order and binds the adapter to the ViewPager2 and the tab layout. A
 * search action saves the trimmed keyword with type 1, and every value then observed from
 * searchHistoryLiveData is pushed into both fragments.
 */
package com.torverex.book.module.search.detail

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.KeyboardUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showResToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.module.book.BookListFragment
import com.torverex.book.module.course.CourseListFragment
import com.torverex.book.module.search.SearchViewModel
import com.torverex.book.utils.TabHelper
import com.gyf.immersionbar.ImmersionBar

class SearchDetailActivity : BaseUiActivity<SearchViewModel>() {

    companion object {
        fun start(context: Context, name: String) {
            val intent = Intent(context, SearchDetailActivity::class.java)
            intent.putExtra("name", name)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    private lateinit var mBookFragment: BookListFragment
    private lateinit var mCourseFragment: CourseListFragment
    private lateinit var mPageAdapter: FragmentPageAdapter
    private var searchName: String? = null

    override fun getLayoutId() = R.layout.activity_search_detail

    override fun handleIntent(intent: Intent) {
        searchName = intent.getStringExtra("name")
    }

    override fun initStatusBar() {
        val statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(true)
        statusBar.statusBarColor(R.color.transparent)
        statusBar.fitsSystemWindows(false)
        statusBar.init()
    }

    override fun initView() {
        mPageAdapter = FragmentPageAdapter(supportFragmentManager, lifecycle)

        findViewById<AppCompatEditText>(R.id.et_search).setText(searchName)
        // The book fragment receives searchName as is, possibly null, while the course fragment
        // below gets an empty string in that case.
        mBookFragment = BookListFragment.newInstanceByName("name", searchName)
        mCourseFragment = CourseListFragment.newInstanceByName("name", searchName ?: "")

        // The order of adding fixes the page positions: book at 0 and course at 1. The tab titles
        // below rely on these positions.
        mPageAdapter.addFragment(mBookFragment)
        mPageAdapter.addFragment(mCourseFragment)

        val pager2 = findViewById<ViewPager2>(R.id.view_pager)
        pager2.adapter = mPageAdapter
        // With two pages this limit is 2, so the page not on screen is kept instead of being
        // recreated on each swipe.
        pager2.offscreenPageLimit = mPageAdapter.itemCount

        // tab title
        TabLayoutMediator(findViewById(R.id.tab_layout), pager2) { tab, position ->
            tab.text = when (position) {
                // Only position 0 gets this first title; any other position, here just the course
                // page, gets the second.
                0 -> "图书"
                else -> "课程"
            }
        }.attach()

        TabHelper.applyTabStyle(findViewById(R.id.tab_layout))

        mPageAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tv_back).setOnDoubleClickListener {
            finish()
        }
        findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = findViewById<AppCompatEditText>(R.id.et_search).text?.trim().toString()
                if (TextUtils.isEmpty(keyword)) {
                    this.showResToast(R.string.please_input_search)
                    // Blank input shows a hint and returns false, so the action is not consumed
                    // and no history is saved.
                    return@setOnEditorActionListener false
                }
                performSearch(keyword)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun performSearch(keyword: String) {
        viewModel.saveHistory(keyword, 1)
        KeyboardUtils.hideKeyboard(mActivity, findViewById<AppCompatEditText>(R.id.et_search))
    }

    override fun initObserve() {
        observeData(viewModel.searchHistoryLiveData) {
            // Both lateinit fragments are assigned in initView, which must have run before this
            // observer delivers a value.
            mBookFragment.setName(it)
            mCourseFragment.setCourseName(it)
        }
    }

    override fun loadData() {
    }
}
