/*
 * Shows an update prompt for a VersionBean, then downloads the apk and passes it to
 * InstallActivity. The Builder copies the bean and auto-download flag into the dialog before it is
 * shown. initView fills in the texts and wires the update button to startDownload, or starts the
 * download at once with the prompt hidden. startDownload opens a ProgressDialog, picks the URL,
 * prepares the target file and enqueues a call whose DownloadCallback writes the body through
 * downloadListener. The listener switches to the UI thread and then either launches the installer
 * or replaces the progress dialog with a retry prompt.
 */
package com.torverex.book.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.annotation.LayoutRes
import app.dialog.DialogConfig
import app.api.BookApi2
import app.server.ApiServiceCreator
import app.server.ApiUrls
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.ActivityManager
import com.torverex.base.utils.DownloadListener
import com.torverex.base.utils.EncryptUtils
import com.torverex.base.utils.FileUtils
import com.torverex.base.utils.ktxRunOnUi
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.base.InstallActivity
import com.torverex.book.bean.VersionBean
import kotlinx.android.synthetic.main.dialog_update.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import kotlin.system.exitProcess

/**
@Description 版本更新弹窗
 */
class UpdateVersionDialog : DefaultDialog {

    /**
     * Supplies the texts, both download URLs and the forced flag; it must be set before initView
     * runs, since a null bean leaves the texts and buttons unset.
     */
    private var versionBean: VersionBean? = null

    /**
     * Refers to the progress dialog of the current download and is set back to null once a failure
     * prompt takes over.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * When true, initView skips the prompt and begins downloading straight away.
     */
    private var autoDownload: Boolean = false

    /**
     * The callback holds a reference to the dialog, so results are reported through that dialog's
     * listener.
     */
    companion object {

        /**
         * Writes the response into the apk file if it could be created, otherwise reports an error.
         */
        private class DownloadCallback(private val fileReady: Boolean, private val filePath: String, private val dialog: UpdateVersionDialog) : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // The message may be null, and onError accepts that.
                dialog.downloadListener.onError(t.message)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Data is written only when the target file could be created and the response has
                // a body; otherwise the body is closed so the connection is released.
                if (fileReady && response.body() != null) {
                    FileUtils.downloadFile(File(filePath), response, dialog.downloadListener)
                } else {
                    response.body()?.close()
                    dialog.downloadListener.onError("")
                }
            }
        }
    }

    constructor() : super()

    constructor(context: Context, config: DialogConfig) : super(context, config)

    override fun initView(view: View) {
        super.initView(view)
        versionBean?.let { bean ->
            tv_version.text = "${bean.versionName} 版本更新"
            tv_message.text = bean.content
            // Tapping update starts a new download and opens a new progress dialog each time.
            tv_update.setOnDoubleClickListener {
                startDownload()
            }
            tv_cancel.setOnDoubleClickListener {
                dismiss()
            }
            // A forced update hides cancel, so the user can only update.
            tv_cancel.visibility = if (bean.isForced) View.GONE else View.VISIBLE
        }
        if (autoDownload) {
            ll_dialog_layout.visibility = View.GONE
            startDownload()
        }
    }

    private fun startDownload() {
        showProgressDialog()
        // The file name comes from this relative path rather than the chosen URL, so either mirror
        // writes to the same file.
        val downloadUrl = versionBean!!.downloadUrl
        val ossDownloadUrl = versionBean!!.ossDownloadUrl
        // Example: an empty ossDownloadUrl with downloadUrl "/a.apk" gives hostUrl followed by
        // "/a.apk"; a non-empty one is used as is.
        val url: String = if (TextUtils.isEmpty(ossDownloadUrl)) {
            "${ApiUrls.hostUrl}$downloadUrl"
        } else {
            ossDownloadUrl
        }
        val call = ApiServiceCreator.createService(BookApi2::class.java).downloadFile(url)
        val filePath = FileUtils.getDownloadDirPath() + "/" + EncryptUtils.md5(downloadUrl) + ".apk"
        // The result is passed to the callback instead of stopping here, so a failed file creation
        // is only reported once the request completes.
        val fileReady = FileUtils.createFileIfNotExists(File(filePath))
        call.enqueue(DownloadCallback(fileReady, filePath, this))
    }

    /**
     * Callbacks may arrive on a background thread, so each handler posts its UI work with
     * ktxRunOnUi.
     */
    private val downloadListener: DownloadListener = object : DownloadListener {
        override fun onError(errorMsg: String?) = ktxRunOnUi {
            showDownloadFailedDialog()
            progressDialog?.dismiss()
        }

        override fun onProgress(progress: Int) {
            ktxRunOnUi {
                progressDialog?.updateProgress(progress)
            }
        }

        override fun onSuccess(filePath: String) = ktxRunOnUi {
            context?.let {
                // The forced flag falls back to false when no bean is set.
                InstallActivity.Launcher.launch(it, File(filePath), versionBean?.isForced
                    ?: false)
            }
            progressDialog?.dismiss()
            // Both dialogs close only after the installer is launched; with no context, the
            // dialogs still close but nothing is installed.
            dismiss()
        }
    }

    fun setAutoDownload(autoDownload: Boolean) {
        this.autoDownload = autoDownload
    }

    fun setVersionBean(versionBean: VersionBean?) {
        this.versionBean = versionBean
    }

    fun showProgressDialog() {
        context?.let {
            // Each call builds a fresh dialog and overwrites the previous reference.
            progressDialog = ProgressDialog.ProgressBuilder(it).create()
            progressDialog?.show()
        }
    }

    fun showDownloadFailedDialog() {
        progressDialog?.dismiss()
        progressDialog = null
        context?.let {
            val builder = DefaultDialog.DefaultDialogBuilder(it, R.layout.dialog_default)
            builder.setTitle("下载失败，点击确定可重新下载")
            builder.setDimEnabled(false)
            builder.setCanceledOnTouchOutside(false)
            builder.useDefaults()
            // The listener registered as the cancel handler retries the download and closes the
            // prompt.
            builder.setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    startDownload()
                    dialog.dismiss()
                }
            }).setOnDismissListener(object : BaseDialogFragment.OnDialogClickListener {
                override fun onClick(dialog: BaseDialogFragment) {
                    // Dismissing the prompt during a forced update finishes all activities and
                    // ends the process; otherwise both this prompt and the update dialog close.
                    if (versionBean?.isForced == true) {
                        ActivityManager.finishAll()
                        exitProcess(0)
                    }
                    dialog.dismiss()
                    this@UpdateVersionDialog.dismiss()
                }

            })
            builder.create().show()
        }
    }

    class Builder(context: Context, @LayoutRes layoutId: Int = R.layout.dialog_update) : BaseDialogFragment.Builder<Builder, UpdateVersionDialog>(context, layoutId) {

        private var versionBean: VersionBean? = null
        private var autoDownload: Boolean = false

        /**
         * Copies the builder's values into the new dialog through its setters, so they are in
         * place before initView runs.
         */
        override fun create(): UpdateVersionDialog {
            val dialog = UpdateVersionDialog(context, config)
            dialog.setVersionBean(versionBean)
            dialog.setAutoDownload(autoDownload)
            return dialog
        }

        init {
            setMaxWidth(30)
            setHeight(30)
            setDimEnabled(false)
            setCanceledOnTouchOutside(false)
        }

        fun setVersionBean(versionBean: VersionBean): Builder {
            this.versionBean = versionBean
            return this
        }
    }

}
