/*
 * Lets the user write a comment with a star rating. handleIntent stores the "id" extra in
 * commentId. A title-bar right click validates the text and hands it to CommentViewModel. The
 * commentResult observer then shows a toast and closes the screen.
 */
package com.torverex.book.module.course.comment

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.hjq.bar.TitleBar
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.base.utils.showStringToast
import com.torverex.base.widget.RatingView
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.utils.LoginUtils

class CommentActivity : BaseUiActivity<CommentViewModel>() {

    /**
     * Stays 0 when the launch intent carries no "id" extra.
     */
    private var commentId: Long = 0

    override fun getLayoutId(): Int = R.layout.activity_comment

    override fun initView() {
        // Starts at five stars, so a submit without touching the rating sends 5.
        findViewById<RatingView>(R.id.rating_view).current = 5
        findViewById<RatingView>(R.id.rating_view)?.setOnRatingChangeListener(object : RatingView.OnRatingChangeListener{
            override fun onRatingChanged(rating: Int) {
                when(rating){
                    // A rating of 0 is pushed back to 1 instead of getting a description.
                    0 -> findViewById<RatingView>(R.id.rating_view).current = 1
                    // Ratings 1 to 5 each set their own satisfaction label in tv_desc.
                    1 -> findViewById<TextView>(R.id.tv_desc).text = "非常不满意"
                    2 -> findViewById<TextView>(R.id.tv_desc).text = "不满意"
                    3 -> findViewById<TextView>(R.id.tv_desc).text = "一般"
                    4 -> findViewById<TextView>(R.id.tv_desc).text = "满意"
                    5 -> findViewById<TextView>(R.id.tv_desc).text = "非常满意"
                }
            }
        })
    }

    override fun loadData() {

    }

    override fun onRightClick(titleBar: TitleBar) {
        runIfNotDoubleClick {
            val comment = findViewById<EditText>(R.id.et_comment).text.toString().trim()
            // The text is trimmed first, so whitespace-only input also counts as empty: a toast is
            // shown and nothing is sent.
            if (comment.isEmpty()){
                showStringToast("请输入评论后发布")
                return@runIfNotDoubleClick
            }
            // The id from the intent goes in as the courseId argument, and the rating is the
            // view's current value.
            viewModel.publishComment(LoginUtils.getUsername(), commentId, comment, findViewById<RatingView>(R.id.rating_view).current)
        }
    }

    override fun initObserve() {
        // Whenever commentResult reaches this observer, the screen shows a pending-review toast
        // and finishes.
        observeResult(viewModel.commentResult) {
            showStringToast("发布成功，待后台审核")
            this@CommentActivity.finish()
        }
    }

    companion object {
        fun start(context: Context, commentId: Long) {
            context.startActivity(
                BaseActivity.wrapIntent(
                    context, Intent(context, CommentActivity::class.java).apply {
                        // The key "id" must match the one read in handleIntent.
                        putExtra("id", commentId)
                    })
            )
        }
    }

    override fun handleIntent(intent: Intent) {
        commentId = intent.getLongExtra("id", 0)
    }
}
