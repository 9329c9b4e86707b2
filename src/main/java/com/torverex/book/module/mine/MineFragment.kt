/*
 * Builds the profile screen. bindViews first fills the header from the locally stored user, builds
 * a fixed five-entry menu, and wires double-click handlers that open other screens, most only
 * after a login check. bindUserInfo is the one place that writes the header and VIP widgets; it
 * runs from bindViews, from LoginUtils.userLiveData, and with null on a LogoutEvent. Each onResume
 * asks the view model for a fresh user when a username is stored, and initObserve saves that
 * result back through LoginUtils.setUserBean. bindUserInfo reads views through requireView, so it
 * needs the fragment's view to exist.
 */
package com.torverex.book.module.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.annotation.AutoTrack
import com.torverex.base.base.BaseFragment
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.TimeUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.setOnDoubleItemClick
import com.torverex.book.R
import com.torverex.book.bean.MineMenuBean
import com.torverex.book.bean.UserBean
import com.torverex.book.bean.event.LogoutEvent
import com.torverex.book.module.download.OfflineCacheActivity
import com.torverex.book.module.mine.about.AboutActivity
import com.torverex.book.module.mine.about.CustomerServiceActivity
import com.torverex.book.module.mine.account.AccountActivity
import com.torverex.book.module.mine.address.AddressActivity
import com.torverex.book.module.mine.edit.EditAccountActivity
import com.torverex.book.module.mine.feedback.FeedbackActivity
import com.torverex.book.module.mine.message.MessageListActivity
import com.torverex.book.module.mine.order.OrderActivity
import com.torverex.book.module.mine.setting.SettingActivity
import com.torverex.book.module.mine.vip.VipActivity
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AutoTrack
class MineFragment : BaseFragment<MineViewModel>() {
    /**
     * Lazy, so one adapter lives as long as the fragment and is reattached to the list each time
     * bindViews runs.
     */
    val mMenuAdapter by lazy { MainMenuAdapter() }

