/*
 * Shows two channel lists in one RecyclerView: row 0 is my header, rows 1 to myItems.size are my
 * channels, the next row is the other header, then the other channels. It edits myItems and
 * otherItems in place and reports each move with notifyItemMoved. Leaving edit mode renumbers sort
 * on my channels and passes them to the edit-done listener.
 */
package com.zalnovia.waibao.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.CateListBean

/**
 * My channels under a header with an edit button (view types 0 and 1), then the other channels
 * under their header (view types 2 and 3). Tapping another channel moves it into mine; in edit
 * mode tapping one of mine moves it out and a long press drags it.
 */
class ChannelAdapter(context: Context, private val helper: ItemTouchHelper,
                     private val myItems: ArrayList<CateListBean>, private val otherItems: ArrayList<CateListBean>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var isEditMode = false
    private var itemClickListener: OnMyChannelItemClickListener? = null
    private var editDoneListener: OnMyChannelEditDoneClickListener? = null

    /**
     * Two extra rows for the headers: 3 of mine and 4 others give 9 rows.
     */
    override fun getItemCount(): Int = myItems.size + otherItems.size + 2

    /**
     * With 3 of mine: row 0 is my header, rows 1 to 3 are mine, row 4 is the other header, and
     * rows 5 and up are the others.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> TYPE_MY_HEADER
        position <= myItems.size -> TYPE_MY
        position == myItems.size + 1 -> TYPE_OTHER_HEADER
        else -> TYPE_OTHER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_MY || viewType == TYPE_OTHER) R.layout.item_channel else R.layout.item_channel_header
        // Listeners are set once per holder and read adapterPosition at click time, because a
        // row's position changes as channels move.
        val holder = object : RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {}
        val view = holder.itemView
        when (viewType) {
            TYPE_MY_HEADER -> view.findViewById<TextView>(R.id.tv_btn_edit).setOnClickListener { toggleEditMode() }
            TYPE_MY -> {
                view.setOnClickListener {
                    val position = holder.adapterPosition
                    if (isEditMode) {
                        // Row p is myItems index p-1, and the channel goes to the front of the
                        // others. After the removal the first other row is myItems.size+2: with 3
                        // of mine, tapping row 2 leaves 2 and moves the row to 4.
                        otherItems.add(0, myItems.removeAt(position - 1))
                        notifyItemMoved(position, myItems.size + 2)
                    } else {
                        // Outside edit mode a tap reports the channel's index in myItems, not its
                        // row.
                        itemClickListener?.OnItemClick(it, position - 1)
                    }
                }
                view.setOnLongClickListener {
                    if (!isEditMode) {
                        toggleEditMode()
                    }
                    // Enters edit mode if needed, then starts the drag at once through the given
                    // ItemTouchHelper.
                    helper.startDrag(holder)
                    true
                }
            }
            TYPE_OTHER -> view.setOnClickListener {
                val position = holder.adapterPosition
                // Row p is otherItems index p-myItems.size-2, and the channel is appended to mine.
                // With 3 of mine, tapping row 5 moves the first other channel to row 4, the new
                // last row of mine.
                myItems.add(otherItems.removeAt(position - myItems.size - 2))
                notifyItemMoved(position, myItems.size)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (getItemViewType(position)) {
            TYPE_MY_HEADER -> {
                view.findViewById<TextView>(R.id.tv_header_title).text = "我的频道"
                // Row 0 is rebound by notifyItemChanged(0) on each toggle, so the button text
                // follows the mode.
                view.findViewById<TextView>(R.id.tv_btn_edit).text = if (isEditMode) "完成" else "编辑"
            }
            TYPE_MY -> view.findViewById<TextView>(R.id.tv_channel).text = myItems[position - 1].cate_name
            TYPE_OTHER_HEADER -> {
                view.findViewById<TextView>(R.id.tv_header_title).text = "其他频道"
                view.findViewById<TextView>(R.id.tv_btn_edit).visibility = View.GONE
            }
            TYPE_OTHER -> view.findViewById<TextView>(R.id.tv_channel).text = otherItems[position - myItems.size - 2].cate_name
        }
    }

    private fun toggleEditMode() {
        isEditMode = !isEditMode
        notifyItemChanged(0)
        if (!isEditMode) {
            // Sort becomes each channel's index in myItems, so the first is 0; the other channels
            // keep their old sort.
            myItems.forEachIndexed { i, item -> item.sort = i }
            editDoneListener?.onEditDone(myItems)
        }
    }

    /**
     * Called while a channel of mine is dragged over another of mine.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Positions are rows, so each is shifted by one for the header; both must be rows of my
        // channels, or the indices fall outside myItems.
        myItems.add(toPosition - 1, myItems.removeAt(fromPosition - 1))
        notifyItemMoved(fromPosition, toPosition)
    }

    fun setOnMyChannelItemClickListener(listener: OnMyChannelItemClickListener) {
        itemClickListener = listener
    }

    fun setMyChannelEditDoneClickListener(listener: OnMyChannelEditDoneClickListener) {
        editDoneListener = listener
    }

    interface OnMyChannelItemClickListener {
        fun OnItemClick(v: View, position: Int)
    }

    interface OnMyChannelEditDoneClickListener {
        fun onEditDone(list: MutableList<CateListBean>)
    }

    companion object {
        const val TYPE_MY_HEADER = 0
        const val TYPE_MY = 1
        const val TYPE_OTHER_HEADER = 2
        const val TYPE_OTHER = 3
    }
}
