/*
 * Builds its children from a FlowAdapter and wraps them into rows. onMeasure and onLayout walk the
 * children with the same rule, so where views are placed matches the height measured. Children sit
 * 8dp apart along a row and between rows.
 */
package com.zalnovia.waibao.widget.autofow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its adapter's views out left to right in rows that wrap at its width.
 */
class AutoFlowLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private var listener: OnItemClickListener? = null
    private val spacing = (8 * resources.displayMetrics.density).toInt()

    fun setAdapter(adapter: FlowAdapter<*>) {
        removeAllViews()
        for (i in 0 until adapter.getCount()) {
            val view = adapter.getView(i)
            // The listener is read at click time, so setOnItemClickListener works whether it is
            // called before or after setAdapter.
            view.setOnClickListener { listener?.onItemClick(i, view) }
            addView(view)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun clearViews() {
        removeAllViews()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // Wraps only when the child would pass the right padding and the row already has a
            // child, so a child wider than the layout gets a row to itself. Width 300, no padding,
            // 8px spacing, children 140 wide: the first starts at 0, the second at 148 and ends at
            // 288, and the third would start at 296, so it wraps.
            if (x + child.measuredWidth > width - paddingRight && x > paddingLeft) {
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            x += child.measuredWidth + spacing
            rowHeight = Math.max(rowHeight, child.measuredHeight)
        }
        setMeasuredDimension(width, resolveSize(y + rowHeight + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x + child.measuredWidth > r - l - paddingRight && x > paddingLeft) {
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + spacing
            rowHeight = Math.max(rowHeight, child.measuredHeight)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, view: View)
    }
}
