/*
 * Shows course categories as swipeable tabs, one CourseListFragment page per category. loadData
 * asks the view model to refresh. The observer in initObserve receives the category list and
 * rebuilds the tab titles and adapter pages together. The "type" extra given to start() is handed
 * unchanged to every page fragment.
 */
package com.torverex.book.module.course.category

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.CategoryBean
import com.torverex.book.module.course.CourseListFragment
import com.torverex.book.utils.TabHelper

class CourseCategoryActivity : BaseUiActivity<CourseCategoryModel>() {

    /**
     * Read lazily from the launch intent. Falls back to "course_id" when the extra is absent.
     */
    private val type by lazy { intent.getStringExtra("type") ?: "course_id" }
    private lateinit var titleList: ArrayList<String>
    private lateinit var categoryList: List<CategoryBean>
    private lateinit var pageAdapter: FragmentPageAdapter

    override fun getLayoutId(): Int = R.layout.activity_course_category

    override fun initView() {
        titleList = arrayListOf()
        // Starts empty rather than unset, so the equality check in the observer works on the first
        // result.
        categoryList = arrayListOf()
        pageAdapter = FragmentPageAdapter(supportFragmentManager, lifecycle)
        findViewById<ViewPager2>(R.id.view_pager).adapter = pageAdapter
        //缓存 fragment 数量
        findViewById<ViewPager2>(R.id.view_pager).offscreenPageLimit = 1
        // The mediator reads titleList by position. titleList must therefore always hold exactly
        // one entry per adapter page, which is why the observer clears and refills both together.
        TabLayoutMediator(
            findViewById(R.id.tab_layout),
            findViewById(R.id.view_pager)
        ) { tab, position ->
            tab.text = titleList[position]
        }.attach()
        //加载tab
        TabHelper.applyTabStyle(findViewById(R.id.tab_layout))
    }

    override fun loadData() {
        viewModel.refresh()
    }

    override fun initObserve() {
        observeResult(viewModel.courseCategoryData) {
            // Set before the equality check, so the empty view tracks every result, even one that
            // repeats the previous list.
            findViewById<LinearLayout>(R.id.view_empty).visibility =
                if (it.data.isEmpty()) View.VISIBLE else View.GONE
            // List equality compares element by element. An identical category list keeps the
            // existing fragments instead of recreating them.
            if (categoryList == it.data) return@observeResult
            categoryList = it.data
            titleList.clear()
            pageAdapter.clearFragments()
            categoryList.forEach { category ->
                titleList.add(category.name)
                pageAdapter.addFragment(
                    CourseListFragment.newInstanceById(
                        category.id,
                        type
                    )
                )
            }
            // Without this call ViewPager2 and the mediator keep showing the old page count and
            // titles.
            pageAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        fun start(context: Context, type: String) {
            context.startActivity(
                BaseActivity.wrapIntent(
                    context,
                    Intent(context, CourseCategoryActivity::class.java).apply {
                        putExtra("type", type)
                    })
            )
        }
    }

    /**
     * Left empty; the type extra is read through the lazy property instead.
     */
    override fun handleIntent(intent: Intent) {

    }
}
