/*
 * Draws group headers for a RecyclerView list of CityBean, grouped by suspensionTag.
 * getItemOffsets reserves mTitleHeight of space above the first item of each group. onDraw paints
 * a header into each reserved gap, and onDrawOver draws a sticky header at the top for the group
 * of the first visible item. Items with the same tag must sit next to each other, and layout
 * positions must match indexes in mDataList. The layout manager must be a LinearLayoutManager.
 */
package com.torverex.book.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.torverex.book.bean.CityBean

class GroupItemDecoration(private val mDataList: List<CityBean>) :
    RecyclerView.ItemDecoration() {
    /**
     * Lazy values read their resources on first draw, not on construction.
     */
    private val mTitleHeight by lazy { ResourcesUtils.getDimenPixelSize(R.dimen.dp_35) }
    private val mPaint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = ResourcesUtils.getColorById(R.color.C_666666)
            textSize = ResourcesUtils.getDimenPixelSize(R.dimen.sp_14).toFloat()
        }
    }
    private val mBgPaint by lazy {
        Paint().apply {
            color = ResourcesUtils.getColorById(R.color.C_ECECEC)
            isAntiAlias = true
        }
    }
    /**
     * Reused by every getTextBounds call, so drawing allocates no new Rect.
     */
    private val mBounds by lazy { Rect() }  //文字边界

    /**
     * 判断传入的位置是否为分组的首个位置（与前一位置不属于同一组）
     */
    private fun isGroupStart(position: Int): Boolean {
        if (position < 0) return false
        if (position == 0) return true //第一个item总是作为一组的开始
        // Compares this tag with the previous one: with tags A, A, B, position 2 starts a group
        // and position 1 does not.
        return mDataList[position].suspensionTag != mDataList[position - 1].suspensionTag
    }

    /**
     * 获取View的偏移位置
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        //获取在布局中的位置
        val viewLayoutPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        // Positions past the end of the data get no offset, so extra views such as footers get no
        // header space.
        if (mDataList.isNotEmpty() && viewLayoutPosition <= mDataList.size - 1 && isGroupStart(
                viewLayoutPosition
            )
        ) {
            //说明是该组的首个item，添加向上偏移
            outRect.set(0, mTitleHeight, 0, 0)
        }
    }

    /**
     * 绘制各分组的标题
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val count = parent.childCount
        for (layoutPos in 0 until count) {
            val child = parent.getChildAt(layoutPos)
            val lp = child.layoutParams as RecyclerView.LayoutParams
            val adapterPosition = lp.viewLayoutPosition
            if (mDataList.isNotEmpty() && adapterPosition <= mDataList.size - 1 && adapterPosition >= 0 && isGroupStart(
                    adapterPosition
                )
            ) { //说明是该组的首个位置
                // Fills exactly the gap reserved by getItemOffsets: from mTitleHeight above the
                // child's margin-adjusted top down to that top.
                canvas.drawRect(
                    left.toFloat(), (child.top - lp.topMargin - mTitleHeight).toFloat(),
                    right.toFloat(), (child.top - lp.topMargin).toFloat(), mBgPaint
                ) //绘制

                //传入的item为首个item的情况处理
                val titleText = mDataList[adapterPosition].suspensionTag
                mPaint.getTextBounds(titleText, 0, titleText.length, mBounds) //获取文字边界
                // The baseline sits half the text height below the header's centre. With
                // mTitleHeight 100, text height 20 and a top of 300, the header spans 200–300 and
                // the baseline is 300 − (50 − 10) = 260.
                canvas.drawText(
                    titleText, child.paddingLeft.toFloat() + ResourcesUtils.getDimenPixelSize(R.dimen.dp_10), (child.top - lp.topMargin
                            - (mTitleHeight / 2 - mBounds.height() / 2)).toFloat(), mPaint
                )
            }
        }
    }

    /**
     * 计算当前第一条可见的item 和 该item所属的分组位置 之间的相对滚动值
     * 决定滚动该距离后停止时是否会和吸顶View重叠，若重叠则进行偏移
     */
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        val layoutManager = parent.layoutManager as LinearLayoutManager
        // Returns −1 when nothing is visible; the pos >= 0 check below skips drawing then.
        val pos = layoutManager.findFirstVisibleItemPosition() //第一条可见的item

        if (mDataList.isNotEmpty() && pos <= mDataList.size - 1 && pos >= 0) {
            val titleText = mDataList[pos].suspensionTag //悬停的Item数据
            // Throws if the first visible position has no view holder.
            val firstChild = parent.findViewHolderForLayoutPosition(pos)!!.itemView //悬浮的View
            var restore = false
            //计算标题title的top(+)或bottom(-)，并进行偏移
            if (pos < mDataList.size - 1 && titleText != mDataList[pos + 1].suspensionTag && firstChild.height + firstChild.top < mTitleHeight) {
                //下一项属于另一组且当前项即将滑出，偏移后相当于视图停在下一个title上的效果(即达到推挤效果)
                canvas.save()  //推挤效果需加
                // save and restore happen only in pairs, when a translation was applied, so the
                // canvas state stays balanced.
                restore = true
                canvas.translate(
                    0f,
                    (firstChild.height + firstChild.top - mTitleHeight).toFloat()
                )
            }

            // Drawn in onDrawOver, so it paints over the children at the padded top of the list.
            canvas.drawRect(
                parent.paddingLeft.toFloat(), parent.paddingTop.toFloat(),
                (parent.right - parent.paddingRight).toFloat(),
                (parent.paddingTop + mTitleHeight).toFloat(), mBgPaint
            )
            mPaint.getTextBounds(titleText, 0, titleText.length, mBounds)
            // Uses the same vertical centring as onDraw, measured from the list's top padding.
            canvas.drawText(
                titleText, firstChild.paddingLeft.toFloat() + ResourcesUtils.getDimenPixelSize(R.dimen.dp_10), (parent.paddingTop
                        + mTitleHeight - (mTitleHeight / 2 - mBounds.height() / 2)).toFloat(), mPaint
            )
            if (restore) {
                canvas.restore()
            }
        }
    }
}
