/*
 * Shows one course with a header and three tabs: introduction, catalog and related courses. The
 * course arrives either as a parcelable object or as an id in the intent, and `handleIntent`
 * settles `courseId` from them. `loadData` hands that id to the view model, and the observers in
 * `initObserve` react to the results. A detail result replaces `course`, rebinds the header and
 * posts the course as a sticky event for the tabs. An activation result triggers a reload, and a
 * bookshelf result toggles the favorite bar. `loadData` runs again on each `onRestart` and
 * whenever the logged-in user changes.
 */
package com.torverex.book.module.course.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.bar.TitleBar
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.ActivityManager
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.setGone
import com.torverex.base.utils.setVisible
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.ShareBean
import com.torverex.book.dialog.ActivatingDialog
import com.torverex.book.dialog.ShareDialog
import com.torverex.book.module.course.CourseListFragment
import com.torverex.book.module.course.catalog.CatalogFragment
import com.torverex.book.module.course.introduce.CourseIntroduceFragment
import com.torverex.book.module.course.pay.CoursePayActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils
import app.server.ApiUrls
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.greenrobot.eventbus.EventBus

class CourseDetailActivity : BaseUiActivity<CourseDetailViewModel>() {

    companion object {
        /**
         * Sends only the id under "id"; `handleIntent` reads it back with 0 as the default.
         */
        fun start(context: Context, id: Long) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }

        /**
         * Sends the whole course under "object" and no id, so `handleIntent` takes the id from the
         * course.
         */
        fun startWithCourse(context: Context, course: CourseBean) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra("object", course)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun getLayoutId() = R.layout.activity_course_detail

    /**
     * Kept as a field so the same catalog instance is the one added to the pager.
     */
    private val mCatalogFragment by lazy { CatalogFragment.newInstance() }
    /**
     * Null until the intent carries a course or a detail result arrives; every use goes through a
     * null check.
     */
    private var course: CourseBean? = null
    /**
     * 0 means no id was given.
     */
    var courseId: Long = 0L
    /**
     * Stays true until the first `onRestart`, so the expiry dialog shows only for loads made
     * before the screen was ever left and reopened.
     */
    private var firstLoad = true

    override fun handleIntent(intent: Intent) {
        // The tabs take the course as a sticky event, so they get it however late they are made;
        // one left by an earlier detail screen is not theirs.
        EventBus.getDefault().removeStickyEvent(CourseBean::class.java)
        course = intent.getParcelableExtra("object")
        courseId = intent.getLongExtra("id", 0L)
        // The "id" extra wins; only when it is 0 is the course's id used. For example, id extra 0
        // with course id 42 gives 42. With neither, 0 is sent to the view model.
        if (courseId == 0L) {
            course?.let {
                courseId = it.id
            }
        }
        // 设置选项卡
        val adapter = FragmentPageAdapter(supportFragmentManager, lifecycle)
        adapter.addFragment(CourseIntroduceFragment.newInstance())
        adapter.addFragment(mCatalogFragment)
        // The related-course list is built with `courseId` now, so the id must be resolved above
        // before this line.
        adapter.addFragment(CourseListFragment.newInstanceById(courseId, "relate_course"))

        view_pager.adapter = adapter
        // With three pages, a limit of 3 keeps all tabs created once the pager is set up.
        view_pager.offscreenPageLimit = 3
        // Titles are chosen by position, so they must follow the order of the `addFragment` calls;
        // any fourth page would get no title.
        TabLayoutMediator(tab_layout, view_pager) { tab: TabLayout.Tab, position ->
            when (position) {
                0 -> tab.setText("课程介绍")
                1 -> tab.setText("目录")
                2 -> tab.setText("推荐课程")
            }
        }.attach()
    }