    override fun initArgs(bundle: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {

    }

    /**
     * Called with the inflated view; the header starts from LoginUtils.getUserBean(), and a null
     * result gives the logged-out state from bindUserInfo.
     */
    override fun bindViews(view: View) {
        // 默认值，取本地记录
        bindUserInfo(LoginUtils.getUserBean())

        val rvMenu = view.findViewById<RecyclerView>(R.id.rv_menu)
        // Rows appear in insertion order; only the about row passes a third argument, which the
        // adapter shows as its description text.
        val list = mutableListOf<MineMenuBean>()
        list.add(MineMenuBean(R.drawable.icon_address, R.string.my_address_str))
        list.add(MineMenuBean(R.drawable.icon_feedback, R.string.help_feedback))
        list.add(MineMenuBean(R.drawable.icon_customer_service, R.string.customer_service))
        list.add(MineMenuBean(R.drawable.icon_about, R.string.about, "V4.1.0"))
        list.add(MineMenuBean(R.drawable.icon_setting, R.string.setting))

        mMenuAdapter.setList(list)
        rvMenu.layoutManager = LinearLayoutManager(mContext)
        // Rows are matched on item.name, the string resource id, so a row whose name is not listed
        // does nothing. Customer service and about open for anyone; address, feedback and settings
        // show the login dialog when logged out.
        mMenuAdapter.setOnDoubleItemClick { _, item, _ ->
            when (item.name) {
                R.string.my_address_str -> {
                    if (LoginUtils.isLoggedIn()) {
                        AddressActivity.launch(mContext)
                    } else {
                        LoginUtils.showLoginDialog(mContext)
                    }
                }
                R.string.help_feedback -> {
                    if (LoginUtils.isLoggedIn()) {
                        FeedbackActivity.start(mContext)
                    } else {
                        LoginUtils.showLoginDialog(mContext)
                    }
                }
                R.string.customer_service -> CustomerServiceActivity.start(mContext)
                R.string.about -> AboutActivity.start(mContext)
                R.string.setting -> {
                    if (LoginUtils.isLoggedIn()) {
                        SettingActivity.start(mContext)
                    } else {
                        LoginUtils.showLoginDialog(mContext)
                    }
                }
            }
        }
        // The click listener is attached before the adapter is set on the list.
        rvMenu.adapter = mMenuAdapter

        // 开通/续费vip
        requireView().findViewById<AppCompatTextView>(R.id.tv_vip).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                VipActivity.start(mContext)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }
        // 待付款
        requireView().findViewById<AppCompatTextView>(R.id.tv_order_to_be_pay).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                OrderActivity.start(mContext, 1)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }
        // 待发货
        requireView().findViewById<AppCompatTextView>(R.id.tv_order_to_be_shipped).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                OrderActivity.start(mContext, 2)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }
        // 已发货
        requireView().findViewById<AppCompatTextView>(R.id.tv_order_shipped).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                OrderActivity.start(mContext, 3)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }
        // 账户页面
        requireView().findViewById<AppCompatTextView>(R.id.tv_account).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                AccountActivity.launch(mContext)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }
        // 缓存页面
        requireView().findViewById<AppCompatTextView>(R.id.tv_cache).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                OfflineCacheActivity.start(mContext)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }
        // 编辑
        requireView().findViewById<AppCompatImageView>(R.id.iv_edit).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                EditAccountActivity.start(mContext)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }

        // 编辑
        requireView().findViewById<CircleImageView>(R.id.iv_user_head).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                EditAccountActivity.start(mContext)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }

        // 用户信息
        requireView().findViewById<TextView>(R.id.tv_username).setOnDoubleClickListener {
            // Only acts when logged out; a logged-in double-click does nothing.
            if (!LoginUtils.isLoggedIn()) {
                LoginUtils.showLoginDialog(mContext)
            }
        }

        // 全部订单
        requireView().findViewById<AppCompatTextView>(R.id.tv_order).setOnDoubleClickListener {
            // Without an argument, unlike the three status entries above, which pass 1, 2 and 3.
            if (LoginUtils.isLoggedIn()) {
                OrderActivity.start(mContext)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }

        // 消息列表
        requireView().findViewById<AppCompatImageView>(R.id.iv_notice).setOnDoubleClickListener {
            if (LoginUtils.isLoggedIn()) {
                MessageListActivity.start(mContext)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_hello).setOnClickListener {

        }
    }

    // 每次页面返回时，刷新一次用户信息
    fun refreshUserIfLoggedIn() {
        val phone = LoginUtils.getUsername()
        if (!TextUtils.isEmpty(phone)) {
            // The reply arrives through viewModel.userLiveData and is handled by the observer in
            // initObserve.
            viewModel.refresh()
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindUserInfo(bean: UserBean?) {
        if (bean != null) {
            requireView().findViewById<TextView>(R.id.tv_username).text = bean.nickname
            val avatar = bean.avatar
            GlideUtils.loadUserAvatar(mContext, requireView().findViewById<CircleImageView>(R.id.iv_user_head), avatar)
            val isNewNotice = bean.newNotice
            requireView().findViewById<AppCompatImageView>(R.id.iv_notice).setImageResource(if (isNewNotice) R.drawable.icon_notice else R.drawable.icon_notice_none)
            requireView().findViewById<AppCompatImageView>(R.id.iv_edit).visibility = View.VISIBLE
            val days = TimeUtils.daysSinceDateString(bean.createTime)
            requireView().findViewById<AppCompatTextView>(R.id.tv_use_date).text = "已阅读${days}天"
            requireView().findViewById<AppCompatTextView>(R.id.tv_phone).text = PublicUtils.maskPhoneNumber(bean.mobile)
        } else {
            requireView().findViewById<TextView>(R.id.tv_username).text = "未登录"
            requireView().findViewById<CircleImageView>(R.id.iv_user_head).setImageResource(R.drawable.icon_user_default)
            requireView().findViewById<AppCompatImageView>(R.id.iv_edit).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_use_date).text = "已阅读0天"
            requireView().findViewById<AppCompatImageView>(R.id.iv_notice).setImageResource(R.drawable.icon_notice_none)
            requireView().findViewById<AppCompatTextView>(R.id.tv_phone).text = ""
        }

        // Runs for both branches above; the safe call sends a null bean to the non-VIP texts.
        if (bean?.isVip == true) {
            // A missing vipInfo or end time becomes an empty string before conversion.
            val vipEndTime = bean.vipInfo?.vipEndTime ?: ""
            // Input in yyyy-MM-dd HH:mm:ss comes out as yyyy-MM-dd, so the time of day is dropped
            // from the expiry label.
            val convertDateFormat = TimeUtils.convertDateFormat(vipEndTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
            requireView().findViewById<AppCompatTextView>(R.id.tv_vip_text).text = "会员\n${convertDateFormat}到期"
            requireView().findViewById<AppCompatTextView>(R.id.tv_vip).text = ResourcesUtils.getStringById(R.string.mine_renew_vip_btn)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_vip_text).text = ResourcesUtils.getStringById(R.string.mine_open_vip_tips)
            requireView().findViewById<AppCompatTextView>(R.id.tv_vip).text = ResourcesUtils.getStringById(R.string.mine_open_vip_btn)
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which bindUserInfo needs because it
     * writes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun logout(logout: LogoutEvent) {
        bindUserInfo(null)
    }

    /**
     * Runs on every resume, so returning from any screen opened here triggers a refresh.
     */
    override fun onResume() {
        super.onResume()
        // 每次页面返回时，刷新一次用户信息
        refreshUserIfLoggedIn()
    }

    /**
     * The header has two sources: LoginUtils.userLiveData redraws it directly, while the view
     * model's result only updates the stored record.
     */
    override fun initObserve() {
        // 监听登录
        observeData(LoginUtils.userLiveData) {
            bindUserInfo(it)
        }

        // Only the wrapped data is used. With activated equal to 0 the dialog reappears each time
        // a refresh returns that user, which happens on every resume.
        observeResult(viewModel.userLiveData) {
            // 更新本地记录
            val user = it.data
            LoginUtils.setUserBean(user)
            if (user.activated == 0) {
                LoginUtils.showActivatedDialog(mContext)
            }
        }
    }

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

}
