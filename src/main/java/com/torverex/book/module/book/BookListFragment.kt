/*
 * Shows one list of books whose data source, row layout and gestures all depend on a "type" string
 * passed in the arguments bundle. The factories write the bundle and initArgs reads it. bindViews
 * wires clicks, the category strip and the keyword, createAdapter and createLayoutManager pick the
 * row look, and initView turns the type into a BookQuery for BookListViewModel. Results return
 * through initObserve. Refresh, load more, a category pick, setCategoryId and setName each end by
 * querying again with the current type, id and name. Bookshelf rows can be long-pressed to delete
 * after a confirmation dialog.
 */
package com.torverex.book.module.book

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.base.BaseListFragment
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.ItemDecoration
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleItemClick
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.request.BookQuery
import com.torverex.book.module.book.category.BookTwoCategoryAdapter
import com.torverex.book.module.book.detail.BookDetailActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_book_list.*

/**
 * 书籍列表，根据 type 加载不同数据
 */
class BookListFragment : BaseListFragment<BookListViewModel, BookBean>(), OnRefreshListener, OnLoadMoreListener {

    // Factories for the two argument shapes: an id-based list (category by default) or a list
    // keyed by a type and an optional search name.
    companion object {
        /**
         * @param type 默认"id"顺便显示分类
         */
        fun newInstanceById(id: Long, type: String = "id"): BookListFragment {
            val fragment = BookListFragment()
            val args = Bundle()
            args.putString("type", type)
            args.putLong("id", id)
            fragment.arguments = args
            return fragment
        }

        /**
         * An empty or null name is not written, so initArgs then reads name as null.
         */
        fun newInstanceByName(type: String, name: String? = ""): BookListFragment {
            val fragment = BookListFragment()
            val args = Bundle()
            args.putString("type", type)
            if (!TextUtils.isEmpty(name)) {
                args.putString("name", name)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private var type: String? = ""
    private var name: String? = null
    // Bundle.getLong returns 0 when "id" is missing, so this is null only when there were no
    // arguments at all.
    private var id: Long? = null
    // Horizontal strip of sub-categories, used only for type "id"; it is lazy, so other types
    // never create it.
    private val categoryAdapter: BookTwoCategoryAdapter by lazy {
        BookTwoCategoryAdapter()
    }

    override fun initArgs(bundle: Bundle?) {
        type = bundle?.getString("type")
        name = bundle?.getString("name")
        id = bundle?.getLong("id")
    }

    // Runs after the base binding. The adapter is cast to BookListAdapter, which holds because
    // createAdapter returns that class for every type.
    override fun bindViews(view: View) {
        super.bindViews(view)
        if (type == "name") {
            (adapter as BookListAdapter).setKeyword(name)
        }
        // Disabled bookshelf books ignore the click; any other book opens the detail screen.
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<BookBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: BookBean, position: Int) {
                if (type == "book_shelf" && item.isDisabled) {
                    return
                }
                BookDetailActivity.startByBook(mContext, item)
            }
        })
        if (type == "book_shelf") {
            // A long press on a bookshelf row asks before deleting, and returning true consumes
            // the event.
            adapter.setOnItemLongClickListener { _, _, position ->
                confirmDelete(adapter.getItem(position))
                return@setOnItemLongClickListener true
            }
        }
        // The view model loads these two queries without an offset, so load more is turned off for
        // them.
        if (type == "relate" || type == "book_shelf") {
            getRefreshLayout()?.setEnableLoadMore(false)
        }
        // For type "id", categories under the current id are requested and the strip is shown.
        // Picking one replaces the id used by later queries, marks that entry selected and
        // refreshes.
        if (type == "id") {
            id?.let { viewModel.loadCategoryBooks(it) }
            val rv1 = rv_category
            rv1.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv1.layoutManager = layoutManager
            rv1.adapter = categoryAdapter
            categoryAdapter.setOnDoubleItemClick { _, item, _ ->
                this.id = item.id
                categoryAdapter.setSelectedId(item.id)
                categoryAdapter.notifyDataSetChanged()
                refreshData()
            }
        } else {
            rv_category.visibility = View.GONE
        }
    }

