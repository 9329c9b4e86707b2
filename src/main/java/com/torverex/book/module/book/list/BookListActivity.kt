/*
 * Hosts a BookListFragment that is chosen by a type name and shown under a title, both passed as
 * intent extras by start.
 */
package com.torverex.book.module.book.list

import android.content.Context
import android.content.Intent
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.SimpleViewModel
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.module.book.BookListFragment

class BookListActivity : BaseUiActivity<SimpleViewModel>() {

    override fun handleIntent(intent: Intent) {
        // Both extras are asserted non-null with !!, so the activity works only when launched
        // through start, which always puts them; without them !! throws.
        setTitle(intent.getStringExtra("title")!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_list
    }

    override fun initView() {
        val type = intent.getStringExtra("type")!!
        val fragment = BookListFragment.newInstanceByName(type)
        // Each call puts a fresh fragment into fl_book and replaces whatever was there.
        replaceFragment(R.id.fl_book, fragment)
    }

    override fun loadData() {

    }

    override fun initObserve() {

    }

    companion object {
        fun start(context: Context, type: String, title: String) {
            val intent = Intent(context, BookListActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("title", title)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
