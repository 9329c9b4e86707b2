/*
 * Draws group header bars for a RecyclerView list of CityBean items, where suspensionTag marks the
 * group. getItemOffsets reserves mTitleHeight above each item whose tag differs from the previous
 * item's, onDraw paints a background bar and the tag text into that gap, and onDrawOver paints a
 * pinned header for the first visible item's group. Layout positions index mDataList directly, so
 * it must hold the adapter's items in the same order; positions outside it get no header. Paints
 * and sizes load lazily from resources on first use.
 */
package com.torverex.base.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torverex.base.R
import com.torverex.base.bean.CityBean
import com.torverex.base.utils.ResourcesUtils

/**
 * @Desc 自定义 ItemDecoration 绘制title
 */
class GroupItemDecoration(private val mDataList: List<CityBean>) : RecyclerView.ItemDecoration() {

    //title 高度
    private val mTitleHeight by lazy { ResourcesUtils.getDimension(R.dimen.dp_35) }
    //文字画笔
    private val mPaint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = ResourcesUtils.getColor(R.color.C_666666);
            textSize = ResourcesUtils.getDimension(R.dimen.sp_14).toFloat()
        }
    }
    //背景画笔
    private val mBgPaint by lazy {
        Paint().apply {
            color = ResourcesUtils.getColor(R.color.C_ECECEC)
            isAntiAlias = true
        }
    }
    //文字边框
    private val mBounds by lazy { Rect() }

    /**
     * 是否 第一个 用于绘制title
     */
    private fun isFirstInGroup(position: Int): Boolean {
        // Position 0 always starts a group; later items start one when their tag differs from the
        // item before, e.g. tags A, A, B give true, false, true.
        return when {
            position < 0 -> {
                false
            }
            position == 0 -> {
                true
            }
            else -> {
                //通过两个标识 是否相等 决定是否是第一个
                val prevGroupId = mDataList[position].suspensionTag
                val groupId = mDataList[position - 1].suspensionTag
                prevGroupId != groupId
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val params = view.layoutParams as RecyclerView.LayoutParams
        val position = params.viewLayoutPosition
        //通过position 找到对应的数据 源
        if (mDataList.isNotEmpty() && position <= mDataList.size - 1 && isFirstInGroup(position)) {
            // Only the top inset is set, pushing the child down to leave room for the bar onDraw
            // paints.
            outRect.set(0, mTitleHeight, 0, 0)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        //我们只需要在 参数中的 canvas 中绘制我们想要的效果（背景+标题）
        //绘制文字及文字居中处理

        //通知获取子View的方法获取每个子View

        //获取 左右 padding
        val left = parent.paddingLeft
        // Bars span the parent's width between its horizontal padding.
        val right = parent.width - parent.paddingRight


        for (i in 0 until parent.childCount) {
            //获得某个子View
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            //获取 position
            val position = params.viewLayoutPosition
            if (mDataList.isNotEmpty() && position <= mDataList.size - 1 && position >= 0) {
                if (isFirstInGroup(position)) {
                    // The bar fills the reserved gap, from mTitleHeight above the child's top
                    // margin down to that margin.
                    canvas.drawRect(
                            left.toFloat(),
                            (child.top - params.topMargin - mTitleHeight).toFloat(),
                            right.toFloat(),
                            (child.top - params.topMargin).toFloat(),
                            mBgPaint
                    )
                    val groupId = mDataList[position].suspensionTag
                    mPaint.getTextBounds(groupId, 0, groupId.length, mBounds)
                    // The baseline sits mTitleHeight / 2 - text height / 2 above the gap's bottom,
                    // in integer division; e.g. height 100 and text height 30 give 35 pixels above
                    // the child's top margin.
                    canvas.drawText(
                            groupId,
                            child.paddingLeft.toFloat() + ResourcesUtils.getDimension(R.dimen.dp_10),
                            (child.top.toFloat() - params.topMargin.toFloat() - (mTitleHeight / 2 - mBounds.height() / 2)).toFloat(),
                            mPaint
                    )
                }
            }
        }

    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        // Requires a LinearLayoutManager; any other layout manager makes this cast throw.
        val linearLayoutManager = parent.layoutManager as LinearLayoutManager
        val currentPosition = linearLayoutManager.findFirstVisibleItemPosition()
        if (mDataList.isNotEmpty() && currentPosition <= mDataList.size - 1 && currentPosition >= 0) {
            val groupId = mDataList[currentPosition].suspensionTag
            val child = parent.findViewHolderForLayoutPosition(currentPosition)!!.itemView
            var flag = false
            // When the next item starts a new group and the first visible child's bottom has
            // scrolled above mTitleHeight, the pinned header shifts up so the next group's bar
            // pushes it off; e.g. height 100 and child bottom at 60 translate by -40.
            if (currentPosition < mDataList.size - 1
                    && groupId != mDataList[currentPosition + 1].suspensionTag
                    && child.height + child.top < mTitleHeight
            ) {
                // Saved only when translating, and restored by the flag check below.
                canvas.save()
                flag = true
                canvas.translate(
                        0f,
                        (child.height + child.top - mTitleHeight).toFloat()
                )
            }
            // Drawn after the children, so the bar covers item content under the top mTitleHeight
            // pixels.
            canvas.drawRect(
                    parent.paddingLeft.toFloat(),
                    parent.paddingTop.toFloat(),
                    (parent.right - parent.paddingRight).toFloat(),
                    (parent.paddingTop + mTitleHeight).toFloat(),
                    mBgPaint
            )
            mPaint.getTextBounds(groupId, 0, groupId.length, mBounds)
            canvas.drawText(
                    groupId,
                    child.paddingLeft.toFloat() + ResourcesUtils.getDimension(R.dimen.dp_10),
                    (parent.paddingTop + mTitleHeight -
                            (mTitleHeight / 2 - mBounds.height() / 2)).toFloat(), mPaint
            )
            if (flag) {
                canvas.restore()//恢复画布到之前保存的状态
            }
        }
    }

}