    // Maps the type to a query, and types not listed here submit nothing. The value part is empty,
    // the name, or the id as text. onLoadMore also calls this to fetch the next page.
    override fun initView() {
        when (type) {
            "recommend" -> {
                viewModel.submitQuery(BookQuery("recommend", ""))
            }

            "hot" -> {
                viewModel.submitQuery(BookQuery("hot", ""))
            }

            "recommend_ebook" -> {
                viewModel.submitQuery(BookQuery("recommend_ebook", id.toString()))
            }

            "book_shelf" -> {
                viewModel.submitQuery(BookQuery("book_shelf", ""))
            }

            "relate" -> {
                viewModel.submitQuery(BookQuery("relate", id.toString()))
            }

            "name" -> {
                // Assumes a "name" list was created with a non-empty name.
                viewModel.submitQuery(BookQuery("name", name!!))
            }

            "id" -> {
                viewModel.submitQuery(BookQuery("id", id.toString()))
            }

            "toefl" -> {
                viewModel.submitQuery(BookQuery("toefl", ""))
            }

            "nine" -> {
                viewModel.submitQuery(BookQuery("nine", ""))
            }
        }
    }

    // Type "id" uses two columns. While the empty view shows, its single item spans both columns
    // so it fills the row.
    override fun createLayoutManager(): RecyclerView.LayoutManager {
        if (type == "id") {
            val layoutManager = GridLayoutManager(mContext, 2)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.hasEmptyView()) 2 else 1
                }
            }
            return layoutManager
        }
        return super.createLayoutManager()
    }

    // Chooses the row layout and list spacing per type. Padding and decorations are applied to
    // recyclerView only when it already exists at the time this runs.
    override fun createAdapter(): BaseQuickAdapter<BookBean, BaseViewHolder> {
        val layoutId: Int
        when (type) {
            "book_shelf" -> {
                layoutId = R.layout.book_list_bookshelf_item
                recyclerView?.addItemDecoration(
                    ItemDecoration(
                        ResourcesUtils.getDimenPixelSize(R.dimen.dp_15), RecyclerView.VERTICAL, true
                    )
                )
            }

            "name" -> {
                layoutId = R.layout.home_new_book_item
                recyclerView?.setPadding(
                    ResourcesUtils.getDimenPixelSize(R.dimen.dp_18), 0,
                    ResourcesUtils.getDimenPixelSize(R.dimen.dp_18), 0
                )
                recyclerView?.addItemDecoration(
                    ItemDecoration(
                        ResourcesUtils.getDimenPixelSize(R.dimen.dp_15),
                        RecyclerView.VERTICAL, true
                    )
                )
            }

            "recommend_ebook" -> {
                layoutId = R.layout.book_recommend_item
                recyclerView?.setPadding(
                    ResourcesUtils.getDimenPixelSize(R.dimen.dp_18), 0,
                    ResourcesUtils.getDimenPixelSize(R.dimen.dp_18), 0
                )
            }

            "id" -> {
                layoutId = R.layout.book_list_mall_item
                recyclerView?.setPadding(
                    ResourcesUtils.getDimenPixelSize(R.dimen.dp_10), 0,
                    ResourcesUtils.getDimenPixelSize(R.dimen.dp_10), 0
                )
            }

            else -> {
                layoutId = R.layout.book_list_item
            }
        }
        return BookListAdapter(mContext, type, layoutId)
    }

    // Bookshelf lists pass their own empty text and icon to setListData.
    override fun initObserve() {
        observeResult(viewModel.bookListResult) {
            if (type != "book_shelf") {
                setListData(it.data)
            } else {
                setListData(it.data, "暂无书籍", R.drawable.icon_empty_book)
            }
        }
        // A successful delete shows a toast and refreshes the list so the removed book disappears.
        observeData(viewModel.deleteResult) {
            showStringToast("删除成功")
            refreshData()
        }
        // The category strip is hidden when the category list comes back empty.
        observeResult(viewModel.categoryListResult) {
            if (it.data.size == 0) {
                rv_category.visibility = View.GONE
            } else {
                rv_category.visibility = View.VISIBLE
                categoryAdapter.setList(it.data)
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    // Load more resubmits the same query; the page position comes from the view model's getOffset
    // at the moment the query is switched.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_book_list
    }

    // The listener registered through setOnCancelListener is the one that deletes the book by id
    // and closes the dialog.
    private fun confirmDelete(book: BookBean) {
        DefaultDialog.DefaultDialogBuilder(mContext, R.layout.dialog_default).run {
            useDefaults()
            setTitle("确定删除书籍吗？")
            setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    viewModel.deleteBook(book.id)
                    dialog.dismiss()
                }
            })
            create().show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Called from outside to switch category: it clears any strip selection, reloads the
    // categories for the new id and refreshes the list.
    fun setCategoryId(categoryId: Long) {
        id = categoryId
        categoryAdapter.clearSelection()
        reloadById()
        refreshData()
    }

    private fun reloadById() {
        id?.let { viewModel.loadCategoryBooks(it) }
    }

    // Updates the search term for both the next query and the title highlight before refreshing.
    fun setName(name: String) {
        this.name = name
        (adapter as BookListAdapter).setKeyword(name)
        refreshData()
    }
}
