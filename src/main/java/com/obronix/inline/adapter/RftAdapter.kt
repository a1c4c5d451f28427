/*
 * Binds a list of RFT result records to RecyclerView rows, inflating recycler_rft for each row and
 * filling its text fields from the record at that position. The row's checkbox mirrors the
 * record's checked flag and writes back to it, and each toggle is reported through
 * RftButtonStatusChange with the new state. Only the first row shows its checkbox, and rows
 * alternate between two background colours by position parity.
 */
package com.obronix.inline.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.obronix.inline.entity.EntityRFT
import com.obronix.inline.inline.R

class RftAdapter(var RftDataList: List<EntityRFT.ResultBean>, val context: Context, val RftButtonStatusChange: (isDelete:Boolean) ->Unit):RecyclerView.Adapter<RftAdapter.ViewHolder>(){
    /**
     * Reads index 0 on every access, so it throws IndexOutOfBoundsException while the list is
     * empty.
     */
    val firstData : EntityRFT.ResultBean get() = RftDataList[0]
    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val rft_del: CheckBox = itemView.findViewById(R.id.rft_del)
        val rft_no: TextView = itemView.findViewById(R.id.rft_no)
        val rft_operation: TextView = itemView.findViewById(R.id.rft_operation)
        val rft_rft: TextView = itemView.findViewById(R.id.rft_rft)
        val rft_defect_qty: TextView = itemView.findViewById(R.id.rft_defect_qty)
        val rft_defect: TextView = itemView.findViewById(R.id.rft_defect)
        val rft_item: LinearLayout = itemView.findViewById(R.id.rft_item)

        fun bind(RftData: EntityRFT.ResultBean, position: Int){
            rft_no.text = RftData.addTime
            rft_operation.text = RftData.operation
            rft_rft.text = RftData.RFT
            // The count is converted so the field shows the number as text.
            rft_defect_qty.text = RftData.defectQty.toString()
            rft_defect.text = RftData.defects
            // The box shows this item's state, set before the listener so no other item changes.
            // Each bind replaces the listener from the row's previous binding, so a toggle updates
            // only the item now shown.
            rft_del.setOnCheckedChangeListener(null)
            rft_del.isChecked = RftData.checked
            rft_del.setOnCheckedChangeListener { _, isChecked ->
                RftData.checked = isChecked
                // The callback gets only the new checked state, not which record changed.
                RftButtonStatusChange(isChecked)
            }

            // Rows after the first use INVISIBLE rather than GONE, so the box keeps its layout
            // space.
            if (position == 0)
                rft_del.visibility = View.VISIBLE
            else
                rft_del.visibility = View.INVISIBLE

            // For example, positions 0 and 2 get colorRftBack1, and positions 1 and 3 get
            // colorRftBack2.
            if(position%2 == 0)
                rft_item.setBackgroundColor(ContextCompat.getColor(context,R.color.colorRftBack1))
            else
                rft_item.setBackgroundColor(ContextCompat.getColor(context,R.color.colorRftBack2))
        }
    }

    override fun getItemCount(): Int {
        return RftDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RftAdapter.ViewHolder {
        val inflatedView: View = LayoutInflater.from(parent.context).inflate(R.layout.recycler_rft, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: RftAdapter.ViewHolder, position: Int) {
        // The position is passed along because bind uses it for checkbox visibility and background
        // colour.
        holder.bind(RftDataList[position],position)
    }

}
