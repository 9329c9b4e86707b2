/*
 * Binds the audio groups of a book into a list, and starts playback when a playable entry is
 * double-tapped. A group without children is itself playable, while a group with children shows a
 * nested list whose entries are playable instead. Before it hands the entry and the book to
 * AudioPlayActivity.launch, the code writes a numeric position that encodes the group index and,
 * for a child, the child index.
 */
package com.torverex.book.module.book.audio

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.bean.AudioGroupBean
import com.torverex.book.bean.BookBean
import com.torverex.book.module.book.audio.play.AudioPlayActivity

class AudioGroupAdapter(val mContext: Context, val book: BookBean?) : BaseQuickAdapter<AudioGroupBean, BaseViewHolder>(R.layout.audio_group_item) {

    override fun convert(holder: BaseViewHolder, item: AudioGroupBean) {
        holder.setText(R.id.tv_name, item.name)

        holder.getView<View>(R.id.tv_name).setOnDoubleClickListener {
            // A group that has children does not start playback itself; only its children do.
            if (item.children.size > 0) {
                return@setOnDoubleClickListener
            }
            // group index is encoded in the millions of the position
            item.position = (holder.absoluteAdapterPosition + 1) * 1000000
            // A group with no children acts as its own parent.
            item.parentId = item.id
            AudioPlayActivity.launch(mContext, book, item)
        }


        if (item.children.size == 0) {

            // Both the nested list and the divider are hidden, so a recycled row that showed
            // children before is cleared.
            holder.setGone(R.id.rv_item, true).setGone(R.id.line, true)

        } else {
            holder.setVisible(R.id.rv_item, true).setVisible(R.id.line, true)
            // A fresh child adapter is built on each bind, so a recycled row never keeps another
            // group's children.
            val adapter = AudioChildrenAdapter()
            adapter.setOnItemClickListener(object : OnDoubleItemClickListener<AudioGroupBean>() {
                override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, itemBook: AudioGroupBean, i: Int) {
                    // group index in the millions, child index in the thousands
                    itemBook.position = (holder.absoluteAdapterPosition + 1) * 1000000 + (i + 1) * 1000
                    AudioPlayActivity.launch(mContext, book, itemBook)
                }
            })
            holder.getView<RecyclerView>(R.id.rv_item).run {
                layoutManager = LinearLayoutManager(mContext)
                this.adapter = adapter
            }
            adapter.setList(item.children)
        }
    }
}
