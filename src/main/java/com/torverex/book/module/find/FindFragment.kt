/*
 * Builds the discovery tab: a search entry, a header with video and audio category shortcuts and a
 * horizontal strip of hot course groups, then a sectioned list of courses grouped by top-level
 * classification. All data comes from FindViewModel.findHomeResult. Pull-to-refresh and every
 * onResume call viewModel.refresh, and initObserve fills both adapters from each result.
 */
package com.torverex.book.module.find

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.roundview.RoundRelativeLayout
import com.flyco.roundview.RoundTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torverex.base.base.BaseFragment
import com.torverex.base.utils.ItemDecoration
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.module.course.category.CourseCategoryActivity
import com.torverex.book.module.search.SearchActivity
import app.course.item.CourseItem
import app.course.item.HotCourseItem
import com.scwang.smart.refresh.layout.api.RefreshLayout

class FindFragment : BaseFragment<FindViewModel>() {

    companion object {
        fun newInstance(): FindFragment = FindFragment()
    }

    private val hotAdapter by lazy { FindHotAdapter(mContext) }
    private val otherAdapter by lazy { FindOtherAdapter(mContext) }

    override fun getLayoutId(): Int = R.layout.fragment_find

    override fun initArgs(bundle: Bundle?) {

    }

    override fun initView() {

    }

    override fun bindViews(view: View) {
        // Only pull-down refresh is enabled; there is no paging, and each findHome result replaces
        // the whole page.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).setOnRefreshListener { onRefresh(it) }
        val tvSearch = requireView().findViewById<RoundTextView>(R.id.tv_search)
        tvSearch.setOnDoubleClickListener {
            SearchActivity.start(mContext, 3)
        }

        val rvList = requireView().findViewById<RecyclerView>(R.id.rv_list)
        // The header is inflated without a parent and added to otherAdapter, so it scrolls above
        // the classification sections inside rvList.
        val head = LayoutInflater.from(mContext).inflate(R.layout.head_find, null)

        val videoItem = head.findViewById<RoundRelativeLayout>(R.id.iv_video)
        videoItem.setOnDoubleClickListener { CourseCategoryActivity.start(mContext, "course_id") }

        val audioItem = head.findViewById<RoundRelativeLayout>(R.id.iv_audio)
        audioItem.setOnDoubleClickListener { CourseCategoryActivity.start(mContext, "audio_id") }

        val rvHot = head.findViewById<RecyclerView>(R.id.rv_hot)
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvHot.layoutManager = linearLayoutManager
        rvHot.addItemDecoration(ItemDecoration(ResourcesUtils.dpToPx(18f), 0))
        rvHot.adapter = hotAdapter

        rvList.layoutManager = LinearLayoutManager(mContext)
        otherAdapter.addHeaderView(head)
        rvList.adapter = otherAdapter
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        // The RefreshLayout argument is unused; a pull reloads through the same call that onResume
        // makes.
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment returns to the foreground, not just on first display.
        viewModel.refresh()
    }

    override fun initObserve() {
        observeResult(viewModel.findHomeResult) {
            val data = it.data
            // 设置热门
            hotAdapter.setList(ArrayList<HotCourseItem>().apply {
                // The order of these four entries matters, because FindHotAdapter picks each
                // column's title by position: 0 to 3 are quality video, latest video, quality
                // audio and latest audio.
                add(HotCourseItem(data.qualityVideoCourse))
                add(HotCourseItem(data.latestVideoCourses))
                add(HotCourseItem(data.qualityAudioCourse))
                add(HotCourseItem(data.latestAudioCourses))
            })

            // 设置其他
            otherAdapter.setList(ArrayList<CourseItem>().apply {
                // Flattens the classifications: each one adds an entry with no course whose note
                // is its title, then one entry per course, so two classifications of three courses
                // give eight items.
                data.levelOneClassificationCourse.forEach { classify ->
                    add(CourseItem(null).apply { note = classify.title })
                    classify.items.forEach { courseBean -> add(CourseItem(courseBean)) }
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
