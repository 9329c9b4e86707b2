/*
 * Handles the outcome of the scan button's CAMERA request. A denial shows a toast, and
 * ScanActivity opens only when every requested permission is granted.
 */
package com.torverex.book.module.home

import com.torverex.base.utils.showStringToast
import com.torverex.book.module.search.ScanActivity
import com.hjq.permissions.OnPermissionCallback

class ScanPermissionCallback(private val fragment: HomeFragment) : OnPermissionCallback {
    override fun onDenied(permissions: List<String>, never: Boolean) {
        showStringToast("请开启相机和存储权限")
    }

    override fun onGranted(permissions: List<String>, all: Boolean) {
        if (all) {
            ScanActivity.start(fragment.mContext)
        }
    }
}
