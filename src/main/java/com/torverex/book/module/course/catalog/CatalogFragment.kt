/*
 * Shows a course's catalog as a two-level list of chapters and lessons, and sends a tapped lesson
 * to login, payment or a player. The course arrives through a sticky EventBus event. The handler
 * stores the course and passes its id to CatalogViewModel. Each loaded result becomes CatalogBean
 * groups in CatalogRecyclerAdapter, under a header showing the chapter count and a free or bought
 * badge. The click handler, the header code and playLesson all read the shared course field at the
 * moment they run.
 */
package com.torverex.book.module.course.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.resources.annotation.AutoTrack
import com.chad.library.adapter.base.entity.node.BaseNode
import com.torverex.base.base.BaseFragment
import com.torverex.base.utils.DoubleClickHelper
import com.torverex.book.R
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.CatalogBean
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.LessonBean
import com.torverex.book.module.course.catalog.adapter.CatalogRecyclerAdapter
import com.torverex.book.module.course.pay.CoursePayActivity
import com.torverex.book.module.course.player.CoursePlayerActivity
import com.torverex.book.module.course.player.audio.AudioCoursePlayActivity
import com.torverex.book.utils.LoginUtils
import kotlinx.android.synthetic.main.course_catalog_head.view.*
import kotlinx.android.synthetic.main.fragment_course_catalog.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AutoTrack
class CatalogFragment : BaseFragment<CatalogViewModel>() {

    /**
     * Null until refreshCourseDetail receives an event; until then initView requests nothing.
     */
    private var course: CourseBean? = null

    private lateinit var catalogAdapter: CatalogRecyclerAdapter

    private lateinit var headView: View

    companion object Factory {
        fun newInstance() = CatalogFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * The header is inflated here because initAdapter adds it to the adapter, and reading the
     * lateinit headView before this would throw.
     */
    override fun initArgs(bundle: Bundle?) {
        headView = LayoutInflater.from(mContext).inflate(
            R.layout.course_catalog_head,
            null
        )
    }

    override fun getLayoutId() = R.layout.fragment_course_catalog

    override fun bindViews(view: View) {
        initAdapter()
    }

    override fun initView() {
        // 请求数据
        course?.run {
            // Setting the id makes the view model's switchMap start a new catalog load.
            viewModel.setCourseId(id)
        }
    }

    private fun initAdapter() {
        catalogAdapter = CatalogRecyclerAdapter(mContext).apply {
            // header view
            addHeaderView(headView)
            // item's click listener
            setOnItemChildClickListener { adapter, _, position ->
                if (DoubleClickHelper.isDoubleClick()) return@setOnItemChildClickListener
                val data = adapter.getItem(position) as LessonBean
                // A lesson is locked only when the lesson, the course and the purchase state are
                // all not free or bought; a null course counts as neither bought nor free.
                if (!data.isFree && !(course?.isBuy ?: false) && !(course?.isFree ?: false)) {
                    // Locked lessons need a logged-in user before the pay screen opens.
                    if (!LoginUtils.isLoggedIn()) {
                        LoginUtils.showLoginDialog(mContext)
                        return@setOnItemChildClickListener
                    }
                    CoursePayActivity.start(mContext, course)
                    return@setOnItemChildClickListener
                }
                // 播放课程
                playLesson(data)
            }
        }
        // recycler view
        rv_list.layoutManager = LinearLayoutManager(mContext)
        rv_list.adapter = catalogAdapter
    }

    private fun playLesson(lesson: LessonBean) {
        // A null course leaves nothing to play, so the tap is dropped.
        val course = course ?: return
        if (!course.isAudio) {
            // 进入课程播放页面
            CoursePlayerActivity.start(this, course, lesson)
            return
        }

        // 播放 课程音频
        val position = catalogAdapter.findParentNode(lesson)
        val data = catalogAdapter.getItem(position)
        // 获取课程列表
        val children = data.childNode
        val lessons = ArrayList<AudioBean>()
        // A null child list still opens the player with an empty playlist, while an empty list
        // returns without opening it.
        if (children != null) {
            if (children.isEmpty()) return
            children.forEach {
                val lesson = it as LessonBean
                // Locked lessons stay out of the playlist, as the catalog's lock rule says.
                if (!lesson.isFree && !course.isFree && !course.isBuy) return@forEach
                lessons.add(
                    AudioBean(
                        lesson.id,
                        lesson.title,
                        ""
                    )
                )
            }
        }
        // 进入课程播放页面
        AudioCoursePlayActivity.startWithParams(mContext, course.name, course.thumbnail, lessons)
    }

    /**
     * Sticky, so a CourseBean posted before this subscriber exists is still delivered; each
     * delivery reloads the catalog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshCourseDetail(course: CourseBean) {
        this.course = course
        initView()
    }

    override fun initObserve() {
        observeResult(viewModel.getCatalogResult()) {
            // 更改title
            headView.tv_title.text = "共${it.data.size}章"
            // 显示是否免费(优先)
            if (course?.isFree == true) {
                headView.tv_free.text = "免费"
                headView.tv_free.visibility = View.VISIBLE
            } else if (course?.isBuy == true) {
                headView.tv_free.text = "已购买"
                headView.tv_free.visibility = View.VISIBLE
            } else {
                headView.tv_free.visibility = View.GONE
            }
            val data = ArrayList<CatalogBean>()
            // 二级数据
            it.data.forEach { bean ->
                val lessons = ArrayList<BaseNode>()
                lessons.addAll(bean.lessons)
                // A chapter counts as free only when it has lessons and none of them is paid. For
                // example, three free lessons give true, one paid lesson among them gives false,
                // and zero lessons give false.
                val isFree = if (bean.lessons.size <= 0) false else {
                    bean.lessons.firstOrNull { lesson -> lesson.isFree.not() } == null
                }
                data.add(CatalogBean(bean.title, isFree, lessons))
            }
            // 设置course
            catalogAdapter.setCourse(course)
            // 展示数据
            setListData(catalogAdapter, data)
        }
    }
}
