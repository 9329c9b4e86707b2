/*
 * Wraps one shared Gson instance for single objects, lists and serialization; fromJson lets Gson's
 * parse errors propagate while fromJsonList catches them.
 */
package com.torverex.base.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonParser

object GsonUtils {
    val gson: Gson = Gson()

    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return gson.fromJson(json, clazz)
    }

    fun <T> fromJsonList(json: String, clazz: Class<T>): List<T>? {
        var listT: MutableList<T>? = ArrayList()
        if (TextUtils.isEmpty(json)) {
            return null
        }
        try {
            // Each array element is converted with clazz, giving real T objects; empty input,
            // non-array JSON or any failure returns null.
            val jsonArray = JsonParser().parse(json).asJsonArray
            for (element in jsonArray) {
                listT?.add(gson.fromJson(element, clazz))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listT = null
        }
        return listT
    }

    fun toJson(any: Any): String = gson.toJson(any)

}
