/*
 * Key-value storage on a single private SharedPreferences file, reopened through the application
 * context on every call. Writes go through the KTX edit block, which applies the changes
 * asynchronously by default.
 */
package com.torverex.base.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.base.core.application.BaseApplication

object SpUtils {

    fun getPreferences(): SharedPreferences = BaseApplication.context.getSharedPreferences("", Context.MODE_PRIVATE)

    /**
     * A missing key returns the empty default.
     */
    fun getString(key: String) :String = getPreferences().getString(key,"").toString()


    fun putString(key: String, value: String?) {
        // Passing null as the value removes the key.
        getPreferences().edit { putString(key, value) }
    }

    /**
     * A missing key reads as false.
     */
    fun getBoolean(key: String) = getPreferences().getBoolean(key, false)


    fun putBoolean(key: String, value: Boolean) {
        getPreferences().edit { putBoolean(key, value) }

    }

    fun remove(key: String) {
        getPreferences().edit {
            remove(key)
        }
    }

}
