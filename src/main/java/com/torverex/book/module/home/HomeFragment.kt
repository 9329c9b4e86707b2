/*
 * Builds the home screen: a banner carousel, four book lists and a course list inside a
 * pull-to-refresh layout, plus buttons that open the list, search and scan screens. bindViews
 * wires the refresh gesture and calls initUIView, which creates the adapters, fills every section
 * with empty data and attaches click handlers. initView and each pull-down call
 * HomeViewModel.refresh, and the result arrives through homeContent, which initObserve spreads
 * across the banner and adapters before ending the refresh spinner. The lateinit adapters must be
 * assigned by initUIView before the observer in initObserve first fires.
 */
package com.torverex.book.module.home

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.roundview.RoundTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torverex.base.base.BaseFragment
import com.torverex.base.utils.ItemDecoration
import com.torverex.base.utils.OnDoubleClickBannerListener
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.bean.BannerBean
import com.torverex.book.bean.CourseBean
import com.torverex.book.module.book.list.BookListActivity
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.course.list.CourseListActivity
import com.torverex.book.module.home.adapter.BannerHomeAdapter
import com.torverex.book.module.home.adapter.CourseAdapter
import com.torverex.book.module.home.adapter.HomeHotBookAdapter
import com.torverex.book.module.home.adapter.HomeNewBookAdapter
import com.torverex.book.module.home.adapter.HomeNineBookAdapter
import com.torverex.book.module.search.SearchActivity
import com.torverex.book.module.web.WebActivity
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import com.hjq.permissions.XXPermissions

/**
 * 首页
 */
class HomeFragment : BaseFragment<HomeViewModel>() {
    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * The banner adapter is created with this list; setBanners later replaces the reference and
     * passes the new list to the adapter through setDatas.
     */
    private var bannerList = mutableListOf<BannerBean>()

    /**
     * These stay unassigned until initUIView runs, and reading one earlier throws
     * UninitializedPropertyAccessException. The TOEFL and nine-talent sections use two separate
     * HomeNineBookAdapter instances.
     */
    private lateinit var mHotBookAdapter: HomeHotBookAdapter
    private lateinit var mNewBookAdapter: HomeNewBookAdapter
    private lateinit var mNineTalentAdapter: HomeNineBookAdapter
    private lateinit var mToeflAdapter: HomeNineBookAdapter
    private lateinit var mCourseAdapter: CourseAdapter

    override fun initArgs(bundle: Bundle?) {}

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun bindViews(view: View) {
        // Only pull-down refresh is enabled, because the home sections are not paged here.
        view.findViewById<SmartRefreshLayout>(R.id.srl_refresh).setEnableLoadMore(false)
        // A pull-down calls initView, so it repeats the same load as the first screen.
        view.findViewById<SmartRefreshLayout>(R.id.srl_refresh).setOnRefreshListener { initView() }
        initUIView()
    }

    override fun initView() {
        viewModel.refresh()
    }

