/*
 * Binds each AudioBean to an audio_item row with its title, a 1-based position, a status icon
 * picked by item.status with an optional progress ring, and a highlight on the row whose id equals
 * playingId. setPlayingId changes that id and rebinds every row. convert checks
 * AudioPlayService.instance to choose an animated or a still playing icon.
 */
package com.torverex.book.module.book.audio.play

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dinuscxj.progressbar.CircleProgressBar
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.torverex.book.bean.AudioBean
import com.torverex.book.bean.event.AudioPlayState
import com.torverex.book.service.AudioPlayService

import com.bumptech.glide.Glide

class AudioAdapter(val hideStatus: Boolean) : BaseQuickAdapter<AudioBean, BaseViewHolder>(R.layout.audio_item) {
    /**
     * Starting at 0 means no row is highlighted until setPlayingId is called, unless an item has
     * id 0.
     */
    private var playingId = 0L

    init {
        // Lets the adapter's child-click listener receive taps on the status area, which
        // hideStatus hides on every row.
        addChildClickViewIds(R.id.fl_status)
    }

    override fun convert(holder: BaseViewHolder, item: AudioBean) {
        holder.setText(R.id.tv_name, item.title)
            .setGone(R.id.fl_status, hideStatus)
            .setText(R.id.tv_position, (holder.layoutPosition + 1).toString())
        val circleProgressBar = holder.getView<CircleProgressBar>(R.id.cpb_progress)
        // With the maximum at 100, item.progress is drawn as a share of 100, so 40 fills 40
        // percent of the ring.
        circleProgressBar.setMax(100)
        // Statuses -1 and 2 show the play drawable with the ring, 1 and 3 the pause drawable with
        // the ring, and 0 and 4 an icon without it. Any other value sets neither, so a recycled
        // row keeps its previous icon and ring visibility.
        when (item.status) {
            -1 -> {
                holder.setImageResource(R.id.iv_status, R.drawable.audio_download_play)
                    .setVisible(R.id.cpb_progress, true)
                circleProgressBar.setProgress(item.progress)
            }
            0 -> {
                holder.setImageResource(R.id.iv_status, R.drawable.icon_item_download)
                    .setVisible(R.id.cpb_progress, false)
            }
            1 -> {
                holder.setImageResource(R.id.iv_status, R.drawable.audio_download_pause)
                    .setVisible(R.id.cpb_progress, true)
                circleProgressBar.setProgress(item.progress)
            }
            2 -> {
                holder.setImageResource(R.id.iv_status, R.drawable.audio_download_play)
                    .setVisible(R.id.cpb_progress, true)
                circleProgressBar.setProgress(item.progress)
            }
            3 -> {
                holder.setImageResource(R.id.iv_status, R.drawable.audio_download_pause)
                    .setVisible(R.id.cpb_progress, true)
                circleProgressBar.setProgress(item.progress)
            }
            4 -> {
                holder.setImageResource(R.id.iv_status, R.drawable.icon_delete)
                    .setVisible(R.id.cpb_progress, false)
            }
        }
        if (playingId == item.id) {
            holder.setTextColor(R.id.tv_name, ResourcesUtils.getColorById(R.color.C_FF6C03))
            val playService = AudioPlayService.instance
            // The GIF animates only while the service exists and is playing; otherwise the same
            // drawable loads as a still bitmap.
            if (playService != null && playService.playbackState == AudioPlayState.PLAY) {
                Glide.with(context).asGif().load(R.drawable.music_playing_icon).into(holder.getView<ImageView>(R.id.iv_playing))
            } else {
                Glide.with(context).asBitmap().load(R.drawable.music_playing_icon).into(holder.getView<ImageView>(R.id.iv_playing))
            }
            holder.setGone(R.id.iv_playing, false)
                .setGone(R.id.tv_position, true)
        } else {
            holder.setTextColor(R.id.tv_name, ResourcesUtils.getColorById(R.color.black))
            holder.setGone(R.id.iv_playing, true)
                .setGone(R.id.tv_position, false)
        }
    }

    fun setPlayingId(playingId: Long) {
        // Skipping an unchanged id avoids a full rebind, and notifyDataSetChanged redraws both the
        // old and the new playing rows.
        if (this.playingId == playingId) return
        this.playingId = playingId
        notifyDataSetChanged()
    }
}
