/*
 * Binds a cached book row by parsing the item's JSON content as BookDownloadBean. It shows the
 * title, the publisher, the cover and the number of child entries.
 */
package com.torverex.book.module.download

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.GsonUtils
import com.torverex.book.R
import com.torverex.book.bean.BookDownloadBean
import com.torverex.book.download.DownloadInfoBean
import com.torverex.book.utils.GlideUtils

class OfflineCacheAdapter : BaseQuickAdapter<DownloadInfoBean, BaseViewHolder>(R.layout.item_offline_cache_list,null) {

    override fun convert(holder: BaseViewHolder, item: DownloadInfoBean) {
        try {
            val json = item.content

            val fromJson = GsonUtils.fromJson(json, BookDownloadBean::class.java)
            holder.setText(R.id.tv_title,fromJson.bookBean.title)
                .setText(R.id.tv_publish,"出版社："+fromJson.bookBean.publisher)
                .setText(R.id.tv_file_number,"${item.children?.size ?: 0}个文件")
                .also {
                    GlideUtils.loadRoundedImage(
                        context,
                        holder.getView<ImageView>(R.id.iv_img),
                        fromJson.bookBean.coverUrl,
                        R.drawable.test_book
                    )
                }
        } catch (e : Exception) {
            // On any parse or bind failure the three texts are cleared, so a recycled row shows no
            // other book's data. The image is left as it was.
            holder.setText(R.id.tv_title,"")
                .setText(R.id.tv_publish,"")
                .setText(R.id.tv_file_number,"")
        }
    }
}
