/*
 * Shows a course's introduction: the description as HTML in a WebView, the teacher row and at most
 * three comments. The course comes in through a sticky EventBus event rather than fragment
 * arguments. The first event renders the course and sets the id on the ViewModel, which loads
 * comments. Later events only store the new course and reload comments. The click handlers read
 * whichever course is stored at click time.
 */
package com.torverex.book.module.course.introduce

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import app.resources.annotation.AutoTrack
import com.torverex.base.base.BaseFragment
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.CourseBean
import com.torverex.book.module.course.comment.CommentActivity
import com.torverex.book.module.course.comment.list.CommentListActivity
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils

import kotlinx.android.synthetic.main.fragment_course_introduce.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AutoTrack
class CourseIntroduceFragment : BaseFragment<CourseIntroduceViewModel>() {

    /**
     * Set in bindViews. Any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var commentAdapter: CommentAdapter

    /**
     * Stays null until the first event arrives. Until then both comment click handlers do nothing.
     */
    private var course: CourseBean? = null

    private fun showCourseInfo() {
        course?.let { course ->
            if (!TextUtils.isEmpty(course.description)) {
                // Skipped for a null or empty description, which leaves the WebView as it was.
                web_view.loadDataWithBaseURL(null, PublicUtils.wrapHtmlContent(course.description), "text/html", "utf-8", null)
            }
            // With no teacher name, tv_teacher is made INVISIBLE, so it keeps its space, while
            // ll_teacher is removed from the layout entirely.
            if (TextUtils.isEmpty(course.teacherOrgName)) {
                tv_teacher.visibility = View.INVISIBLE
                ll_teacher.visibility = View.GONE
            } else {
                tv_teacher.visibility = View.VISIBLE
                ll_teacher.visibility = View.VISIBLE
                tv_teacher_name.text = course.teacherOrgName
                GlideUtils.loadUserAvatar(mContext, iv_teacher_head, course.teacherOrgImage)
            }
            // Starts the comment list load through the ViewModel's switchMap.
            viewModel.setCourseId(course.id)
        }
    }

    override fun initView() {}

    override fun initArgs(bundle: Bundle?) {}

    override fun bindViews(view: View) {

        web_view.setBackgroundColor(ResourcesUtils.getColorById(R.color.transparent))
        web_view.settings.defaultTextEncodingName = "utf-8"
        web_view.settings.useWideViewPort = false
        web_view.settings.setSupportZoom(false)
        web_view.settings.javaScriptEnabled = true
        rv_comment.layoutManager = LinearLayoutManager(mContext)
        commentAdapter = CommentAdapter(mContext)
        rv_comment.adapter = commentAdapter
        tv_more_comment.setOnDoubleClickListener {
            course?.let {
                CommentListActivity.launch(mContext, it.id)
            }
        }

        tv_comment.setOnDoubleClickListener {
            course?.let {
                // Login is checked before purchase status, so a logged-out user sees the login
                // dialog even for a free course.
                if (!LoginUtils.isLoggedIn()) {
                    LoginUtils.showLoginDialog(mContext)
                } else {
                    // A free course or a bought course may be commented on. Any other case gets a
                    // toast.
                    if (it.isFree || it.isBuy) {
                        CommentActivity.start(mContext, it.id)
                    } else {
                        showStringToast("购买后才可评论哦")
                    }
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_course_introduce


    /**
     * Being sticky, it also receives the last CourseBean posted before this subscriber registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshCourseDetail(course: CourseBean) {
        // Only the first event renders the description and teacher info. Later events replace the
        // stored course and reload comments without re-rendering.
        if (this.course == null) {
            this.course = course
            showCourseInfo()
        } else {
            this.course = course
            viewModel.setCourseId(this.course!!.id)
        }
    }

    override fun initObserve() {

        observeResult(viewModel.commentListResult) {
            val list = it.data
            // The list shows at most three items. When more than three come back, for example
            // four, the first three are shown and the "more comments" link is made visible.
            if (list.size > 3) {
                tv_more_comment.visibility = View.VISIBLE
                setListData(commentAdapter, list.subList(0, 3), "暂无评论")
            } else {
                setListData(commentAdapter, list, "暂无评论")
            }
        }
    }

    companion object {
        /**
         * The bundle stays empty because the course arrives through the sticky event.
         */
        fun newInstance(): CourseIntroduceFragment {

            val args = Bundle()

            val fragment = CourseIntroduceFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
