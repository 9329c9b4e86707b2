/*
 * The fragment counterpart of BaseActivity. onAttach stores the context and onCreateView inflates
 * getLayoutId. onViewCreated then runs handleArguments, the title lookups, initViews,
 * initListeners and loadData in that order, before observing the load status and registering with
 * EventBus when the class carries EventBusObservable. The view model is found by the same
 * reflection on the generic superclass but is scoped to this fragment. The list and loading
 * helpers behave like the activity ones.
 */
package com.torverex.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.annotation.EventBusObservable
import com.torverex.base.bean.LoadingState
import com.torverex.base.dialog.DialogLoading
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
    /**
     * Set in onAttach. Calling getAttachedContext before attachment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    private var titleView: TextView? = null
    private var rightIcon: ImageView? = null
    private var leftIcon: ImageView? = null
    /**
     * Built on first use with the attached context, so showLoading and hideLoading must not run
     * before onAttach.
     */
    private val loadingDialog by lazy {
        DialogLoading.Builder(getAttachedContext()).build()
    }
    private val viewModel: VM by lazy {
        val type = javaClass.genericSuperclass as ParameterizedType
        val cla = type.actualTypeArguments[0] as Class<VM>
        // ViewModelProvider(this) scopes the view model to this fragment, so it is a different
        // instance from the host activity's view model.
        ViewModelProvider(this@BaseFragment).get(cla)
    }

    abstract fun handleArguments(arguments: Bundle?)
    abstract fun getLayoutId(): Int
    abstract fun initViews(view: View)
    abstract fun loadData()
    abstract fun initListeners()

    /**
     * Override to look up extra title views. Ids missing from the layout leave the fields null,
     * and the getters then return null.
     */
    open fun initTitleViews(view: View) {
        view.findViewById<View?>(R.id.fl_title_root)
        titleView = view.findViewById<TextView?>(R.id.tv_title)
        val rightTv = view.findViewById<TextView?>(R.id.tv_right)
        leftIcon = view.findViewById<ImageView?>(R.id.iv_left)
        rightIcon = view.findViewById<ImageView?>(R.id.iv_right)
    }

    fun getLeftIcon(): ImageView? {
        return leftIcon
    }

    /**
     * 监听加载数据状态
     */
    fun observeLoadingState() {
        // viewLifecycleOwner removes this observer when the view is destroyed, and each new view
        // gets a fresh one. State 1 shows the dialog, 2 and 3 hide it, and other values are
        // ignored.
        getViewModel().getLoadStatusLiveData().observe(viewLifecycleOwner, Observer<LoadingState> {
            when (it.state) {
                1 -> showLoading()
                2 -> hideLoading()
                3 -> hideLoading()
            }
        })
    }

    fun getRightIcon(): ImageView? {
        return rightIcon
    }

    fun getAttachedContext(): Context {
        return mContext
    }

    fun getLoadingDialog(): DialogLoading {
        return loadingDialog
    }

    fun getViewModel(): VM {
        return viewModel
    }

    fun <T> setList(
        adapter: BaseQuickAdapter<T, *>?,
        list: List<T>?,
        desc: String = "暂无数据",
        @DrawableRes iconRes: Int = R.drawable.icon_empty_default
    ) {
        if (adapter == null) return
        // Unlike the activity version, this accepts a null list and treats it like an empty one.
        if (list == null || list.isEmpty()) {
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
        // Inflated without a parent, so the root layout params in empty_list are not applied. The
        // data is cleared before setEmptyView so that the placeholder shows.
        val emptyView = LayoutInflater.from(mContext ?: BaseApplication.getAppContext()).inflate(R.layout.empty_list, null)
        if (emptyView != null) {
            emptyView.findViewById<TextView>(R.id.tv_empty).text = desc
            emptyView.findViewById<ImageView>(R.id.iv_empty).setImageResource(iconRes)
            adapter.data.clear()
            adapter.setEmptyView(emptyView)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     *  设置标题
     */
    open fun setTitleText(string: String) {
        titleView?.text = string
    }

    /**
     * 显示loading
     */
    fun showLoading() {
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

    fun <T> observeSuccess(liveData: LiveData<T>, block: (T) -> Unit) {
        // Registered against the fragment itself rather than its view lifecycle. showError runs on
        // every emission, and block runs only for a successful Result.
        liveData.observe(this, Observer { value ->
            getViewModel().showError()
            if (value is Result<*> && value.isSuccess) {
                block(value)
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The container is not passed as the parent, so the root view's layout params from the XML
        // are not applied.
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onDestroyView() {
        if (javaClass.isAnnotationPresent(EventBusObservable::class.java)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (javaClass.isAnnotationPresent(EventBusObservable::class.java)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are handled before any view setup, and loadData runs before the load-state
        // observer is attached. LiveData then delivers only the latest state.
        handleArguments(arguments)
        initTitleViews(view)
        initViews(view)
        initListeners()
        loadData()
        observeLoadingState()
        if (javaClass.isAnnotationPresent(EventBusObservable::class.java)) {
            EventBus.getDefault().register(this)
        }
    }
}
