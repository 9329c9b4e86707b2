/*
 * Shows one e-book's detail screen. The id from the launching intent is sent to the view model,
 * and each detail result is stored in book and drawn into the cover, price, sales and action
 * button. Three pages (introduction, catalogue, recommendations) sit in a ViewPager2 linked to
 * tabs. The action button adds a bought book to the shelf or opens a purchase dialog. A login
 * change or a return to this screen fetches the detail again.
 */
package com.torverex.book.module.book.ebook

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.flyco.roundview.RoundTextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.ActivityManager
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.setGone
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.showStringToast
import com.torverex.base.widget.ShadowLayout
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.BookBean
import com.torverex.book.module.book.BookListFragment
import com.torverex.book.module.book.ebook.fragment.EBookCatalogFragment
import com.torverex.book.module.book.ebook.fragment.EBookIntroduceFragment
import com.torverex.book.module.course.pay.EBookPayActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils

class EBookDetailActivity : BaseUiActivity<EBookDetailViewModel>() {

    companion object {

        /**
         * Callers must pass the id under the key id; mBookId reads it back and falls back to 0
         * when it is absent.
         */
        fun start(context: Context, id: Long) {
            val intent = Intent(context, EBookDetailActivity::class.java)
                .putExtra("id", id)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    /**
     * Null until the first detail result arrives; bindBook and the action button do nothing while
     * it is null.
     */
    var book: BookBean? = null
    val mBookId by lazy { intent.getLongExtra("id", 0L) }
    /**
     * Lazy so that the instance put in the pager is the same one bindBook later reaches.
     */
    private val mCatalogFragment by lazy { EBookCatalogFragment.newInstance(mBookId) }
    private val mIntroduceFragment by lazy { EBookIntroduceFragment.newInstance() }

    override fun getLayoutId() = R.layout.activity_ebook_detail


    override fun handleIntent(intent: Intent) {


        // Page order here fixes the tab positions used below: introduction at 0, catalogue at 1,
        // recommendations at 2. A reorder must change both places.
        val adapter = FragmentPageAdapter(supportFragmentManager, lifecycle).apply {
            addFragment(mIntroduceFragment)
            addFragment(mCatalogFragment)
            addFragment(BookListFragment.newInstanceById(mBookId, "recommend_ebook"))
        }

        findViewById<ViewPager2>(R.id.view_pager).let {
            it.adapter = adapter
            // With three pages a limit of 3 keeps every page alive, so the introduction fragment
            // stays added while the user switches tabs.
            it.offscreenPageLimit = 3
            TabLayoutMediator(
                findViewById<TabLayout>(R.id.tab_layout),
                findViewById(R.id.view_pager),
                TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                    when (position) {
                        0 -> tab.text = "电子书介绍"
                        1 -> tab.text = "目录"
                        2 -> tab.text = "推荐电子书"
                    }
                }
            ).attach()
        }
    }

    private fun bindBook() {
        book?.let { book ->
            GlideUtils.loadImage(
                this,
                findViewById<AppCompatImageView>(R.id.iv_book),
                book.coverUrl,
                R.drawable.test_book,
            )
            findViewById<AppCompatTextView>(R.id.tv_name).text = book.title
            findViewById<AppCompatTextView>(R.id.tv_price).text = book.promotionPrice.priceWithYen()
            findViewById<AppCompatTextView>(R.id.tv_original_price).apply {
                this.text = "会员价 ${book.vipPrice.priceWithYen()}"
                // The member price line is hidden when it equals the promotion price, so the same
                // figure is not shown twice.
                this.setGone(book.promotionPrice == book.vipPrice)
            }
            findViewById<AppCompatTextView>(R.id.tv_activating).apply {
                visibility = View.VISIBLE
                // The count is baseSale plus sale, capped only in the text: 900 + 150 = 1050
                // displays 999+, while 999 still prints in full.
                val soldCount = book.baseSale + book.sale
                this.text = "已售${
                    if (soldCount <= 999) {
                        "$soldCount"
                    } else {
                        "999+"
                    }
                }"
            }
            // The label follows isBuy, the same flag the click handler in initView checks to
            // choose between shelf and purchase.
            findViewById<RoundTextView>(R.id.tv_favorite).text =
                if (book.isBuy) "加入书架" else "立即购买"

            // If the fragment is not attached yet, it reads the description when its view is made.
            if (mIntroduceFragment.isAdded) mIntroduceFragment.showContent(book.description)
        }
    }

    /**
     * The listener passed as the cancel action opens the pay screen with this book and then closes
     * the dialog.
     */
    private fun showPurchaseDialog(bean: BookBean) {
        DefaultDialog.DefaultDialogBuilder(this, R.layout.dialog_default)
            .useDefaults()
            .setTitle("购买后才能查看")
            .setMessage("购买")
            .setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    EBookPayActivity.start(this@EBookDetailActivity, bean)
                    dialog.dismiss()
                }
            })
            .create().show()
    }

    /**
     * Hides or shows the bottom action bar and gives the content a bottom padding of dp_90 only
     * while the bar is visible.
     */
    private fun updateFavoriteVisibility(show: Boolean) {
        findViewById<ShadowLayout>(R.id.sl_favorite).setGone(!show)
        findViewById<LinearLayout>(R.id.ll_content).setPadding(
            0,
            0,
            0,
            if (show) ResourcesUtils.getDimenPixelSize(R.dimen.dp_90) else 0,
        )
    }


    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Taps before the detail has loaded are ignored because book is still null; logged-out
        // users get the login dialog instead.
        findViewById<RoundTextView>(R.id.tv_favorite).setOnDoubleClickListener {
            book?.let { book ->
                if (LoginUtils.isLoggedIn()) {
                    if (book.isBuy) {
                        viewModel.addToBookshelf(book.id)

                    } else {
                        //购买
                        showPurchaseDialog(book)
                    }

                } else {
                    LoginUtils.showLoginDialog(this)
                }
            }
        }
    }

    override fun loadData() {
        viewModel.requestBookDetail(mBookId)
    }

    /**
     * When this is the only counted activity, the main screen is opened instead and super is not
     * called.
     */
    override fun onBackPressed() {
        if (ActivityManager.activityCount > 1) {
            super.onBackPressed()
        } else {
            MainActivity.start(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Each return to this screen requests the detail again, so isBuy and isFavorite are read
     * fresh.
     */
    override fun onRestart() {
        super.onRestart()
        loadData()
    }

    override fun initObserve() {
        // Any change of the logged-in user fetches the detail again, because isBuy and isFavorite
        // come from that request.
        observeData(LoginUtils.userLiveData) {
            loadData()
        }
        observeResult(viewModel.bookDetail) {
            book = it.data
            bindBook()
            // The bar is shown unless isFavorite is true, which also covers a null book.
            updateFavoriteVisibility(book?.isFavorite != true)
        }
        observeResult(viewModel.addBookshelfResult) {
            // data is used as a Boolean here: true hides the bar after adding, false leaves it
            // shown.
            val book = it.data
            showStringToast("加入成功")
            updateFavoriteVisibility(book.not())
        }
    }
}
