/*
 * Renders a list of audio items and marks the one whose id equals the stored playing id.
 * setPlayingId stores that id and rebinds every row. convert shows the matching row in blue with a
 * playing icon, which is an animated GIF only while the shared play service reports PLAY. Taps on
 * the status view come back as child clicks.
 */
package com.torverex.book.module.course.player.audio

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.event.AudioPlayState
import com.torverex.book.service.AudioPlayService
import com.bumptech.glide.Glide

class AudioCourseAdapter : BaseQuickAdapter<AudioBean, BaseViewHolder>(R.layout.audio_item) {
    /**
     * 0 means no row is marked unless an item's own id is 0.
     */
    private var playingId = 0L

    init {
        addChildClickViewIds(R.id.fl_status)
    }

    fun setPlayingId(id: Long) {
        // An unchanged id returns early, which avoids a full rebind of every row.
        if (playingId == id) {
            return
        }
        playingId = id
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: AudioBean) {
        holder.setText(R.id.tv_name, item.title)
            .setGone(R.id.fl_status, true)

        if (playingId == item.id) {
            holder.setTextColor(R.id.tv_name, ResourcesUtils.getColorById(R.color.text_blue))
            val playService = AudioPlayService.instance
            // A null service or any state other than PLAY loads the icon as a still bitmap.
            if (playService == null || playService.playbackState != AudioPlayState.PLAY) {
                Glide.with(context).asBitmap().load(R.drawable.music_playing_icon).into(holder.getView<ImageView>(R.id.iv_playing))
            } else {
                Glide.with(context).asGif().load(R.drawable.music_playing_icon)
                    .into(holder.getView<ImageView>(R.id.iv_playing))
            }
            holder.setGone(R.id.iv_playing, false)
        } else {
            holder.setTextColor(R.id.tv_name, ResourcesUtils.getColorById(R.color.black))
            // A recycled row may still show the icon from its last bind, so it is hidden here.
            holder.setGone(R.id.iv_playing, true)
        }
    }

}
