/*
 * Binds a cached course row by parsing the item's JSON content as CourseDownloadBean. It shows the
 * course name, the thumbnail and the number of child entries.
 */
package com.torverex.book.module.download

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.GsonUtils
import com.torverex.book.R
import com.torverex.book.bean.CourseDownloadBean
import com.torverex.book.download.DownloadInfoBean
import com.torverex.book.utils.GlideUtils

class OfflineCacheCourseAdapter : BaseQuickAdapter<DownloadInfoBean, BaseViewHolder>(R.layout.item_offline_course_cache_list,null) {

    override fun convert(holder: BaseViewHolder, item: DownloadInfoBean) {
        try {
            val json = item.content

            val fromJson = GsonUtils.fromJson(json, CourseDownloadBean::class.java)
            holder.setText(R.id.tv_name,fromJson.courseBean.name)
                .setText(R.id.tv_file_number,"${item.children?.size ?: 0}个文件")
                .also {
                    GlideUtils.loadRoundedImage(
                        context,
                        holder.getView<ImageView>(R.id.iv_course),
                        fromJson.courseBean.thumbnail,
                        R.drawable.test_course
                    )
                }
        } catch (e : Exception) {
            // On any parse or bind failure tv_title is cleared and the count reads zero files. The
            // image view is not reset.
            holder.setText(R.id.tv_title,"")
                .setText(R.id.tv_file_number,"0个文件")
        }
    }
}
