/*
 * Shows the audio groups of one book in a refreshable list, with a title-bar action that offers a
 * download link. The caller passes the book id, link, password and book object as intent extras
 * through start. loadData gives the id to the view model, and the observer hands the loaded groups
 * to the base list. The right title button checks first for login and then for a link before it
 * builds the resource dialog.
 */
package com.torverex.book.module.book.audio

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.bean.AudioGroupBean
import com.torverex.book.bean.BookBean
import com.torverex.book.dialog.ResourceDialog
import com.torverex.book.utils.LoginUtils

class AudioListActivity : BaseUiListActivity<AudioListViewModel, AudioGroupBean>(), OnRefreshListener {

    companion object AudioListLauncher {
        /**
         * The extra keys written here must match the reads in this activity: "id", "link",
         * "password" and "object". The intent passes through BaseActivity.wrapIntent before it is
         * started.
         */
        fun start(context: Context, book: BookBean?, bookId: Long, link: String?, password: String?) {
            val intent = Intent(context, AudioListActivity::class.java)
            intent.putExtra("id", bookId)
            intent.putExtra("password", password)
            intent.putExtra("link", link)
            intent.putExtra("object", book)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    /**
     * The id is read once, on first use, and is 0 when the extra is absent.
     */
    private val mIdLazy = lazy { intent.getLongExtra("id", 0) }
    private val mId get() = mIdLazy.value

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_list
    }

    override fun handleIntent(intent: Intent) {}
    /**
     * The book extra may be null, and the adapter passes it on unchanged to the player.
     */
    override fun createAdapter() = AudioGroupAdapter(this, intent.getParcelableExtra("object"))
    override fun loadData() {
        // Setting the id triggers the view model's switchMap, which loads the groups for that
        // book.
        viewModel.setBookId(mId)
    }

    /**
     * Pull-to-refresh goes through the base class's refreshData.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) = refreshData()
    override fun initObserve() {
        observeResult(viewModel.audioGroups) {
            // Only the data part of the result reaches the list.
            setListData(it.data)
        }
    }

    override fun onRightClick(titleBar: TitleBar?) {
        runIfNotDoubleClick {
            // Missing extras become empty strings, so the emptiness check below handles null and
            // empty in the same way.
            val link = intent.getStringExtra("link") ?: ""
            val password = intent.getStringExtra("password") ?: ""

            // Login is checked before the link, so a user who is not logged in sees the login
            // dialog even when no link exists.
            if (!LoginUtils.isLoggedIn()) {
                LoginUtils.showLoginDialog(this)
                return@runIfNotDoubleClick
            }

            if (TextUtils.isEmpty(link)) {
                // When there is no link, a toast is shown and no dialog is built.
                showStringToast("暂无网盘下载数据")
                return@runIfNotDoubleClick
            }


            // run returns the builder itself so that create() can follow the configuration.
            ResourceDialog.ResourceBuilder(mActivity).run {
                setDescription(ResourcesUtils.getStringById(R.string.resource_down))
                setMessage(ResourcesUtils.getStringById(R.string.click_copy))
                this.setLink(link)
                setPassword(password)
                this
            }.create().show()
        }
    }

}
