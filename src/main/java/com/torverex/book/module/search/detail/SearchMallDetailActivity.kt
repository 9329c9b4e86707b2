/*
 * Shows book results for a keyword passed in the launch intent and lets the user search again in
 * place. handleIntent reads the "name" extra that start writes. initView prefills the search box
 * and places a BookListFragment built from that keyword into fl_book. A search action saves the
 * trimmed keyword through the view model with type 2, and each value observed from
 * searchHistoryLiveData is passed to the fragment as its new name.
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
import com.torverex.book.module.book.BookListFragment
import com.torverex.book.module.search.SearchViewModel
import com.gyf.immersionbar.ImmersionBar

class SearchMallDetailActivity : BaseUiActivity<SearchViewModel>() {

    companion object {
        /**
         * Uses the same "name" key that handleIntent looks up, so the two must stay in step.
         */
        fun start(context: Context, name: String) {
            val intent = Intent(context, SearchMallDetailActivity::class.java)
            intent.putExtra("name", name)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    private lateinit var mBookFragment: BookListFragment
    private var searchName: String? = null

    override fun getLayoutId() = R.layout.activity_search_mall_detail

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
        // searchName goes to the fragment unchanged, so a missing extra reaches it as null; the
        // lateinit field is set here, before the observer can use it.
        mBookFragment = BookListFragment.newInstanceByName("name", searchName)
        findViewById<AppCompatEditText>(R.id.et_search).setText(searchName)
        replaceFragment(R.id.fl_book, mBookFragment)
        findViewById<TextView>(R.id.tv_back).setOnDoubleClickListener { finish() }

        findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = findViewById<AppCompatEditText>(R.id.et_search).text?.trim().toString()
                if (TextUtils.isEmpty(keyword)) {
                    this.showResToast(R.string.please_input_search)
                    // Returning false leaves the search action unconsumed; the keyboard stays open
                    // and the view model is not called.
                    return@setOnEditorActionListener false
                }
                performSearch(keyword)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun performSearch(keyword: String) {
        viewModel.saveHistory(keyword, 2)

        KeyboardUtils.hideKeyboard(mActivity, findViewById<AppCompatEditText>(R.id.et_search))
    }

    override fun initObserve() {
        observeData(viewModel.searchHistoryLiveData) {
            // Values that arrive while the fragment is detached are dropped instead of being
            // applied.
            if (mBookFragment.isAdded) {
                mBookFragment.setName(it)
            }
        }
    }

    override fun loadData() {
    }
}
