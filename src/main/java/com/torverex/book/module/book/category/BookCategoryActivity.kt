/*
 * Shows a vertical list of first-level book categories, a horizontal row of second-level
 * categories for the chosen parent, and a BookListFragment for the selected category. When the
 * first-level list arrives, its first entry is shown and its id becomes the parent id in
 * BookCategoryModel, which makes the model load that parent's subcategories. Taps on either list
 * go to selectCategory. The resulting selectedCategoryId reaches the fragment only after the
 * fragment has been created and added.
 */
package com.torverex.book.module.book.category

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.CategoryBean
import com.torverex.book.module.book.BookListFragment

import com.gyf.immersionbar.ImmersionBar

class BookCategoryActivity:BaseUiActivity<BookCategoryModel>() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, BookCategoryActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }

    }

    /**
     * mAdapter drives the first-level list and mAdapter2 the second-level row.
     */
    private lateinit var mAdapter: BookCategoryAdapter
    private lateinit var mAdapter2: BookTwoCategoryAdapter
    /**
     * Stays null until the first non-empty category list arrives, so selection changes before that
     * reach no fragment.
     */
    private var listFragment: BookListFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_book_category
    }

    override fun handleIntent(intent: Intent) {
    }

    /**
     * Lets content draw under the status bar and uses light status bar icons, which suits the
     * white back icon and title set below.
     */
    override fun initStatusBar() {
        ImmersionBar.with(this).apply {
            fitsSystemWindows(false)
            statusBarDarkFont(false)
            init()
        }
    }

    override fun initView() {
        hideTitleBar()
        getTitleBar()?.setLeftIcon(R.drawable.icon_back_white)
        getTitleBar()?.titleView?.apply {
            setText(R.string.book)
            setTextColor(ResourcesUtils.getColorById(R.color.white))
        }
        mAdapter = BookCategoryAdapter()
        mAdapter2 = BookTwoCategoryAdapter()
        val rv1 = findViewById<RecyclerView>(R.id.rv_category)
        rv1.layoutManager = LinearLayoutManager(this)
        //一级分类点击
        mAdapter.setOnItemClickListener(object : OnDoubleItemClickListener<CategoryBean>() {
            override fun onItemDoubleClick(
                adapter: BaseQuickAdapter<*, *>,
                item: CategoryBean,
                position: Int
            ) {
                // Selects the parent itself and makes it the new parent id; the new parent id
                // switches subCategories to a query for its children.
                viewModel.selectCategory(item.id)
                viewModel.setParentCategoryId(item.id)
                // The old subcategory belongs to the previous parent, so its highlight must not
                // carry over.
                mAdapter2.clearSelection()//选中状态清除
                mAdapter.setSelectedPosition(position)
                findViewById<TextView>(R.id.tv_name).text = item.name
                applyCategoryThemeAt(position)
                // Rebinds every row so the previously highlighted row loses its marker and
                // colours.
                mAdapter.notifyDataSetChanged()
            }

        })
        rv1.adapter = mAdapter
        val rv2 = findViewById<RecyclerView>(R.id.rv_category2)

        val llm = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv2.layoutManager = llm
        mAdapter2.setOnItemClickListener(object : OnDoubleItemClickListener<CategoryBean>() {
            override fun onItemDoubleClick(
                adapter: BaseQuickAdapter<*, *>,
                item: CategoryBean,
                position: Int
            ) {
                // The first tap on a subcategory selects it. Tapping the already selected one
                // sends -1, which the model turns back into the parent id, so the list shows the
                // whole parent category again.
                if (!mAdapter2.isSelected(item.id))  {
                    viewModel.selectCategory(item.id)
                    mAdapter2.setSelectedId(item.id)
                }else{
                    //二级分类选中后再次点击恢复一级分类
                    viewModel.selectCategory(-1L)
                    mAdapter2.clearSelection()
                }
                mAdapter2.notifyDataSetChanged()
            }

        })
        rv2.adapter = mAdapter2

    }

    override fun initObserve() {
        observeResult(viewModel.bookCategories) {
            val list = it.data
            mAdapter.setList(list)
            // With a null or empty list, the adapter is cleared and no fragment or parent id is
            // set.
            if (list.isNullOrEmpty()) {
                return@observeResult
            }



            // A new emission builds a new fragment for the first category and replaces the old
            // one; the fragment starts from this id, not from selectedCategoryId.
            listFragment = BookListFragment.newInstanceById(list.first().id)
            findViewById<TextView>(R.id.tv_name).text = list.first().name
            replaceFragment(R.id.fl_book,listFragment!!)
            // Sets the parent id, which starts the subcategory load for the first category.
            viewModel.setParentCategoryId(list.first().id)

        }
        observeResult(viewModel.subCategories) {
            val list = it.data
            // The horizontal row is hidden when the parent has no children and shown again when a
            // later parent has some.
            if (list.isEmpty()){
                //没有二级分类隐藏
                findViewById<RecyclerView>(R.id.rv_category2).visibility = View.GONE
            }else{
                findViewById<RecyclerView>(R.id.rv_category2).visibility = View.VISIBLE
                mAdapter2.setList(list)
            }
        }
        observeData(viewModel.selectedCategoryId) {
            if (listFragment != null){
                // An update that arrives before the fragment is added is dropped, not replayed
                // later.
                if (listFragment!!.isAdded)
                    listFragment!!.setCategoryId(it)
            }
        }
    }

    override fun loadData() {
    }

    fun applyCategoryTheme(bgRes: Int, iconRes: Int) {
        findViewById<View>(R.id.view_bg).setBackgroundResource(bgRes)
        findViewById<ImageView>(R.id.iv_icon).setImageResource(iconRes)
    }

    /**
     * Positions 0 to 6 each get their own background and icon pair, and any other position falls
     * back to the hot theme. For example, position 3 gives bg_children with icon_children, and
     * position 9 gives bg_hot with icon_hot.
     */
    fun applyCategoryThemeAt(position: Int) {
        when (position) {
            0 -> applyCategoryTheme(R.drawable.bg_hot, R.drawable.icon_hot)
            1 -> applyCategoryTheme(R.drawable.bg_domestic, R.drawable.icon_domestic)
            2 -> applyCategoryTheme(R.drawable.bg_foreign, R.drawable.icon_foreign)
            3 -> applyCategoryTheme(R.drawable.bg_children, R.drawable.icon_children)
            4 -> applyCategoryTheme(R.drawable.bg_practical, R.drawable.icon_practical)
            5 -> applyCategoryTheme(R.drawable.bg_bilingual, R.drawable.icon_bilingual)
            6 -> applyCategoryTheme(R.drawable.bg_ceo_book, R.drawable.icon_ceo_book)
            else -> applyCategoryTheme(R.drawable.bg_hot, R.drawable.icon_hot)
        }
    }


}
