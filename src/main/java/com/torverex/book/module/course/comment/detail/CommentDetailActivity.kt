/*
 * Shows one comment together with the course it belongs to. The comment id comes from the launch
 * intent and is passed to the view model's requestDetail. When the result arrives, the course
 * name, price, cover, author avatar, star rating, comment text and optional reply are filled in.
 * courseId is set only from that result, so the course row does nothing until a detail has loaded.
 * launch builds the intent with the same "id" extra that handleIntent reads.
 */
package com.torverex.book.module.course.comment.detail

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.priceWithYen
import com.torverex.base.widget.RatingView
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.module.course.comment.CommentViewModel
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.utils.GlideUtils

class CommentDetailActivity: BaseUiActivity<CommentViewModel>() {
    /**
     * Stays 0 when the intent has no "id" extra, and that 0 is still passed to requestDetail.
     */
    private var commentId: Long = 0
    private var courseId: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_detail
    }

    override fun handleIntent(intent: Intent) {
        commentId = intent.getLongExtra("id", 0)
    }

    override fun initView() {
        findViewById<RelativeLayout>(R.id.rl_course).setOnDoubleClickListener {
            // The course is only known once the detail has loaded
            if (courseId == 0L) {
                return@setOnDoubleClickListener
            }
            CourseDetailActivity.start(this, courseId)
        }
    }

    override fun loadData() {
        viewModel.requestDetail(commentId)
    }

    override fun initObserve() {
        observeResult(viewModel.detailResult) {
            val bean = it.data
            // Taking the id from the loaded bean lets the course row open CourseDetailActivity for
            // the course this comment belongs to.
            courseId = bean.id
            findViewById<TextView>(R.id.tv_course_name).text = bean.name
            // Paid courses show newPrice through priceWithYen in red. Free courses show a fixed
            // label in C_16B800 instead.
            if (!bean.isFree) {
                findViewById<TextView>(R.id.tv_course_price).setTextColor(ResourcesUtils.getColorById(R.color.red))
                findViewById<TextView>(R.id.tv_course_price).text = bean.newPrice.priceWithYen()
            } else {
                findViewById<TextView>(R.id.tv_course_price).setTextColor(ResourcesUtils.getColorById(R.color.C_16B800))
                findViewById<TextView>(R.id.tv_course_price).text = "免费"
            }
            // A null thumbnail is passed as an empty string, together with R.drawable.test_course.
            GlideUtils.loadRoundedImage(this, findViewById<ImageView>(R.id.iv_course_cover), bean.thumbnail ?: "", R.drawable.test_course)

            GlideUtils.loadUserAvatar(this, findViewById<ImageView>(R.id.iv_head), bean.avatar)
            // The view is set read-only before its value is assigned. Each new result repeats both
            // steps.
            findViewById<RatingView>(R.id.rating_view).setReadOnly(true)
            findViewById<RatingView>(R.id.rating_view).current = bean.stars

            // isEmpty is true for both null and "", so the reply block is hidden when there is no
            // reply text. tv_reply is still assigned below.
            if (TextUtils.isEmpty(bean.replyText)) {
                findViewById<RelativeLayout>(R.id.rl_reply).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.rl_reply).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_name).text = bean.nickname
            findViewById<TextView>(R.id.tv_time).text = bean.createTime
            findViewById<TextView>(R.id.tv_comment).text = bean.text
            findViewById<TextView>(R.id.tv_reply).text = bean.replyText
        }
    }

    companion object {
        fun launch(context: Context, id: Long) {
            val intent = Intent(context, CommentDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