    /**
     * Reads the `course` field and does nothing while it is null. It is called once from
     * `initView` and again on every detail result.
     */
    private fun bindCourseViews() {
        course?.let { course ->
            GlideUtils.loadImage(this, iv_course, course.thumbnail, R.drawable.test_course)
            setTitle(if (course.isAudio) "音频课程详情" else "视频课程详情")
            // The right title-bar view (the share action handled in `onRightClick`) follows the
            // audio flag.
            getTitleBar()?.getRightView()?.let {
                it.setGone(course.isAudio)
            }
            tv_name.text = course.name

            if (course.isFree) {
                tv_price?.let {
                    it.text = "免费"
                    it.setTextColor(ResourcesUtils.getColorById(R.color.white))
                    it.delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.C_8ECCFF))
                    it.delegate.setCornerRadius(2)
                    it.textSize = 12f
                    val gap = ResourcesUtils.getDimenPixelSize(R.dimen.dp_4)
                    it.setPadding(gap, 0, gap, 0)
                }
                tv_activating.setGone(true)
                tv_original_price.setVisible(false)
                // Counts above 999 are capped: 999 shows "999", and 1000 shows "999+".
                tv_sale.text = "学习次数" + if (course.learnCount <= 999) {
                    course.learnCount.toString()
                } else {
                    "999+"
                }
            } else {
                tv_price.text = course.newPrice.priceWithYen()
                tv_activating.setVisible(true)
                tv_original_price.text = "会员价" + course.vipPrice.priceWithYen()
                // The member price line is hidden when it equals the current price.
                tv_original_price.setGone(course.newPrice == course.vipPrice)
                // Sold count is `salesVolume` plus `baseSale`. For example, 900 + 150 = 1050 shows
                // "999+".
                tv_sale.text = "已售" + if ((course.salesVolume + course.baseSale) <= 999) {
                    (course.salesVolume + course.baseSale).toString()
                } else {
                    "999+"
                }
            }
        }
    }

    /**
     * The listener registered through `setOnCancelListener` opens the pay screen for this course
     * and then dismisses the prompt.
     */
    private fun showBuyDialog(course: CourseBean) {
        DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default)
            .useDefaults()
            .setTitle("购买后才能查看")
            .setMessage("购买")
            .setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    CoursePayActivity.start(this@CourseDetailActivity, course)
                    dialog.dismiss()
                }
            })
            .create().show()
    }

    /**
     * True shows the favorite bar and adds `dp_90` of bottom padding so the bar does not cover the
     * content. Callers pass the negation of the course's favorite state.
     */
    private fun updateFavoriteState(isFavorite: Boolean) {
        sl_favorite.setGone(!isFavorite)
        ll_content.setPadding(0, 0, 0, if (isFavorite) {
            ResourcesUtils.getDimenPixelSize(R.dimen.dp_90)
        } else {
            0
        })
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        bindCourseViews()
        // Login is checked first. An already bought course only gets a toast, and a null course
        // skips that check and still opens the dialog.
        tv_activating.setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                course?.let {
                    if (it.isBuy) {
                        showStringToast("您已经购买该课程")
                        return@setOnDoubleClickListener
                    }
                }
                val dialog = ActivatingDialog.Builder(this).setDimEnabled(false)
                    .setMessage("激活")
                    .setListener(ActivatingConfirmListener(this))
                    .setOnDismissListener(KeyboardDismissListener(this))
                    .create()
                dialog.show()
            } else {
                LoginUtils.showLoginDialog(this)
            }

        }
        // Does nothing while `course` is null, not even the login prompt. Free or bought courses
        // go to the bookshelf; others get the buy prompt.
        tv_favorite.setOnDoubleClickListener {
            course?.let { course ->
                if (LoginUtils.isLoggedIn()) {
                    if (course.isFree || course.isBuy) {
                        viewModel.addCourseToBookshelf(course.id)
                    } else {
                        showBuyDialog(course)
                    }
                } else {
                    LoginUtils.showLoginDialog(this)
                }
            }
        }
    }

    override fun onRightClick(titleBar: TitleBar?) {
        runIfNotDoubleClick {
            course?.let {
                // The share text is the description stripped of HTML, falling back to the course
                // name when that is empty. The image URL is `baseUrl` joined with the thumbnail
                // path.
                val url = ApiUrls.courseDetailUrl + it.id
                val desc = PublicUtils.stripHtml(it.description)
                val content = if (TextUtils.isEmpty(desc)) {
                    it.name
                } else desc
                ShareDialog.ShareBuilder(this)
                    .setShareBean(ShareBean(it.name, content, ApiUrls.baseUrl + it.thumbnail, url))
                    .create()
                    .show()
            }
        }
    }

    override fun loadData() {
        // Runs on first load, on `onRestart`, on login change and after a successful activation;
        // all of them reload by the current `courseId`.
        viewModel.setCourseId(courseId)
    }

    override fun onBackPressed() {
        // When this is the only open activity, back opens the main screen instead of just closing.
        if (ActivityManager.activityCount > 1) {
            super.onBackPressed()
        } else {
            MainActivity.start(this@CourseDetailActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        // Cleared before reloading so a return to the screen does not repeat the expiry dialog.
        firstLoad = false
        loadData()
    }

    override fun initObserve() {
        // 登录用户变化后重新加载
        observeData(LoginUtils.userLiveData) {
            loadData()
        }
        // 获取课程详情
        observeResult(viewModel.courseDetailResult) {
            // Server data replaces any course passed in the intent.
            course = it.data
            bindCourseViews()
            // Hidden when free or already bought. This overrides `bindCourseViews`, which shows
            // the button for every paid course.
            if ((course?.isFree == true) || course?.isBuy == true) {
                tv_activating.visibility = View.GONE
            } else {
                tv_activating.visibility = View.VISIBLE
            }
            if (course?.isFree == true) {
                tv_favorite.text = "加入书架"
            }
            // Passes the negation, so the bar shows only while the course is not yet a favorite.
            updateFavoriteState(!(course?.isFavorite == true))
            // Posted as sticky so tab fragments created later still get it; `handleIntent` clears
            // the previous one.
            EventBus.getDefault().postSticky(course)

            if (course?.isExpire == true && firstLoad) {
                DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_only_define)
                    .useDefaults()
                    .setTitle("购买课程已过期")
                    .setDimEnabled(false)
                    .setCanceledOnTouchOutside(false)
                    .setOnCancelListener(DialogDismissListener())
                    .create().show()
            }
        }
        // 激活结果
        observeResult(viewModel.activateResult) {
            showStringToast("激活成功")
            loadData()
        }
        observeResult(viewModel.addBookshelfResult) {
            // The result is the new favorite state, negated below so the bar hides once the course
            // is added.
            val favorite = it.data
            showStringToast("已加入书架")
            updateFavoriteState(!favorite)
        }
    }
}
