/*
 * Shows a book page and a course page in a ViewPager2 tied to a tab bar, plus a scan button that
 * asks for camera permission before starting ScanActivity. A scan result arriving in
 * onActivityResult opens a book detail by the bookId in a URL query, or else searches with the raw
 * text. Login data changes and LogoutEvent both end in refreshFragments, which reloads whichever
 * child pages are attached.
 */
package com.torverex.book.module.bookshelf

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager2.widget.ViewPager2
import app.resources.annotation.AutoTrack
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.base.BaseFragment
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.event.LogoutEvent
import com.torverex.book.module.book.BookListFragment
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.module.course.CourseListFragment
import com.torverex.book.module.search.ScanActivity
import com.torverex.book.module.search.detail.SearchDetailActivity
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.TabHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AutoTrack
class BookshelfFragment : BaseFragment<BookshelfViewModel>() {

    /**
     * Single lazily built instances; the adapter shows these same objects, so refreshFragments
     * reloads the visible pages.
     */
    private val mBookFragment: BookListFragment by lazy { BookListFragment.newInstanceByName("book_shelf") }

    private val mCourseFragment: CourseListFragment by lazy { CourseListFragment.newInstanceByName("book_shelf") }

    private lateinit var mPageAdapter: FragmentPageAdapter

    override fun getLayoutId(): Int = R.layout.fragment_bookshelf

    override fun initView() {
    }

    override fun initArgs(bundle: Bundle?) {
    }

    override fun bindViews(view: View) {
        mPageAdapter = FragmentPageAdapter(childFragmentManager, lifecycle)
        mPageAdapter.addFragment(mBookFragment)
        mPageAdapter.addFragment(mCourseFragment)

        requireView().findViewById<ViewPager2>(R.id.view_pager).apply {
            adapter = mPageAdapter
            //保存所有fragment在内存中
            offscreenPageLimit = mPageAdapter.itemCount
        }

        // The ViewPager2 adapter is set above before attach, which the mediator needs; position 0
        // gets the book label and 1 the course label, matching the order the fragments were added.
        TabLayoutMediator(requireView().findViewById(R.id.tab_layout), requireView().findViewById(R.id.view_pager)) { tab, position ->
            tab.text = if (position == 0) "图书" else "课程"
        }.attach()
        TabHelper.applyTabStyle(requireView().findViewById<TabLayout>(R.id.tab_layout))
        mPageAdapter.notifyDataSetChanged()

        // Only the camera permission is requested; the scan screen opens only when isAll reports
        // every requested permission granted, and any denial shows a toast instead.
        requireView().findViewById<AppCompatImageView>(R.id.iv_scan).setOnDoubleClickListener {
            val permissions = XXPermissions.with(mContext)
            permissions.permission(Manifest.permission.CAMERA)
            permissions.request(
                object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, isAll: Boolean) {
                        if (isAll) {
                            ScanActivity.start(mContext)
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        showStringToast("请开启相机和存储权限")
                    }
                }
            )
        }
    }

    override fun initObserve() {
        observeData(LoginUtils.userLiveData) {
            refreshFragments()
        }
    }

    /**
     * Pages not yet added by the pager are skipped.
     */
    private fun refreshFragments() {
        if (mBookFragment.isAdded) {
            mBookFragment.refreshData()
        }
        if (mCourseFragment.isAdded) {
            mCourseFragment.refreshData()
        }
    }

    /**
     * Same reload as a login data change, run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun logout(logo: LogoutEvent){
        refreshFragments()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another request code or a non-OK result code are ignored; an empty or
        // missing scan_result shows a not-found toast.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            val result = data?.getStringExtra("scan_result")
            if (result.isNullOrEmpty()) {
                showStringToast("没有找到相关书籍！")
            } else {
                if (PublicUtils.isHttpUrl(result)) {
                    // Exactly one "?" is required: "path?a=1&bookId=42" splits into two parts,
                    // while a string with no "?" or a second one gives a not-found toast.
                    val urlParts = result.split("?")
                    if (urlParts.size != 2) {
                        showStringToast("没有找到相关书籍！")
                        return
                    }
                    val queryParams = urlParts[1].split("&")
                    for (item in queryParams) {
                        val keyValue = item.split("=")
                        if (keyValue[0] == "bookId") {
                            // The first bookId pair wins; in the example it opens detail with 42,
                            // and a missing or non-numeric value passes 0.
                            BookDetailActivity.startById(mContext, keyValue.getOrNull(1)?.toLongOrNull() ?: 0)
                            return
                        }
                    }
                }

                // Text that is not an HTTP URL, or a URL without a bookId pair, is searched as-is.
                if (!TextUtils.isEmpty(result)) {
                    SearchDetailActivity.start(mContext, result)
                }
            }
        }
    }

    companion object {
        fun newInstance(): BookshelfFragment = BookshelfFragment()
    }
}
