/*
 * Holds version-check data parsed by Gson from snake_case JSON keys and derives two flags from it:
 * isForced compares forcedCode with the fixed value 410, and isPadding inspects the
 * underscore-separated padding string.
 */
package com.torverex.book.bean

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

/**
 * 版本
 */
data class VersionBean(
    @SerializedName("version_name")
    val versionName:String,
    @SerializedName("version_code")
    val versionCode:Int,
    @SerializedName("forced_code")
    val forcedCode:Int,
    val content:String,
    @SerializedName("download_url")
    val downloadUrl:String,
    @SerializedName("oss_download_url")
    val ossDownloadUrl:String,
    var padding:String?

){
    /**
     * True only when forcedCode is strictly greater than 410, so 411 gives true and 410 gives
     * false.
     */
    val isForced: Boolean get() {
        return 410 < forcedCode
    }
    val isPadding: Boolean get() {
        if (TextUtils.isEmpty(padding)){
            return false
        }
        // Splitting "410_huawei" gives ["410", "huawei"], which makes the check below true;
        // "huawei" must match a whole segment, not just part of one.
        val list: List<String> = padding!!.split("_")
        if (list.isEmpty()) {
            return false
        }
        return "410" == list[0] && list.contains("huawei")
    }

}
