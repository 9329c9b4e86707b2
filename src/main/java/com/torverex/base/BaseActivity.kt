/*
 * A base activity tied to one BaseViewModel subclass. onCreate inflates the layout, runs the
 * subclass hooks in a fixed order, and finds the shared title-bar views. It then shows or hides a
 * loading dialog from the view model's load status, and registers with the default EventBus when
 * the class carries EventBusObservable. The view model class is read by reflection from the
 * runtime class's generic superclass. Helpers fill BaseQuickAdapter lists or an empty view, swap
 * fragments, and observe LiveData against this activity's lifecycle.
 */
package com.torverex.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.torverex.base.annotation.EventBusObservable
import com.torverex.base.bean.LoadingState
import com.torverex.base.dialog.DialogLoading
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClick
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType

/**
 * The first type argument of the concrete subclass's direct generic superclass must be a real
 * class, such as LoginActivity : BaseActivity<LoginViewModel>(), or the view model lookup fails.
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    /**
     * Assigned in onCreate, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: BaseActivity<VM>
    /**
     * Stays null when the layout has no fl_title_root. Each title view below is null when its id
     * is missing from the layout.
     */
    var titleRoot: View? = null
    var viewTitleLine: View? = null

    private var titleView: TextView? = null
    private var rightTextView: TextView? = null
    private var leftIcon: ImageView? = null
    private var rightIcon: ImageView? = null
    /**
     * Built on first use through createLoadingDialog, so a subclass override takes effect as long
     * as it is in place before the first showLoading or getLoadingDialog call.
     */
    private val loadingDialog: DialogLoading by lazy { createLoadingDialog() }
    /**
     * For LoginActivity : BaseActivity<LoginViewModel>(), actualTypeArguments[0] is
     * LoginViewModel.class. ViewModelProvider(this) then returns the activity-scoped instance,
     * which is kept across configuration changes.
     */
    private val viewModel: VM by lazy {
        val type = javaClass.genericSuperclass as ParameterizedType
        val cla = type.actualTypeArguments[0] as Class<VM>
        ViewModelProvider(this@BaseActivity).get(cla)
    }

    abstract fun getLayoutId(): Int
    abstract fun loadData()
    abstract fun initData()
    abstract fun initView()
    abstract fun handleIntent(intent: Intent)
    open fun initParams() {}

    /**
     * setContentView must come before initTitleViews and initView so that findViewById can see the
     * views. handleIntent runs before initView and loadData, so those hooks can use the parsed
     * extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        mActivity = this
        initParams()
        LogUtils.log(localClassName)
        initImmersionBar()
        initTitleViews()
        handleIntent(intent)
        initView()
        loadData()
        initData()
        // Observing after loadData still works, because LiveData hands the latest stored state to
        // a new active observer. Only that last state is delivered, though, not every intermediate
        // one.
        observeLoadingState()
        // Registration is opt-in through the class annotation. onDestroy checks the same
        // annotation before unregistering, so the two calls stay paired.
        if (javaClass.isAnnotationPresent(EventBusObservable::class.java)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        if (javaClass.isAnnotationPresent(EventBusObservable::class.java)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Runs before initTitleViews. Override it to change the status bar colour or font.
     */
    open fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            fitsSystemWindows(true)
            statusBarDarkFont(true)
            statusBarColor(R.color.C_F9F9F9)
            init()
        }
    }

    /*
     * 标题栏初始化
     */
    open fun initTitleViews() {
        // findViewById returns null for a missing id, so setTitleText, hideTitleBar and the
        // getters do nothing on screens without a title bar.
        titleRoot = findViewById<View?>(R.id.fl_title_root)
        titleView = findViewById<TextView?>(R.id.tv_title)
        rightTextView = findViewById<TextView?>(R.id.tv_right)
        leftIcon = findViewById<ImageView?>(R.id.iv_left)
        rightIcon = findViewById<ImageView?>(R.id.iv_right)
        viewTitleLine = findViewById<View?>(R.id.view_title_line)
        setupLeftClick()
    }

    /*
     * 监听加载数据状态
     */
    fun observeLoadingState() {
        // State 1 shows the dialog and states 2 and 3 hide it. Any other value is ignored.
        getViewModel().getLoadStatusLiveData().observe(this, Observer<LoadingState> { state ->
            when (state.state) {
                1 -> showLoading()
                2 -> hideLoading()
                3 -> hideLoading()
            }
        })
    }

    /**
     * 监听左边按钮点击事件
     */
    open fun setupLeftClick() {
        // Only wired when the layout contains iv_left. The click goes through setOnDoubleClick to
        // onBackPressed.
        leftIcon?.let { view ->
            view.setOnDoubleClick {
                onBackPressed()
            }
        }
    }

    fun getLeftIcon(): ImageView? {
        return leftIcon
    }

    fun getRightIcon(): ImageView? {
        return rightIcon
    }

    fun getActivity(): BaseActivity<VM> {
        // Returns the same object as this once onCreate has run.
        return mActivity
    }

    fun getRightTextView(): TextView? {
        return rightTextView
    }

    fun getTitleView(): TextView? {
        return titleView
    }

    fun getLoadingDialog(): DialogLoading {
        return loadingDialog
    }

    fun getViewModel(): VM {
        return viewModel
    }

    fun <T> setList(
        adapter: BaseQuickAdapter<T, *>?,
        list: List<T>,
        desc: String = "暂无数据",
        @DrawableRes iconRes: Int = R.drawable.icon_empty_default
    ) {
        // A null adapter makes the call a no-op.
        if (adapter == null) return
        // An empty list shows the placeholder view instead of passing an empty list to the
        // adapter.
        if (list.isEmpty()) {
            showEmptyView(adapter, desc, iconRes)
        } else {
            adapter.setList(list)
        }
    }

    fun showEmptyView(
        adapter: BaseQuickAdapter<*, *>,
        desc: String,
        @DrawableRes iconRes: Int
    ) {
        // Inflated with no parent, so the layout params of the root in empty_list are not applied.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.empty_list, null)
        if (emptyView != null) {
            emptyView.findViewById<TextView>(R.id.tv_empty).text = desc
            emptyView.findViewById<ImageView>(R.id.iv_empty).setImageResource(iconRes)
            // The data is cleared before the empty view is set, so the adapter has no rows and
            // shows the placeholder. notifyDataSetChanged then redraws the list.
            adapter.data.clear()
            adapter.setEmptyView(emptyView)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 创建loading弹框
     */
    open fun createLoadingDialog(): DialogLoading {
        return DialogLoading.Builder(this).build()
    }

    /**
     * 设置标题
     */
    open fun setTitleText(string: String) {
        titleView?.text = string
    }

    /**
     * 隐藏标题栏分割线，标题栏背景设为透明
     */
    open fun hideTitleBar() {
        viewTitleLine?.visibility = View.GONE
        // The colour comes from ResourcesUtils rather than from this activity's resources.
        titleRoot?.setBackgroundColor(ResourcesUtils.getColor(R.color.transparent))
    }

    /**
     * 显示loading
     */
    fun showLoading() {
        // The isShowing guard keeps repeated state-1 updates from calling show again on a dialog
        // that is already visible.
        if (!getLoadingDialog().isShowing()) {
            getLoadingDialog().show()
        }
    }

    /**
     * 隐藏loading
     */
    fun hideLoading() {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss()
        }
    }

    /**
     * 加载显示Fragmnet
     */
    fun showFragment(
        @IdRes containerId: Int,
        fragment: Fragment
    ) {
        try {
            // A containerId of -1 adds the fragment with no container, tagged by its simple class
            // name, and only if it is not already added. Any other id replaces whatever is in that
            // container.
            if (containerId == -1) {
                if (!fragment.isAdded)
                    supportFragmentManager.beginTransaction()
                        .remove(fragment)
                        .add(fragment, fragment.javaClass.simpleName)
                        .commitAllowingStateLoss()
            } else {
                supportFragmentManager.beginTransaction()
                    .replace(containerId, fragment, fragment.javaClass.simpleName)
                    .commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 观察LiveData */
    fun <T> observeLiveData(liveData: LiveData<T>, block: (T) -> Unit) {
        // Wraps the lambda in BlockObserver and ties it to this activity's lifecycle.
        liveData.observe(this, BlockObserver(block))
    }

    /** 观察成功结果 */
    fun <T> observeSuccess(liveData: LiveData<T>, block: (T) -> Unit) {
        // showError is called on every emission before the check. block runs only when the value
        // is a Result whose isSuccess is true, and any other value is dropped.
        liveData.observe(this, Observer { value ->
            getViewModel().showError()
            if (value is Result<*> && value.isSuccess) {
                block(value)
            }
        })
    }

    fun <T> observeWithError(
        liveData: LiveData<T>,
        block: (T) -> Unit,
        error: () -> Unit
    ) {
        // A failed Result, or a value that is not a Result at all, goes to error instead.
        liveData.observe(this, Observer { value ->
            getViewModel().showError()
            if (value is Result<*> && value.isSuccess) {
                block(value)
            } else {
                error()
            }
        })
    }

    companion object {
        /**
         * A Context that is not an Activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
         * to start an activity. Either way the same Intent object is returned.
         */
        fun withNewTaskFlag(context: Context, intent: Intent): Intent = if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            intent
        }
    }

}
