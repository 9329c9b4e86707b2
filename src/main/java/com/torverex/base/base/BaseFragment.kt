/*
 * Gives fragments a fixed setup order and a ViewModel typed by the first generic argument.
 * onAttach stores the context, onCreateView inflates getLayoutId, and onViewCreated keeps the root
 * view, then runs initArgs with the arguments, bindViews, initView, initObserve and initListeners
 * in that order, the last observing load status by default. AutoTrack subclasses register on
 * EventBus once a view exists and unregister in onDestroy.
 */
package com.torverex.base.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torverex.base.base.action.ViewAction
import com.torverex.base.dialog.DialogLoading
import com.torverex.base.R
import app.resources.annotation.AutoTrack
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType

/**
 * 类名：Fragment 基类
 *
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment(), ViewAction {

    private val views: MutableMap<Int, View> = LinkedHashMap()
    lateinit var mContext: Context
    private lateinit var mRootView: View

    /**加载中dialog */
    val mLoadingDialog by lazy { createLoadingDialog() }

    /**
     * 创建加载对话框
     * 子类重写此方法提供自定义的 LoadingDialog
     */
    open fun createLoadingDialog(): DialogLoading {
        // Uses mContext, so the lazy dialog can only be built after onAttach.
        return DialogLoading.LoadingBuilder(mContext).create()
    }

    /** ViewModel  */
    override val viewModel: VM by lazy {
        // Same reflection as the activity: the direct superclass must be
        // BaseFragment<ConcreteViewModel>.
        ViewModelProvider(this)[(javaClass.genericSuperclass as ParameterizedType)
                .actualTypeArguments[0] as Class<VM>]
    }

    /**
     * 初始化参数
     * @param bundle 参数 bundle
     */
    abstract fun initArgs(bundle: Bundle?)

    /** 获取布局 id  */
    abstract fun getLayoutId(): Int

    /**
     * 设置界面控件
     */
    abstract fun bindViews(view: View)

    /** 初始化view  */
    abstract fun initView()

    /** 注册 LiveData 观察者 */
    open fun initObserve() {}

    /** 事件处理  */
    open fun initListeners() {
        observeLoadStatus()
    }

    override fun getRefreshLayout(): SmartRefreshLayout? {
        // Valid only after onViewCreated has set mRootView.
        return mRootView.findViewById(R.id.srl_refresh)
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, so layout_ attributes on the layout root are ignored and the
        // view is not attached here.
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onDestroy() {
        if (javaClass.isAnnotationPresent(AutoTrack::class.java)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRootView = view
        initArgs(arguments)
        bindViews(view)
        initView()
        initObserve()
        initListeners()
        // The isRegistered check matters because onViewCreated can run again for a new view while
        // the fragment lives on, yet unregister happens only in onDestroy.
        if (javaClass.isAnnotationPresent(AutoTrack::class.java) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun getLoadingDialog(): DialogLoading {
        return mLoadingDialog
    }

    override fun getLifecycleOwner(): LifecycleOwner {
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the views map each time the view is torn down; subclasses may override
        // clearViews.
        clearViews()
    }

    open fun clearViews() {
        views.clear()
    }
}
