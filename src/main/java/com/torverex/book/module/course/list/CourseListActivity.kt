/*
 * Hosts one course list fragment in a titled screen, built from the intent extras that the two
 * companion starters write. The title comes from the "title" extra. The fragment is picked by
 * whether a non-zero "id" extra exists, and the two starters differ only in whether they write
 * that id.
 */
package com.torverex.book.module.course.list

import android.content.Context
import android.content.Intent

import com.torverex.base.base.BaseActivity
import com.torverex.base.base.SimpleViewModel
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.module.course.CourseListFragment

class CourseListActivity : BaseUiActivity<SimpleViewModel>() {

    override fun handleIntent(intent: Intent) {
        // Both starters always write "title", so this `!!` only throws for intents built some
        // other way without it.
        setTitle(intent.getStringExtra("title")!!)
    }

    override fun initObserve() = Unit

    override fun initView() {
        val type = intent.getStringExtra("type")!!
        // A missing extra gives the default 0L. startWithoutId never writes the id, so its intents
        // always take the by-type branch below.
        val id = intent.getLongExtra("id", 0L)
        // Without an id the list is loaded by type only
        val fragment = if (id == 0L) {
            CourseListFragment.newInstanceByName(type)
        } else {
            CourseListFragment.newInstanceById(id, type)
        }
        replaceFragment(R.id.fl_course, fragment)
    }

    override fun loadData() = Unit

    override fun getLayoutId(): Int {
        return R.layout.activity_course_list
    }

    companion object {

        /**
         * An id of 0 here behaves exactly like startWithoutId, because initView treats 0 as no id.
         */
        fun start(context: Context, type: String, id: Long, title: String) {
            val intent = Intent(context, CourseListActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("title", title)
            intent.putExtra("id", id)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }

        fun startWithoutId(context: Context, type: String, title: String) {
            val intent = Intent(context, CourseListActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("title", title)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }

    }
}
