/*
 * Shows course results for a keyword passed in the launch intent and lets the user search again in
 * place. handleIntent reads the "name" extra that start writes, and initView uses it to prefill
 * the search box and create the CourseListFragment shown in fl_course. A search action saves the
 * trimmed keyword through the view model with type 3, and each value later observed from
 * searchHistoryLiveData becomes the fragment's course name.
 */
package com.torverex.book.module.search.detail

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.KeyboardUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showResToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.module.course.CourseListFragment
import com.torverex.book.module.search.SearchViewModel
import com.gyf.immersionbar.ImmersionBar

class SearchCourseDetailActivity : BaseUiActivity<SearchViewModel>() {

    companion object {
        /**
         * The extra key written here must match the "name" key that handleIntent reads back.
         */
        fun start(context: Context, name: String) {
            val intent = Intent(context, SearchCourseDetailActivity::class.java)
            intent.putExtra("name", name)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    private lateinit var mCourseFragment: CourseListFragment
    private var searchName: String? = null

    override fun getLayoutId() = R.layout.activity_search_course_detail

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
        // A missing extra leaves searchName null, so an empty name is passed instead; this
        // lateinit field is set here, before any observer callback reads it.
        mCourseFragment = CourseListFragment.newInstanceByName("name", searchName ?: "")
        findViewById<AppCompatEditText>(R.id.et_search).setText(searchName)
        replaceFragment(R.id.fl_course, mCourseFragment)
        findViewById<TextView>(R.id.tv_back).setOnDoubleClickListener { finish() }
        findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = findViewById<AppCompatEditText>(R.id.et_search).text?.trim().toString()
                if (TextUtils.isEmpty(keyword)) {
                    this.showResToast(R.string.please_input_search)
                    // Returning false on blank input leaves the action unconsumed, so nothing is
                    // saved and the keyboard stays up.
                    return@setOnEditorActionListener false
                }
                performSearch(keyword)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun performSearch(keyword: String) {
        viewModel.saveHistory(keyword, 3)

        KeyboardUtils.hideKeyboard(mActivity, findViewById<AppCompatEditText>(R.id.et_search))
    }

    override fun initObserve() {
        observeData(viewModel.searchHistoryLiveData) {
            // Skips values that arrive while the fragment is not attached.
            if (mCourseFragment.isAdded) {
                mCourseFragment.setCourseName(it)
            }
        }
    }

    override fun loadData() {
    }
}
