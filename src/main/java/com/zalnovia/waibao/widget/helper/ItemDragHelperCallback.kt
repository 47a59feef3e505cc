/*
 * Lets only rows whose view type is ChannelAdapter.TYPE_MY be picked up, in all four directions,
 * with swiping switched off, and passes each accepted move to ChannelAdapter.onItemMove.
 * Long-press dragging is off, so the helper never begins a drag by itself; a drag starts only when
 * something calls startDrag on it.
 */
package com.zalnovia.waibao.widget.helper

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.zalnovia.waibao.ui.adapter.ChannelAdapter

/**
 * Lets my channels (view type 1) be dragged among themselves; the adapter starts the drag.
 */
class ItemDragHelperCallback : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Other view types get no movement flags, so they cannot be picked up at all.
        if (viewHolder.itemViewType != ChannelAdapter.TYPE_MY) {
            return 0
        }
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning false refuses a drop onto a row of another type. The adapter is then not told,
        // so dragged channels stay inside their own group.
        if (target.itemViewType != ChannelAdapter.TYPE_MY) {
            return false
        }
        (recyclerView.adapter as ChannelAdapter).onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun isLongPressDragEnabled(): Boolean = false
}
