/*
 * Lets the user search books, mall items or courses, picked by the "type" extra, and shows that
 * type's saved keywords as wrapping chips. Submitting text or tapping a chip calls search, which
 * hands the keyword to the view model to save. The view model then posts the keyword back. The
 * observer reloads the chips, hides the keyboard and opens the detail screen for the type. History
 * is stored as a JSON string list under one key per type, and this screen reads, clears and
 * reloads it.
 */
package com.torverex.book.module.search

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.KeyboardUtils
import com.torverex.base.utils.SpUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.setOnDoubleItemClick
import com.torverex.base.utils.showResToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.module.search.detail.SearchCourseDetailActivity
import com.torverex.book.module.search.detail.SearchDetailActivity
import com.torverex.book.module.search.detail.SearchMallDetailActivity

import com.gyf.immersionbar.ImmersionBar

/**
 * 搜索页面
 *
 * type 搜索类型 1 书籍  2 商城  3 课程
 */
class SearchActivity : BaseUiActivity<SearchViewModel>() {

    companion object {
        fun start(context: Context, type: Int = 1) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    /**
     * Defaults to 1. Any value other than 2 or 3 falls through to the book branches below.
     */
    private val type by lazy { intent.getIntExtra("type", 1) }

    lateinit var historyAdapter: SearchHistoryAdapter

    override fun getLayoutId() = R.layout.activity_search

    override fun handleIntent(intent: Intent) {
        // Only the course search changes the hint; other types keep the layout's hint.
        if(type==3){
            findViewById<AppCompatEditText>(R.id.et_search).hint = "课程名称"
        }
    }

    override fun initStatusBar() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            statusBarColor(R.color.transparent)
            fitsSystemWindows(false)
            init()
        }
    }

    private fun search(keyword: String) {
        viewModel.saveHistory(keyword, type) // 记录搜索历史
        // 清空输入框
        findViewById<AppCompatEditText>(R.id.et_search).setText("")
        KeyboardUtils.hideKeyboard(mActivity, findViewById<AppCompatEditText>(R.id.et_search))
    }

    override fun initView() {
        historyAdapter = SearchHistoryAdapter()
        findViewById<RecyclerView>(R.id.rv_history).layoutManager = FlexboxLayoutManager(mActivity).apply {
            // In Flexbox, 0 means row direction and 1 means wrap, so chips flow left to right onto
            // new lines.
            setFlexDirection(0)
            setFlexWrap(1)
        }
        findViewById<RecyclerView>(R.id.rv_history).adapter = historyAdapter
        // A tapped chip goes through the same search path as typed text, which moves that keyword
        // to the front of the history.
        historyAdapter.setOnDoubleItemClick { _, item, _ ->
            search(item)
        }
        findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Surrounding spaces are trimmed, so input made only of spaces counts as empty
                    // and is rejected.
                    val text = findViewById<AppCompatEditText>(R.id.et_search).text?.trim().toString()
                    if (TextUtils.isEmpty(text)) {
                        showResToast(R.string.please_input_search)
                        return false
                    }
                    search(text)// 搜索
                    // Returning true marks the search action as handled; other editor actions
                    // return false.
                    return true
                }
                return false
            }

        })
        findViewById<TextView>(R.id.tv_back).setOnDoubleClickListener {
            finish()
        }
        // 清除历史记录 如果按照类型清除
        findViewById<AppCompatImageView>(R.id.iv_clean).setOnDoubleClickListener {
            // The history key chosen here must match the keys used in loadData and in
            // SearchViewModel.saveHistory, or clearing and reading would target different lists.
            when (type) {
                2 -> SpUtils.putString("mall_history", "")
                3 -> SpUtils.putString("course_history", "")
                else -> SpUtils.putString("book_history", "")
            }
            loadData()
        }
    }

    override fun loadData() {
        var historys = when (type) {
            2 -> SpUtils.getString("mall_history")
            3 -> SpUtils.getString("course_history")
            else -> SpUtils.getString("book_history")
        }
        // When the stored string parses to null, an empty list is shown instead.
        val historyList = GsonUtils.fromJsonList<String>(historys, String::class.java) ?: arrayListOf()
        historyAdapter.setList(historyList)
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads when the screen comes back from being stopped, so the chips match whatever the
        // history holds at that moment.
        loadData()
    }

    override fun initObserve() {
        // Fires after saveHistory has written the keyword. Reloading first shows it at the head of
        // the chips before the detail screen opens.
        observeData(viewModel.searchHistoryLiveData) {
            loadData()
            KeyboardUtils.hideKeyboard(mActivity, findViewById<AppCompatEditText>(R.id.et_search))
            when (type) {
                2 -> SearchMallDetailActivity.start(mActivity, it)
                3 -> SearchCourseDetailActivity.start(mActivity, it)
                else -> SearchDetailActivity.start(mActivity, it)
            }
        }
    }
}
