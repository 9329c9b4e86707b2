/*
 * Binds the chapter rows of a tree-structured course catalog (view type 1) from a CatalogBean. It
 * shows the audition badge only for free chapters and picks the expand icon that matches the
 * node's expanded state. Tapping a row asks the adapter to expand or collapse that node's
 * children.
 */
package app.course.catalog.provider

import android.view.View
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.CatalogBean

class CatalogGroupProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = 1
    override val layoutId: Int
        get() = R.layout.course_catalog_group

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        // The cast throws ClassCastException if any node that is not a CatalogBean reaches this
        // view type.
        val catalog=item as CatalogBean
        val audition=catalog.isFree

        helper.setGone(R.id.iv_audition,!audition)
            .setText(R.id.tv_group, catalog.title)
            .setImageResource(R.id.iv_expand, if (catalog.isExpanded) R.drawable.icon_expand_on else R.drawable.icon_expand_off)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // If the provider is not attached to an adapter, getAdapter() is null and the click is
        // ignored.
        getAdapter()?.expandOrCollapse(position)
    }
}
