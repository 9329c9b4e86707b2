/*
 * Catalog section node, collapsed by default, whose children are the items list itself, so
 * changing items changes its children.
 */
package com.torverex.book.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

class CatalogBean(val title: String, val isFree: Boolean, val items: MutableList<BaseNode>) : BaseExpandNode() {

    init {
        isExpanded = false // 初始化时默认收起
    }

    override val childNode: MutableList<BaseNode>?
        get() = items
}
