/*
 * Hooks into XXPermissions' request flow to tell the user why each permission is asked for.
 * launchPermissionRequest either goes straight to the library's default request, or first shows a
 * confirm dialog when all-files access is requested and not yet granted. Before the request goes
 * on, it shows a tips dialog and keeps it in tipsDialog. The granted and denied callbacks dismiss
 * that dialog, so they can only close it after launchPermissionRequest has shown one.
 */
package com.torverex.book.base

import android.app.Activity
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.book.R
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.torverex.book.dialog.PermissionTipsDialog

class PermissionInterceptor : IPermissionInterceptor {
    /**
     * Holds the last dialog opened by showTipsDialog so that deniedPermissionRequest and grantedPermissionRequest can close it; null until one
     * has been shown.
     */
    var tipsDialog: PermissionTipsDialog? = null

    /**
     * Closes any open tips dialog, then hands the denial to the library's default handling.
     */
    override fun deniedPermissionRequest(
        activity: Activity?,
        allPermissions: List<String>?,
        requestList: List<String>?,
        skipRequest: Boolean,
        callback: OnPermissionCallback?
    ) {
        tipsDialog?.dismiss()
        super.deniedPermissionRequest(activity, allPermissions, requestList, skipRequest, callback)
    }

    override fun launchPermissionRequest(
        activity: Activity?,
        list: List<String>?,
        callback: OnPermissionCallback?
    ) {
        // With no activity there is nothing to build a dialog on, so the request goes on without
        // tips.
        if (activity == null) {
            proceedRequest(activity, list, callback)
            return
        }
        // All-files access is explained in a confirm dialog before the request goes on
        if (list?.contains("android.permission.MANAGE_EXTERNAL_STORAGE") == true
            && !XXPermissions.isGranted(activity, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // getTips cannot return null here, because MANAGE_EXTERNAL_STORAGE is in the list and
            // always adds a tip, so the `!!` holds.
            DefaultDialog.DefaultDialogBuilder(activity, R.layout.dialog_default)
                .useDefaults()
                .setDescription("提示")
                .setTitle(getTips(list)!!)
                .setCanceledOnTouchOutside(true)
                .setDimEnabled(true)
                .setOnCancelListener(object : BaseDialogFragment.OnDialogClickListener {
                    // The request continues only from this cancel listener: the tips dialog is
                    // shown first, then the library's default launch runs.
                    override fun onClick(dialog: BaseDialogFragment) {
                        dialog.dismiss()
                        showTipsDialog(activity, list)
                        proceedRequest(activity, list, callback)
                    }
                })
                .create()
                .show()
        } else {
            // The tips are shown, if any permission matches, just before the library launches the
            // request.
            showTipsDialog(activity, list)
            proceedRequest(activity, list, callback)
        }
    }

    /**
     * Wraps the super call so that the anonymous listener above can reach the library's default
     * launch.
     */
    private fun proceedRequest(activity: Activity?, list: List<String>?, callback: OnPermissionCallback?) {
        super.launchPermissionRequest(activity, list, callback)
    }

    override fun grantedPermissionRequest(
        activity: Activity?,
        allPermissions: List<String>?,
        requestList: List<String>?,
        skipRequest: Boolean,
        callback: OnPermissionCallback?
    ) {
        // Closes the tips dialog, as deniedPermissionRequest does, before handing on.
        tipsDialog?.dismiss()
        super.grantedPermissionRequest(activity, allPermissions, requestList, skipRequest, callback)
    }

    /**
     * Adds one line per recognised permission, in list order, and ignores unknown permissions.
     * Both storage permissions add the same text, so a list holding both repeats it. A null, empty
     * or unmatched list gives null.
     */
    private fun getTips(list: List<String>?): String? {
        val tips = arrayListOf<String>()
        list?.forEach {
            when (it) {
                "android.permission.ACCESS_COARSE_LOCATION" -> {
                    tips.add("新英汉app向您申请定位权限，用于定位，地图显示，距离测算等功能。")
                }
                "android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" -> {
                    tips.add("新英汉app将向您申请文件读取、存储权限，用于下载课件、读取相册等功能正常使用。")
                }
                "android.permission.CAMERA" -> {
                    tips.add("新英汉app将向您申请照相机权限，用于拍照上传、录制视频、扫一扫等功能正常使用。")
                }
                "android.permission.RECORD_AUDIO" -> {
                    tips.add("新英汉app向您申请录音权限，用于录制音频，上传音频进行语音评测等功能正常使用。")
                }
                "android.permission.WRITE_CALENDAR" -> {
                    tips.add("新英汉app向您申请日历权限，用于添加提醒功能。")
                }
            }
        }
        return if (tips.isEmpty()) null else tips.joinToString(separator = "\n") { it }
    }

    /**
     * A new dialog replaces tipsDialog each time. When no tip matches, nothing is shown and any
     * earlier reference is kept.
     */
    private fun showTipsDialog(activity: Activity, list: List<String>?) {
        getTips(list)?.let {
            tipsDialog = PermissionTipsDialog.PermissionTipsBuilder(activity)
                .setTips(it)
                .create()
            tipsDialog?.show()
        }
    }
}
