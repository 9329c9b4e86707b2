/*
 * Holds the chosen book id and exposes the audio-group result for it. Each new id that setBookId
 * sets makes switchMap replace the repository source, so observers of audioGroups always follow
 * the latest id.
 */
package com.torverex.book.module.book.audio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torverex.base.base.BaseListViewModel
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.AudioGroupBean
import com.torverex.book.model.repository.BookRepository

class AudioListViewModel : BaseListViewModel() {

    private val bookIdLiveData = MutableLiveData<Long>()
    private val bookAudioGroups: LiveData<Result<ResultListBean<AudioGroupBean>>> =
        Transformations.switchMap(bookIdLiveData) {
            BookRepository.bookAudioGroup(it)
        }

    val audioGroups get() = bookAudioGroups

    fun setBookId(bookId: Long) {
        // This uses the LiveData value setter, so it must be called on the main thread.
        bookIdLiveData.value = bookId
    }

}