    private fun initUIView() {
        view?.findViewById<Banner<BannerBean, BannerHomeAdapter>>(R.id.banner)?.let { banner ->
            banner.setAdapter(BannerHomeAdapter(mContext, bannerList))
            // This ties the banner to this fragment's lifecycle rather than the activity's.
            banner.addBannerLifecycleObserver(this)
            banner.setIndicator(RectangleIndicator(mContext))
            banner.setOnBannerListener(object : OnDoubleClickBannerListener<BannerBean>() {
                override fun onClickBanner(data: BannerBean, position: Int) {
                    // TextUtils.isEmpty is true for both null and empty, so a banner without a
                    // link ignores taps.
                    if (TextUtils.isEmpty(data.linkUrl)) return
                    WebActivity.launch(mContext, data.linkUrl)
                }
            })
        }

        mHotBookAdapter = HomeHotBookAdapter(mContext)
        mNewBookAdapter = HomeNewBookAdapter(mContext)
        mToeflAdapter = HomeNineBookAdapter(mContext)
        mNineTalentAdapter = HomeNineBookAdapter(mContext)

        val rvHot: RecyclerView = view!!.findViewById(R.id.rv_hot_book)
        rvHot.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        rvHot.addItemDecoration(ItemDecoration(ResourcesUtils.getDimenPixelSize(R.dimen.dp_12), 0))
        rvHot.adapter = mHotBookAdapter

        val rvHome: RecyclerView = view!!.findViewById(R.id.rv_new_book)
        rvHome.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        rvHome.addItemDecoration(ItemDecoration(ResourcesUtils.getDimenPixelSize(R.dimen.dp_15)))
        rvHome.adapter = mNewBookAdapter

        val rvToelf: RecyclerView = view!!.findViewById(R.id.rv_toefl)
        rvToelf.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        rvToelf.adapter = mToeflAdapter

        val rvTalent: RecyclerView = view!!.findViewById(R.id.rv_nine_talent)
        rvTalent.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        rvTalent.adapter = mNineTalentAdapter

        // The adapter is created outside the let below, so setList on it still works if
        // rv_course is absent.
        mCourseAdapter = CourseAdapter(mContext)
        view?.findViewById<RecyclerView>(R.id.rv_course)?.let { rvCourse ->
            rvCourse.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            rvCourse.addItemDecoration(ItemDecoration(ResourcesUtils.getDimenPixelSize(R.dimen.dp_12), 0, true))
            // The listener is set only when rv_course exists, and a tap opens the detail screen
            // with the tapped CourseBean.
            mCourseAdapter.setOnItemClickListener(object : OnDoubleItemClickListener<CourseBean>() {
                override fun onItemDoubleClick(
                    adapter: BaseQuickAdapter<*, *>,
                    item: CourseBean,
                    position: Int
                ) {
                    CourseDetailActivity.startWithCourse(mContext, item)
                }
            })
            rvCourse.adapter = mCourseAdapter
        }

        // Every section starts with an empty list, so each adapter holds data before the first
        // response arrives.
        mHotBookAdapter.setList(ArrayList())
        mNewBookAdapter.setList(ArrayList())
        mNineTalentAdapter.setList(ArrayList())
        mToeflAdapter.setList(ArrayList())
        mCourseAdapter.setList(ArrayList())

        // Through the placeholder in setBanners, the banner holds one item even before any data
        // loads.
        setBanners(ArrayList())

        view?.apply {
            // Each "more" button opens BookListActivity with a fixed type key ("hot", "recommend",
            // "nine", "toefl") and a localized title.
            findViewById<AppCompatImageView>(R.id.tv_hot_more).setOnDoubleClickListener {
                BookListActivity.start(mContext, "hot", getString(R.string.hot_book))
            }
            findViewById<AppCompatImageView>(R.id.tv_new_more).setOnDoubleClickListener {
                BookListActivity.start(mContext, "recommend", getString(R.string.new_book))
            }
            findViewById<AppCompatImageView>(R.id.tv_nine_more).setOnDoubleClickListener {
                BookListActivity.start(mContext, "nine", getString(R.string.nine_talent))
            }
            findViewById<AppCompatImageView>(R.id.tv_toefl_more).setOnDoubleClickListener {
                BookListActivity.start(mContext, "toefl", getString(R.string.toefl_canon))
            }
            findViewById<AppCompatImageView>(R.id.tv_course_more).setOnDoubleClickListener {
                // The courses button goes to a separate list screen, passing "home" instead of a
                // book type.
                CourseListActivity.startWithoutId(mContext, "home", getString(R.string.excellent_course))
            }

            findViewById<RoundTextView>(R.id.tv_search).setOnDoubleClickListener {
                SearchActivity.start(mContext)
            }

            findViewById<AppCompatImageView>(R.id.iv_scan).setOnDoubleClickListener {
                // Scanning asks for CAMERA, and ScanPermissionCallback opens the scanner only when
                // it is granted.
                val builder = XXPermissions.with(mContext)
                builder.permission(Manifest.permission.CAMERA)
                // The qualified this@HomeFragment is needed here because inside view?.apply a bare
                // this refers to the View.
                builder.request(ScanPermissionCallback(this@HomeFragment))
            }
        }
    }

    /**
     * The list passed in is changed in place. For example, an empty focusPictures from a response
     * becomes a one-element list holding the placeholder, and that same list becomes bannerList.
     */
    private fun setBanners(list: ArrayList<BannerBean>) {
        // 没有数据时放一个空的占位 banner
        if (list.isEmpty()) list.add(BannerBean("", ""))
        bannerList = list
        // setDatas swaps the adapter's data and notifyDataSetChanged redraws it. Both calls look
        // up the banner again with view!!.
        view!!.findViewById<Banner<BannerBean, BannerHomeAdapter>>(R.id.banner).adapter.setDatas(bannerList)
        view!!.findViewById<Banner<BannerBean, BannerHomeAdapter>>(R.id.banner).adapter.notifyDataSetChanged()
    }

    override fun initObserve() {
        observeResult(viewModel.homeContent) {
            val result = it.data
            // Because setBanners adds a placeholder, an empty focusPictures still leaves one
            // banner slide.
            setBanners(result.focusPictures)
            mHotBookAdapter.setList(result.hotBooks)
            mNewBookAdapter.setList(result.recommendBooks)
            mNineTalentAdapter.setList(result.nineBooks)
            mToeflAdapter.setList(result.toeflBooks)
            mCourseAdapter.setList(result.courses)
            // finishRefresh is called only while the layout is refreshing, so the first load,
            // which was not started by a pull-down, leaves the layout alone.
            if (view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh).isRefreshing) view!!.findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
        }
    }
}
