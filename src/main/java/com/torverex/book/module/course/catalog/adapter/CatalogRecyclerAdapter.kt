/*
 * Renders the catalog as a node tree: chapter groups in full-span rows and lessons as children.
 * getItemType picks each row's provider from the node's class. The course set here is passed to
 * the lesson provider.
 */
package com.torverex.book.module.course.catalog.adapter

import android.content.Context
import app.course.catalog.provider.CatalogGroupProvider
import app.course.catalog.provider.CatalogLessonProvider
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.torverex.book.R
import com.torverex.book.bean.CatalogBean
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.LessonBean

class CatalogRecyclerAdapter(mContext: Context) : BaseNodeAdapter() {

    private val catalogProvider = CatalogLessonProvider()

    init {
        this.addFullSpanNodeProvider(CatalogGroupProvider())
        this.addNodeProvider(catalogProvider)

        //子类多个布局添加子view点击事件
        this.addChildClickViewIds(R.id.cl_item)
        // Taps on either view reach the fragment's item-child click listener.
        this.addChildClickViewIds(R.id.iv_status)
    }

    fun setCourse(course: CourseBean?) {
        catalogProvider.course = course
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        // The numbers have to match the item types the two providers report; any other node type
        // gets -1.
        return when (node) {
            is CatalogBean -> 1
            is LessonBean -> 2
            else -> -1
        }
    }
}
