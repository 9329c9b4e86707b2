/*
 * Bottom-anchored, full-width dialog that owns a ViewModel and shows a loading dialog driven by
 * that ViewModel's load state. The ViewModel type is read by reflection from the subclass's
 * generic argument on first access. initView builds the loading dialog, runs initViews and
 * initData, then subscribes to load state; observeResult ends loading on each result.
 */
package com.torverex.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.torverex.base.base.BaseViewModel
import com.torverex.base.bean.LoadingState
import java.lang.reflect.ParameterizedType

/**
 * 通过反射取得泛型参数中的 ViewModel 类型并创建 ViewModel
 * @param VM VM参数是一个泛型类型，表示BaseViewModelDialog中使用的ViewModel类型
 */
abstract class BaseViewModelDialog<VM : BaseViewModel> : BaseDialog{
    /**
     * Stays null when there is no dialog context, which makes showLoading and hideLoading do
     * nothing.
     */
    private var loadingDialog: DialogLoading? = null
    constructor() : super() //无参构造
    constructor(context: Context) : super(context)

    /**
     * 懒加载ViewModel
     */
    val viewModel: VM by lazy {
        // Works only when the concrete class directly extends BaseViewModelDialog with a concrete
        // ViewModel class; otherwise a cast throws on first access.
        val vmType = (javaClass.genericSuperclass as ParameterizedType)
            .actualTypeArguments[0]
        // Scoped to this dialog, so the ViewModel lives as long as the dialog's ViewModel store.
        ViewModelProvider(this).get(vmType as Class<VM>)
    }

    override fun initView(view: View) {
        if (dialogContext != null) {
            loadingDialog = DialogLoading.LoadingBuilder(dialogContext!!).create()
        }
        initViews()
        initData()
        // Subscribing after initData still catches a LoadingStart posted there, because LiveData
        // replays its latest value to a new observer.
        observeLoadingState()
    }

    abstract fun initViews()
    abstract fun initData()
    /**
     * 观察 LiveData<Result<T>> 的变化，
     * 如果 Result 对象的状态是成功的，就会调用 block 回调函数并传入 Result 对象中的数据。
     */
    fun <T> observeResult(liveData: LiveData<Result<T>>, block: (T?) -> Unit) {
        // finishLoading runs for every result, so a failure ends loading but never reaches block.
        liveData.observe(viewLifecycleOwner) { result ->
            fun handleResult() {
                // 结束加载
                viewModel.finishLoading()
                // 处理请求结果
                if (result?.isSuccess == true) {
                    block(result.getOrNull())
                }
            }
            handleResult()
        }
    }

    fun observeLoadingState() {
      viewModel.getLoadStatusLiveData().observe(viewLifecycleOwner) { value ->
          when(value){
              is LoadingState.LoadingStart-> showLoading()
              is LoadingState.LoadingFinish -> hideLoading()
          }

      }
    }
    /*********------对外公开的方法-------***************/

    /**
     * 显示加载框
     */
    fun showLoading() {
        loadingDialog?.let {
            // 如果没在显示的话就显示
            if (!it.isShowing()) {
                it.show()
            }
        }
    }


    /**
     * 隐藏加载框
     */
    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    /***
     * ------------------------------------------------------------------------------------------------
     *                                 提供修改BaseDialog基础配置
     * ------------------------------------------------------------------------------------------------
     */
    override fun onStart() {
        super.onStart()
        // Dims the background by half and sizes the window full width with wrap-content height,
        // replacing whatever super.onStart set.
        val windowParams = getDialogWindow()?.attributes
        windowParams?.dimAmount = 0.5f
        getDialogWindow()?.attributes = windowParams
        getDialogWindow()?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }



}
