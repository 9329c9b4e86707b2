/*
 * Shows a paged, refreshable list of courses whose data source, row layout, spacing and click
 * behaviour all follow the type string passed in through the factory arguments. initArgs reads
 * type, id and name first. createLayoutManager and createAdapter then pick the layout and
 * decorations from type, bindViews wires the clicks, and initView turns type into a CourseQuery
 * posted to CourseListViewModel. Results come back through initObserve, which fills the list, or
 * shows a toast and reloads after a delete. On the bookshelf, a long press opens a confirm dialog
 * whose click sends the delete through the same view model.
 */
package com.torverex.book.module.course

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.torverex.base.base.BaseListFragment
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.GridItemDecoration
import com.torverex.base.utils.ItemDecoration
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.request.CourseQuery
import com.torverex.book.module.course.detail.CourseDetailActivity

class CourseListFragment : BaseListFragment<CourseListViewModel, CourseBean>(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Turned into text for CourseQuery in initView; it stays null only when the fragment has no
     * arguments bundle.
     */
    private var targetId: Long? = null
    private var courseName: String? = null
    /**
     * Drives every branch below: layout manager, row layout, decorations, listeners, load-more and
     * the query. A null or unknown value gets the default course row but no query in initView.
     */
    private var type: String? = null

    companion object {
        // 通过id搜索
        fun newInstanceById(id: Long, type: String) =
            CourseListFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putLong("id", id)
                }
            }

        //通过名字搜索
        fun newInstanceByName(type: String, name: String = "") =
            CourseListFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                    putString("name", name)
                }
            }
    }

    override fun initArgs(bundle: Bundle?) {
        // Bundle.getLong returns 0 for a missing key, so a fragment built by newInstanceByName
        // ends up with targetId 0, which its "name" query never reads.
        targetId = bundle?.getLong("id")
        courseName = bundle?.getString("name")
        type = bundle?.getString("type")
    }

    override fun bindViews(view: View) {
        super.bindViews(view)
        // Only the name search passes its keyword to the adapter; the cast holds because
        // createAdapter always returns a CourseListAdapter.
        if ("name" == type) {
            (adapter as CourseListAdapter).setKeyword(courseName)
        }
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<CourseBean>() {
            override fun onItemDoubleClick(
                adapter: BaseQuickAdapter<*, *>,
                item: CourseBean,
                position: Int
            ) {
                // Null counts as enabled; only an explicit true stops the detail screen from
                // opening.
                if (item.isDisabled == true) {
                    return
                }
                CourseDetailActivity.startWithCourse(mContext, item)
            }
        })
        if ("book_shelf" == type){
            // 书架中长按删除课程
            adapter.setOnItemLongClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
                confirmDelete(adapter.getItem(position))
                // Returning true marks the long press as handled.
                true
            }
        }
        if ("relate_course" == type || "relate_book" == type){
            // Both recommendation queries are fetched without an offset in CourseListViewModel, so
            // there is no further page to load.
            getRefreshLayout()?.setEnableLoadMore(false)
        }
    }

    override fun initView() {
        // There is no else branch, so a null or unrecognised type posts no query and the list
        // never loads. For "book" with id 42, the posted query is CourseQuery("book", "42"), which
        // fetchCourses parses back to 42L.
        when (type) {
            "home" -> {
                viewModel.setQuery(CourseQuery("home", ""))
            }
            "book" -> {
                viewModel.setQuery(CourseQuery("book", targetId.toString()))
            }
            "relate_book" -> {
                viewModel.setQuery(CourseQuery("relate_book", targetId.toString()))
            }
            "relate_course" -> {
                viewModel.setQuery(CourseQuery("relate_course", targetId.toString()))
            }
            "name" -> {
                // This is non-null when the fragment is built by newInstanceByName, whose name
                // defaults to an empty string; otherwise !! throws.
                viewModel.setQuery(CourseQuery("name", courseName!!))
            }
            "course_id" -> {
                viewModel.setQuery(CourseQuery("course_id", targetId.toString()))
            }
            "audio_id" -> {
                viewModel.setQuery(CourseQuery("audio_id", targetId.toString()))
            }
            "book_shelf" -> {
                viewModel.setQuery(CourseQuery("book_shelf", ""))
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_course_list

    /**
     * Only relate_course gets a grid. Its two columns must match spanCount = 2 in the
     * GridItemDecoration below, or the spacing goes wrong.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager {
        if ("relate_course" == type) {
            val gridLayoutManager = GridLayoutManager(mContext, 2)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // A position takes both columns when hasEmptyView() is true, otherwise one of the two.
                override fun getSpanSize(position: Int) = if (adapter.hasEmptyView()) 2 else 1
            }
            return gridLayoutManager
        }
        return super.createLayoutManager()
    }

    override fun createAdapter(): BaseQuickAdapter<CourseBean, *> {
        // Each branch adds a decoration to recyclerView as a side effect before yielding the row
        // layout. If recyclerView is still null at this point, no spacing is added, and each
        // further call to createAdapter stacks another decoration.
        val layout: Int =
            when (type) {
                "home" -> {
                    recyclerView?.addItemDecoration(
                        ItemDecoration(
                            spacing = ResourcesUtils.getDimenPixelSize(R.dimen.dp_15),
                            includeEdge = true
                        )
                    )
                    R.layout.course_list_item
                }

                "book_shelf" -> {
                    recyclerView?.addItemDecoration(
                        ItemDecoration(
                            spacing = ResourcesUtils.getDimenPixelSize(R.dimen.dp_15),
                            includeEdge = true
                        )
                    )
                    R.layout.course_mine_list_item
                }

                "name" -> {
                    recyclerView?.addItemDecoration(
                        ItemDecoration(
                            spacing = ResourcesUtils.getDimenPixelSize(R.dimen.dp_15),
                            includeEdge = true
                        )
                    )
                    R.layout.course_list_item
                }

                "book" -> {
                    recyclerView?.addItemDecoration(
                        ItemDecoration(
                            spacing = ResourcesUtils.getDimenPixelSize(R.dimen.dp_15),
                            includeEdge = true
                        )
                    )
                    R.layout.course_list_item
                }

                "course_id" -> {
                    recyclerView?.addItemDecoration(
                        ItemDecoration(
                            spacing = ResourcesUtils.getDimenPixelSize(R.dimen.dp_15),
                            includeEdge = true
                        )
                    )
                    R.layout.course_list_item
                }

                "audio_id" -> {
                    recyclerView?.addItemDecoration(
                        ItemDecoration(
                            spacing = ResourcesUtils.getDimenPixelSize(R.dimen.dp_15),
                            includeEdge = true
                        )
                    )
                    R.layout.course_list_item
                }

                "relate_course" -> {
                    // Adds 18dp of horizontal padding on the list and 10dp of grid spacing between
                    // two columns, matching the two-column GridLayoutManager from
                    // createLayoutManager.
                    recyclerView?.let {
                        val dimenPixelSize = ResourcesUtils.getDimenPixelSize(R.dimen.dp_18)
                        it.setPadding(
                            dimenPixelSize,
                            0,
                            dimenPixelSize,
                            0
                        )
                        it.addItemDecoration(
                            GridItemDecoration(
                                spanCount = 2,
                                spacing = ResourcesUtils.dpToPx(10f),
                                includeEdge = true
                            )
                        )
                    }
                    R.layout.course_relate_list_item
                }

                "relate_book" -> {
                    // Uses the same padding and two-column spacing as relate_course, though
                    // createLayoutManager gives this type the base class layout manager.
                    recyclerView?.let {
                        val dimenPixelSize = ResourcesUtils.getDimenPixelSize(R.dimen.dp_18)
                        it.setPadding(
                            dimenPixelSize,
                            0,
                            dimenPixelSize,
                            0
                        )
                        it.addItemDecoration(
                            GridItemDecoration(
                                spanCount = 2,
                                spacing = ResourcesUtils.dpToPx(10f),
                                includeEdge = true
                            )
                        )
                    }
                    R.layout.course_relate_list_item
                }
                else -> {
                    recyclerView?.addItemDecoration(
                        ItemDecoration(
                            spacing = ResourcesUtils.getDimenPixelSize(R.dimen.dp_15),
                            includeEdge = true
                        )
                    )
                    R.layout.course_list_item
                }
            }
        return CourseListAdapter(
            mContext,
            type,
            layout
        )
    }

    /**
     * Changes the search keyword after creation: it updates the field and the adapter's keyword,
     * then asks the base class to reload.
     */
    fun setCourseName(name: String) {
        courseName = name
        (adapter as CourseListAdapter).setKeyword(name)
        refreshData()
    }

    override fun initObserve() {
        observeResult(viewModel.getCourseList()) {
            // The bookshelf gets its own empty-state text and icon; other types use the defaults
            // of setListData.
            if ("book_shelf" != type)
                setListData(it.data)
            else
                setListData(it.data, "暂无课程", R.drawable.icon_empty_course)
        }
        // Fires after each delete request from confirmDelete; the reload shows the shelf without
        // the removed course.
        observeResult(viewModel.getDeleteResult()) {
            showStringToast("删除成功")
            refreshData()
        }
    }

    /**
     * The listener registered here issues the delete for b's id and then dismisses the dialog; the
     * outcome arrives through getDeleteResult in initObserve.
     */
    private fun confirmDelete(b: CourseBean) {
        DefaultDialog.DefaultDialogBuilder(mContext, R.layout.dialog_default)
            .useDefaults()
            .setTitle("确定删除课程吗？")
            .setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    viewModel.deleteCourse(b.id)
                    dialog.dismiss()
                }
            })
            .create()
            .show()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Re-posts the query for the current type, so switchMap in the view model fetches again
        // with whatever getOffset returns at that moment.
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
