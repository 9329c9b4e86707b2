/*
 * Turns each resource id set by loadAudioList into a BookRepository playlist request, and
 * switchMap drops the previous request's LiveData when a new id arrives.
 */
package com.torverex.book.module.book.audio.play

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.AudioBean
import com.torverex.book.model.repository.BookRepository

import kotlin.Result

class AudioPlayViewModel : BaseListViewModel() {

    val resourceIdLiveData = MutableLiveData<Long>()

    val audioListResult: LiveData<Result<ResultListBean<AudioBean>>> = Transformations.switchMap(resourceIdLiveData) {
        BookRepository.bookAudioPlayList(it)
    }

    fun loadAudioList(resourceId: Long) {
        // Paging restarts before the new id triggers a fetch, and assigning value must happen on
        // the main thread.
        resetPage()
        resourceIdLiveData.value = resourceId
    }

}
