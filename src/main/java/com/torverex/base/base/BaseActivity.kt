/*
 * Gives every AppCompatActivity screen a fixed setup order and a ViewModel typed by the first
 * generic argument. onCreate sets the content view, registers with ActivityManager, wires the
 * title bar listener and status bar, then runs handleIntent, initView, loadData, initObserve and
 * setListeners, the last observing load status by default. AutoTrack classes are registered on
 * EventBus in onCreate and unregistered in onDestroy. The title bar, refresh layout and loading
 * dialog are found or built on demand for ViewAction and TitleBarAction.
 */
package com.torverex.base.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torverex.base.base.action.ViewAction
import com.torverex.base.dialog.DialogLoading
import com.torverex.base.utils.ActivityManager
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.base.R
import app.resources.annotation.AutoTrack
import app.resources.action.titlebar.TitleBarAction
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType

/**
 * 类名：Activity 基类
 *
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), ViewAction, TitleBarAction {
    /** 上下文对象  */
    lateinit var mActivity: BaseActivity<VM>

    /** ViewModel  */
    override val viewModel: VM by lazy {
        // Reads VM from the direct superclass's type arguments, so a concrete activity must extend
        // BaseActivity<SomeViewModel> directly; a subclass of such a subclass fails the
        // ParameterizedType cast.
        ViewModelProvider(this)[(javaClass.genericSuperclass as ParameterizedType)
                .actualTypeArguments[0] as Class<VM>]
    }

    private var titleBar: TitleBar? = null

    /**加载中dialog */
    val mLoadingDialog by lazy { createLoadingDialog() }

    /** 获取布局 id  */
    abstract fun getLayoutId(): Int

    abstract fun handleIntent(intent: Intent)

    abstract fun initView()

    abstract fun loadData()

    /** 注册 LiveData 观察者 */
    open fun initObserve() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first so getTitleBar, the srl_refresh lookup and initView find the inflated
        // views.
        setContentView(getLayoutId())
        mActivity = this
        ActivityManager.pushActivity(this)
        val className = localClassName
        LogUtils.logDebug(className)
        titleBar = getTitleBar()
        titleBar?.setOnTitleBarListener(this)
        initStatusBar()
        handleIntent(intent)
        initView()
        loadData()
        initObserve()
        setListeners()
        // Runs after every hook and only for AutoTrack classes; onDestroy checks the same
        // annotation, keeping register and unregister paired.
        if (javaClass.isAnnotationPresent(AutoTrack::class.java)) {
            EventBus.getDefault().register(this)
        }
    }

    /** 替换容器中的 Fragment，失败时只打印异常 */
    fun replaceFragment(@IdRes containerId: Int, fragment: Fragment) {
        // Any exception from the transaction is caught and printed; commitAllowingStateLoss lets
        // the commit run even after state is saved, though the change may then be lost on restore.
        // The tag is the fragment's simple class name.
        runCatching {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(containerId, fragment, fragment.javaClass.simpleName)
            transaction.commitAllowingStateLoss()
        }.onFailure { it.printStackTrace() }
    }

    open fun createLoadingDialog(): DialogLoading {
        return DialogLoading.LoadingBuilder(this).create()
    }

    /**
     * Default is a white bar with dark icons and content kept clear of it; subclasses override for
     * other styles.
     */
    open fun initStatusBar() {
        ImmersionBar.with(this, false).apply {
            fitsSystemWindows(true)
            statusBarDarkFont(true)
            statusBarColor(R.color.white)
            init()
        }
    }

    open fun getContentView(): ViewGroup {
        return findViewById(android.R.id.content)
    }

    override fun onDestroy() {
        if (javaClass.isAnnotationPresent(AutoTrack::class.java)) {
            EventBus.getDefault().unregister(this)
        }
        ActivityManager.removeActivity(this)
        super.onDestroy()
    }

    override fun getRefreshLayout(): SmartRefreshLayout? {
        return findViewById(R.id.srl_refresh)
    }

    override fun getContext(): Context {
        return this
    }

    /** 事件处理  */
    open fun setListeners() {
        observeLoadStatus()
    }

    override fun getLoadingDialog(): DialogLoading {
        return mLoadingDialog
    }

    override fun getTitleBar(): TitleBar? {
        // Built from the content view on first call and cached, so setTitle and hideTitleBar reuse
        // one instance.
        if (titleBar == null) {
            titleBar = createTitleBar(getContentView())
        }
        return titleBar
    }

    /** 标题同时显示在标题栏上 */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        getTitleBar()?.setTitle(title)
    }

    /** 标题栏背景设为透明 */
    open fun hideTitleBar() {
        getTitleBar()?.setBackgroundColor(ResourcesUtils.getColorById(R.color.transparent))
    }

    /**
     * The left title button acts as back, routed through runIfNotDoubleClick.
     */
    override fun onLeftClick(titleBar: TitleBar?) {
        runIfNotDoubleClick { onBackPressed() }
    }

    override fun getLifecycleOwner(): LifecycleOwner {
        return this
    }
    companion object {
        /**
         * Starting an activity from a non-Activity context needs a new task, so only then is
         * FLAG_ACTIVITY_NEW_TASK added; an Activity context gets the intent unchanged.
         */
        fun wrapIntent(context: Context, intent: Intent): Intent {
            return if (context is Activity) {
                intent
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }
}
