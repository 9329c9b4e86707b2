/*
 * Reads system values by reflection, so a missing class or method, or any exception thrown, yields
 * false or an empty string instead of an exception. The brand check ignores case.
 */
package com.torverex.base.utils

/**
 * 鸿蒙系统判断
 */
object HWUtils {

    fun isHarmony(): Boolean = try {
        val buildEx = Class.forName("com.huawei.system.BuildEx")
        "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx)?.toString(), true)
    } catch (e: Exception) {
        false
    }

    fun getHarmonyVersion(): String = try {
        val properties = Class.forName("android.os.SystemProperties")
        properties.getMethod("get", String::class.java)
            .invoke(properties, "hw_sc.build.platform.version")?.toString() ?: ""
    } catch (e: Exception) {
        ""
    }
}
