/*
 * Shows the detail page of a printed book: it takes a book or an id from the launching intent,
 * draws whatever book it already has, then asks the view model for fresh detail, recommendations
 * and the cart count and redraws as those results arrive. bindBook is the only drawing path and is
 * called both from handleIntent and from the detail observer, so it must survive repeated runs.
 * The fields book, bookId and cartCount are state shared by the click handlers: bookId drives
 * loading, cart and purchase, while book drives resource shortcuts, bookshelf toggling and
 * sharing. Scrolling switches the title bar and status bar between a transparent and an opaque
 * style.
 */
package com.torverex.book.module.book.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.roundview.RoundTextView
import com.hjq.bar.TitleBar
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.ActivityManager
import com.torverex.base.utils.ItemDecoration
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.base.utils.setOnDoubleItemClick
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.showStringToast
import com.torverex.base.widget.CustomWebView
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.bean.BannerBean
import com.torverex.book.bean.BookBean
import com.torverex.book.bean.ShareBean
import com.torverex.book.dialog.ShareDialog
import com.torverex.book.module.book.BookListAdapter
import com.torverex.book.module.book.audio.AudioListActivity
import com.torverex.book.module.book.ebook.EBookDetailActivity
import com.torverex.book.module.book.pdf.BookPdfListActivity
import com.torverex.book.module.course.list.CourseListActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.module.mall.cart.CartActivity
import com.torverex.book.module.mall.prepay.BookPrepayActivity
import com.torverex.book.module.web.WebActivity
import com.torverex.book.utils.LoginUtils
import com.torverex.book.widget.CustomNestedScrollView
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import com.gyf.immersionbar.ImmersionBar
import app.server.ApiUrls

class BookDetailActivity : BaseUiActivity<BookDetailViewModel>() {

    companion object {
        /**
         * Opens the page with only an id, so book stays null and bindBook draws nothing until the
         * detail result arrives.
         */
        fun startById(context: Context, id: Long) {
            context.startActivity(
                BaseActivity.wrapIntent(
                    context, Intent(context, BookDetailActivity::class.java).apply {
                        putExtra("id", id)
                    }
                ))
        }

        /**
         * A book whose type is not 0 goes to the e-book page instead. Passing the whole bean lets
         * the page draw at once, before any network result.
         */
        fun startByBook(context: Context, book: BookBean) {
            if (book.type != 0) {
                EBookDetailActivity.start(context, book.id)
                return
            }
            context.startActivity(
                BaseActivity.wrapIntent(
                    context, Intent(context, BookDetailActivity::class.java).apply {
                        putExtra("object", book)
                    }
                ))
        }
    }

    /**
     * Last known book, from the intent or the detail result. While it is null, the handlers that
     * read it do nothing.
     */
    private var book: BookBean? = null
    /**
     * Used for loading, adding to cart and buying. It stays 0 when the intent has neither an id
     * nor a book.
     */
    private var bookId = 0L
    /**
     * Count from the latest cart result. It is 0 until the first result arrives, and adding is
     * blocked once it reaches 50.
     */
    private var cartCount = 0

    /**
     * bannerAdapter holds this same list object, so bindBook changes it in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private var bannerList: ArrayList<BannerBean> = arrayListOf()
    private val bannerAdapter: BannerBookAdapter by lazy { BannerBookAdapter(this, bannerList) }

    private val recommendAdapter: BookListAdapter by lazy {
        BookListAdapter(this, "recommend_book", R.layout.book_recommend_item)
    }

    override fun getLayoutId(): Int = R.layout.activity_book_detail

    /**
     * The "id" extra wins. When it is absent it reads as 0, and the parcelled book's id is used
     * instead; for example, startByBook with a book of id 42 gives bookId 42.
     */
    override fun handleIntent(intent: Intent) {
        book = intent.getParcelableExtra("object")
        bookId = intent.getLongExtra("id", 0)
        if (bookId == 0L) {
            bookId = book?.id ?: 0L
        }
        // Draws the parcelled book right away, so the page is filled before loadData's results
        // come back.
        bindBook()
    }

    override fun initStatusBar() {
        updateStatusBar()
    }

