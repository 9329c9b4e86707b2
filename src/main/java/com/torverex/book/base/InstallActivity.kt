/*
 * Installs an APK file passed in the intent and has no layout of its own. handleIntent stores the
 * file and the forcedUpdate flag and starts installApk at once. On Android O and later, if the app
 * may not install packages, the unknown-sources settings screen opens with request code 100, and
 * onActivityResult then retries or gives up. When the user declines and the update is forced, all
 * activities are closed and the process exits. launch packs both extras.
 */
package com.torverex.book.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.SimpleViewModel
import com.torverex.base.utils.ActivityManager
import com.torverex.base.utils.ktxRunOnUiDelay
import com.torverex.base.utils.showStringToast
import java.io.File
import kotlin.system.exitProcess

class InstallActivity : BaseActivity<SimpleViewModel>() {

    private var apkFile: File? = null
    private var forcedUpdate = false

    override fun getLayoutId(): Int {
        // Together with the empty setContentView override, this means no layout is inflated; the
        // screen only passes intents on.
        return -1
    }

    override fun setContentView(layoutResId: Int) {

    }

    override fun handleIntent(intent: Intent) {
        // The non-null cast throws if the "file" extra is absent, so the extra must be present, as
        // launch provides it.
        apkFile = intent.getSerializableExtra("file") as File
        forcedUpdate = intent.getBooleanExtra("forcedUpdate", false)
        installApk()
    }

    override fun initView() {

    }

    override fun initObserve() {

    }

    override fun loadData() {

    }

    private fun createInstallIntent(file: File?): Intent {   // 创建安装意图
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )  // 不是>=24就用这行代码
        } else {
            intent.setDataAndType(
                getInstallUri(file),
                "application/vnd.android.package-archive"
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return intent
    }

    private fun getInstallUri(file: File?): Uri {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string has to match a FileProvider registered for the app, and file
            // must not be null at this point.
            uri = FileProvider.getUriForFile(this, "com.torverex.book.fileProvider", file!!)
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    /**
     * 安装应用,其中做了Android O 以上的安装未知应用适配
     */
    private fun installApk() {
        if (apkFile == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without the permission the install waits: settings open, and onActivityResult
            // resumes with request code 100.
            if (!packageManager.canRequestPackageInstalls()) {
                val packageURI = Uri.parse("package:$packageName")
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    packageURI
                )
                startActivityForResult(intent, 100)
                showStringToast("请打开‘安装未知来源应用’的权限")
                return
            }
        }
        startActivity(createInstallIntent(apkFile))
        // The screen closes once the installer intent is sent, since it has nothing else to show.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            // The settings screen reports no result of its own, so the permission is asked again.
            if (packageManager.canRequestPackageInstalls()) { // 点“打开未知开关”后，触发该代码
                // The file is checked again after the return from settings; if it is gone, the
                // screen simply closes.
                if (apkFile != null && apkFile!!.exists()) {
                    installApk()
                } else {
                    finish()
                }
            } else {  // 点“不打开未知开关”后，触发该代码
                if (forcedUpdate) {
                    // After 300 ms every activity is finished and the process exits, so a forced
                    // update cannot be skipped; the finish below runs first.
                    this@InstallActivity.ktxRunOnUiDelay(300) {
                        ActivityManager.finishAll()
                        exitProcess(0)  // 强制退出当前程序
                    }
                }
                finish()
            }
        }
    }

    companion object Launcher {
        fun launch(context: Context, file: File, forcedUpdate: Boolean) {
            val intent = Intent(context, InstallActivity::class.java)
            intent.putExtra("file", file)
            intent.putExtra("forcedUpdate", forcedUpdate)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }
}
