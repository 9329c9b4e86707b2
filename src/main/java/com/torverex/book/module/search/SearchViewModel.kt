/*
 * Saves a search keyword into its type's history, stored as a JSON list in shared preferences. The
 * list is newest first, without duplicates, and holds at most 20 entries. The keyword is then
 * posted so the screen can start the search.
 */
package com.torverex.book.module.search

import androidx.lifecycle.MutableLiveData

import com.torverex.base.base.BaseViewModel
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.SpUtils

class SearchViewModel : BaseViewModel() {

    val searchHistoryLiveData = MutableLiveData<String>()

    fun saveHistory(keyword: String, type: Int) {
        val key = when (type) {
            2 -> "mall_history"
            3 -> "course_history"
            else -> "book_history"
        }
        val historyStr = SpUtils.getString(key)
        val history = GsonUtils.fromJsonList<String>(historyStr, String::class.java)?.toMutableList() ?: mutableListOf()
        // A repeated keyword is removed first, so it moves to the front instead of appearing
        // twice.
        if (keyword in history) {
            history.remove(keyword)
        }
        history.add(0, keyword)
        // Each call adds only one entry, so dropping the last one is enough. For example, 20 saved
        // plus 1 new gives 21, and the oldest is removed.
        if (history.size > 20) {
            history.removeAt(history.size - 1)
        }
        val newHistoryStr = GsonUtils.toJson(history)
        SpUtils.putString(key, newHistoryStr) // 保存到sp
        searchHistoryLiveData.postValue(keyword) // 执行搜索
    }
}