    @SuppressLint("SetTextI18n")
    private fun bindBook() {
        // Does nothing while book is null.
        book?.let { book ->
            findViewById<AppCompatTextView>(R.id.tv_name).text = book.title
            findViewById<AppCompatTextView>(R.id.tv_publishing).text = "出版社：" + book.publisher
            findViewById<AppCompatTextView>(R.id.tv_author).text = "作者：" + book.author
            findViewById<AppCompatTextView>(R.id.tv_price).text = book.promotionPrice.priceWithYen()
            findViewById<AppCompatTextView>(R.id.tv_original_price).text =
                "会员价 " + book.vipPrice.priceWithYen()
            // The member price line is hidden when it equals the promotion price, so the same
            // figure never shows twice.
            findViewById<AppCompatTextView>(R.id.tv_original_price).visibility =
                if (book.promotionPrice == book.vipPrice) View.GONE else View.VISIBLE
            // Shown sales are the real count plus the base count, capped in text; for example, 700
            // + 400 = 1100 is shown as 999+.
            val sale = book.sale.plus(book.baseSale)
            findViewById<AppCompatTextView>(R.id.tv_sale).text =
                "已售" + (if (sale <= 999) sale else "999+")

            // Cleared first because bindBook runs again for the server copy. The cover always
            // comes first, then each non-empty comma-separated entry, so "a.jpg,,b.jpg" gives
            // three pages and the indicator reads 1/3.
            bannerList.clear()
            bannerList.add(BannerBean("", book.coverUrl))
            if (!TextUtils.isEmpty(book.detailCoverUrl)) {
                book.detailCoverUrl?.split(",")?.forEach {
                    if (!TextUtils.isEmpty(it)) {
                        bannerList.add(BannerBean("", it))
                    }
                }
            }
            findViewById<RoundTextView>(R.id.tv_banner_indicator).text = "1/" + bannerList.size
            bannerAdapter.notifyDataSetChanged()

            // A null description leaves the web view untouched, so an earlier description stays
            // shown.
            book.description?.let {
                findViewById<CustomWebView>(R.id.web_desc).apply {
                    isVerticalScrollBarEnabled = false
                    isHorizontalScrollBarEnabled = false
                    settings.setSupportZoom(false)
                    settings.loadWithOverviewMode = false
                    settings.useWideViewPort = false
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(
                            view: WebView, url: String
                        ): Boolean {
                            // Taps on links open a separate WebActivity, while other navigations
                            // load inside this view. Returning true keeps the WebView from
                            // handling the URL itself.
                            if (view.hitTestResult.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                WebActivity.launch(this@BookDetailActivity, url, "")
                            } else {
                                view.loadUrl(url)
                            }
                            return true
                        }
                    }
                    loadDataWithBaseURL(
                        null, PublicUtils.wrapHtmlContent(it), "text/html", "utf-8", null
                    )
                }
            }


            // Each resource shortcut gets a coloured icon and is enabled only when the book has
            // that resource; otherwise it gets a grey icon and is disabled.
            if (book.bookCourse) {
                findViewById<AppCompatTextView>(R.id.tv_course).setDrawableStyle(
                    R.drawable.icon_course, true
                )
            } else {
                findViewById<AppCompatTextView>(R.id.tv_course).setDrawableStyle(
                    R.drawable.icon_course_gray, false
                )
            }
            if (TextUtils.isEmpty(book.wordUrl)) {
                findViewById<AppCompatTextView>(R.id.tv_word).setDrawableStyle(
                    R.drawable.icon_word_gray, false
                )
            } else {
                findViewById<AppCompatTextView>(R.id.tv_word).setDrawableStyle(
                    R.drawable.icon_word, true
                )
            }
            if (book.electronicResource) {
                findViewById<AppCompatTextView>(R.id.tv_pdf_book).setDrawableStyle(
                    R.drawable.icon_pdf_book, true
                )
            } else {
                findViewById<AppCompatTextView>(R.id.tv_pdf_book).setDrawableStyle(
                    R.drawable.icon_pdf_book_gray, false
                )
            }
            if (book.hasResource) {
                findViewById<AppCompatTextView>(R.id.tv_audio).setDrawableStyle(
                    R.drawable.icon_audio, true
                )
            } else {
                findViewById<AppCompatTextView>(R.id.tv_audio).setDrawableStyle(
                    R.drawable.icon_audio_gray, false
                )
            }

            // Both bookshelf icons are set here and by the add and remove observers, so the icon
            // always follows isFavorite.
            if (book.isFavorite) {
                findViewById<AppCompatImageView>(R.id.iv_bookshelf).setImageResource(R.drawable.icon_bookshelf_add)
            } else {
                findViewById<AppCompatImageView>(R.id.iv_bookshelf).setImageResource(R.drawable.icon_bookshelf_cancel)
            }
        }
    }

    /**
     * Puts the icon above the text, then uses dark text and enables the view for an active
     * resource, or grey text and disables it otherwise.
     */
    private fun TextView.setDrawableStyle(@DrawableRes id: Int, active: Boolean) {
        setCompoundDrawablesWithIntrinsicBounds(
            null, ResourcesUtils.getDrawableById(id), null, null
        )
        if (active) {
            setTextColor(ResourcesUtils.getColorById(R.color.C_333333))
            isEnabled = true
        } else {
            setTextColor(ResourcesUtils.getColorById(R.color.C_999999))
            isEnabled = false
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<CustomNestedScrollView>(R.id.scroll_view)
            .setOnCustomScrollChanged(object : CustomNestedScrollView.OnScrollChanged {
                override fun onScrollChanged(
                    x: Int, y: Int,
                    oldX: Int, oldY: Int,
                ) {
                    // Transparent title bar near the top, opaque one further down
                    when (y) {
                        in 0..199 -> {
                            updateStatusBar()
                            getTitleBar()?.apply {
                                setLeftIcon(ResourcesUtils.getDrawableById(R.drawable.icon_back_white))
                                setRightIcon(ResourcesUtils.getDrawableById((R.drawable.icon_share_white)))
                                title = ""
                                setBackgroundColor(Color.argb(0, 255, 255, 255))
                            }
                        }
                        else -> {
                            updateStatusBar(false)
                            getTitleBar()?.apply {
                                setLeftIcon(ResourcesUtils.getDrawableById(R.drawable.icon_back))
                                setRightIcon(ResourcesUtils.getDrawableById((R.drawable.icon_share)))
                                title = "图书详情"
                                setBackgroundColor(Color.argb(255, 255, 255, 255))
                            }
                        }
                    }

                }
            })

        findViewById<Banner<BannerBean, BannerBookAdapter>?>(R.id.banner)?.apply {
            setAdapter(bannerAdapter)
            addBannerLifecycleObserver(this@BookDetailActivity)
            addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    // The indicator follows the page being scrolled, shown one-based, so while on
                    // page index 0 it reads 1/n.
                    findViewById<RoundTextView>(R.id.tv_banner_indicator).text =
                        (position + 1).toString() + "/" + bannerList.size
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

            })
        }

        findViewById<AppCompatTextView>(R.id.tv_audio).setOnDoubleClickListener {
            book?.let {
                // Passes the nullable field this.book along with values read from the non-null
                // copy.
                AudioListActivity.start(
                    this, this.book, it.id, it.disk, it.diskPassword
                )
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_course).setOnDoubleClickListener {
            book?.let { CourseListActivity.start(this, "book", it.id, "课程资源") }
        }
        findViewById<AppCompatTextView>(R.id.tv_pdf_book).setOnDoubleClickListener {
            book?.let {
                BookPdfListActivity.start(this, it.id, it.pdfDisk, it.pdfDiskPassword)
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_word).setOnDoubleClickListener {
            book?.let {
                // Opens the word resource in WeChat as a mini program at the book's wordUrl path.
                val req = WXLaunchMiniProgram.Req().apply {
                    userName = "YOUR_MINI_PROGRAM_ID"
                    path = it.wordUrl
                    miniprogramType = 0
                }
                // A new API instance is created and registered on every tap, just before the
                // request is sent.
                WXAPIFactory.createWXAPI(this, null).apply {
                    registerApp("YOUR_WECHAT_APP_ID")
                }.sendReq(req)
            }
        }
        findViewById<RoundTextView>(R.id.tv_add_cart).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                // Below 50 the loading state starts before the add request. A successful add
                // updates cartCount through addCartResult.
                if (cartCount < 50) {
                    viewModel.startLoading()
                    viewModel.addToCart(bookId)
                } else {
                    showStringToast("购物车商品太多啦，先删除一些商品再添加吧")
                }
            } else {
                LoginUtils.showLoginDialog(this)
            }
        }
        findViewById<RoundTextView>(R.id.tv_buy).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                // Buying needs only bookId, so it works before the detail result has arrived.
                BookPrepayActivity.startById(this, bookId)
            } else {
                LoginUtils.showLoginDialog(this)
            }
        }
        findViewById<AppCompatImageView>(R.id.iv_cart).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                CartActivity.start(this)
            } else {
                LoginUtils.showLoginDialog(this)
            }
        }
        // Login is checked before book is read, so a logged-out user gets the dialog even if no
        // book is loaded yet.
        findViewById<AppCompatImageView>(R.id.iv_bookshelf).setOnDoubleClickListener {
            if (!LoginUtils.isLoggedIn()) {
                LoginUtils.showLoginDialog(this)
                return@setOnDoubleClickListener
            }
            book?.let {
                // The choice between add and remove reads isFavorite, which only changes in the
                // result observers after the view model replies.
                if (it.isFavorite) {
                    viewModel.removeFromBookshelf(it.id)
                } else {
                    viewModel.addToBookshelf(it.id)
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_recommend).apply {
            layoutManager = LinearLayoutManager(this@BookDetailActivity)
            addItemDecoration(
                ItemDecoration(
                    ResourcesUtils.getDimenPixelSize(R.dimen.dp_15), includeEdge = true
                )
            )
            // Recommended items go through startByBook, so items whose type is not 0 open the
            // e-book page.
            recommendAdapter.setOnDoubleItemClick { _, item, _ ->
                startByBook(this@BookDetailActivity, item)
            }
            adapter = recommendAdapter

        }
    }

    @SuppressLint("SetTextI18n")
    override fun initObserve() {
        // Replaces the local book with the server copy and redraws everything, including the
        // banner and description.
        observeResult(viewModel.bookDetailResult) {
            book = it.data
            bindBook()
        }
        observeResult(viewModel.bookListResult) {
            // An empty recommendation list hides the whole section instead of showing an empty
            // list.
            if (it.data.size > 0) {
                findViewById<ConstraintLayout>(R.id.cl_recommend).visibility = View.VISIBLE
                recommendAdapter.setList(it.data)
            } else {
                findViewById<ConstraintLayout>(R.id.cl_recommend).visibility = View.GONE
            }
        }
        // The badge is hidden at zero. cartCount is updated here so the 50-item limit uses the
        // server figure.
        observeResult(viewModel.cartCountResult) {
            findViewById<RoundTextView>(R.id.tv_cart_count).text = it.data.toString()
            cartCount = it.data
            findViewById<RoundTextView>(R.id.tv_cart_count).visibility =
                if (it.data > 0) View.VISIBLE else View.GONE
        }
        // The add result carries the new cart count. The badge is always shown afterwards, since
        // the cart now holds at least one item.
        observeResult(viewModel.addCartResult) {
            findViewById<RoundTextView>(R.id.tv_cart_count).text = it.data.toString()
            cartCount = it.data
            findViewById<RoundTextView>(R.id.tv_cart_count).visibility = View.VISIBLE
        }
        observeResult(viewModel.addBookshelfResult) {
            // The local flag is updated so the next tap on the bookshelf icon sends a remove
            // request.
            book?.isFavorite = true
            findViewById<AppCompatImageView>(R.id.iv_bookshelf).setImageResource(R.drawable.icon_bookshelf_add)
            showStringToast("加入书架")
        }
        observeResult(viewModel.removeBookshelfResult) {
            book?.isFavorite = false
            findViewById<AppCompatImageView>(R.id.iv_bookshelf).setImageResource(R.drawable.icon_bookshelf_cancel)
            showStringToast("取消加入书架")
        }
    }

    /**
     * Both loads use bookId as set from the intent, so they run even when it is 0.
     */
    override fun loadData() {
        viewModel.loadBookDetail(bookId)
        viewModel.loadBookList(bookId)
    }

    override fun onRightClick(titleBar: TitleBar) {
        runIfNotDoubleClick {
            book?.let {
                // The share text is the description without HTML and "&nbsp;", falling back to the
                // title when nothing is left.
                val desc = PublicUtils.stripHtml(it.description).replace("&nbsp;", "")
                // For example, if stripHtml returns only "&nbsp;&nbsp;", removing those leaves an
                // empty string and the title is shared instead.
                val description = if (TextUtils.isEmpty(desc)) it.title else desc
                ShareDialog.ShareBuilder(this)
                    .apply {
                        // The image is the base URL plus the relative cover path, and the link is
                        // the detail URL with the book id appended.
                        setShareBean(
                            ShareBean(
                                it.title,
                                description,
                                ApiUrls.baseUrl + it.coverUrl,
                                ApiUrls.bookDetailUrl + it.id,
                            )
                        )
                    }
                    .create()
                    .show()
            }
        }

    }

    /**
     * The transparent style uses light status bar text on a transparent colour, and the opaque
     * style uses dark text on white. fitsSystemWindows(false) lets the content draw under the
     * status bar.
     */
    private fun updateStatusBar(isTransparent: Boolean = true) {
        ImmersionBar.with(this).also {
            it.statusBarDarkFont(!isTransparent)
            it.statusBarColor(if (isTransparent) R.color.transparent else R.color.white)
            it.fitsSystemWindows(false)
        }.init()
    }

    override fun onStart() {
        super.onStart()
        // Refreshed on every start, so the badge is current after returning from the cart or
        // checkout.
        viewModel.refreshCartCount()
    }

    override fun onBackPressed() {
        // When this is the only activity, MainActivity is opened and super.onBackPressed is not
        // called, so this activity is not closed here.
        if (ActivityManager.activityCount > 1) {
            super.onBackPressed()
        } else {
            MainActivity.start(this)
        }
    }

}
