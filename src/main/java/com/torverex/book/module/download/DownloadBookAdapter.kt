/*
 * Binds download task rows: type 1 inflates the book row layout, and any other value inflates the
 * course row. Every bind sets the progress text, the seek bar and the play/pause icon. The title
 * and cover come from the item's JSON content and are set only on full binds. A bind whose first
 * payload is "update", as sent by DownloadActivity.updateItem, skips them.
 */
package com.torverex.book.module.download

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.GsonUtils
import com.torverex.base.utils.LogUtils
import com.torverex.book.R
import com.torverex.book.bean.BookDownloadBean
import com.torverex.book.bean.CourseDownloadBean
import com.torverex.book.download.DownloadInfoBean
import com.torverex.book.utils.GlideUtils
import com.torverex.book.widget.NoTouchSeekBar

class DownloadBookAdapter(type :Int) : BaseQuickAdapter<DownloadInfoBean, BaseViewHolder>(if (type == 1) R.layout.item_download_book_list else R.layout.item_download_course_list,null){

    init {
        // Registers fl_play so DownloadActivity's item-child click listener receives taps on it.
        addChildClickViewIds(R.id.fl_play)
    }

    /**
     * A full bind passes an empty payload list, so the title and cover branch below always runs.
     */
    override fun convert(holder: BaseViewHolder, item: DownloadInfoBean) {
        convert(holder,item, arrayListOf())
    }

    override fun convert(holder: BaseViewHolder, item: DownloadInfoBean, payloads: List<Any>) {
        // A fileSize of zero or less shows 0% whatever progress holds. For example, progress 40
        // with fileSize 0 displays "0%" and an empty bar.
        if (item.fileSize > 0){
            holder.setText(R.id.tv_progress,"${item.progress}%")
            holder.getView<NoTouchSeekBar>(R.id.sb_progress).apply {
                progress = item.progress
            }
        } else {
            holder.setText(R.id.tv_progress,"0%")
            holder.getView<NoTouchSeekBar>(R.id.sb_progress).apply {
                progress = 0
            }
        }

        // 状态为 2 或 -1 时显示播放图标，否则显示暂停图标
        if (item.downloadState == 2 || item.downloadState == -1) {
            holder.getView<ImageView>(R.id.iv_play).setImageResource(R.drawable.download_play)
        } else {
            holder.getView<ImageView>(R.id.iv_play).setImageResource(R.drawable.download_pause)
        }

        // Progress events reuse the text and image already drawn, so the cover is not reloaded on
        // every update.
        if (payloads.isEmpty() || payloads[0] != "update"){
            val json = item.content
            // With empty content the title and image are not set, and the holder keeps whatever it
            // showed before.
            if (json.isNotEmpty()){
                try {
                    // The item's own type picks the JSON model here, separately from the type
                    // given to the constructor.
                    if (item.type == 1){
                        val fromJson = GsonUtils.fromJson(json, BookDownloadBean::class.java)
                        holder.setText(R.id.tv_title,fromJson.audioBean.title)
                            .also {
                                GlideUtils.loadRoundedImage(
                                    context,
                                    holder.getView<ImageView>(R.id.iv_img),
                                    fromJson.bookBean.coverUrl,
                                    R.drawable.test_book
                                )
                            }
                    } else {
                        val fromJson = GsonUtils.fromJson(json, CourseDownloadBean::class.java)
                        holder.setText(R.id.tv_title,fromJson.lessonBean.title)
                            .also {
                                GlideUtils.loadRoundedImage(
                                    context,
                                    holder.getView<ImageView>(R.id.iv_img),
                                    fromJson.courseBean.thumbnail,
                                    R.drawable.test_course
                                )
                            }
                    }
                } catch (e : Exception) {
                    // Any exception while parsing or reading the nested beans is only logged. The
                    // row still shows its progress and icon.
                    LogUtils.logDebug(e.message ?: "")
                }
            }
        }


    }
}
