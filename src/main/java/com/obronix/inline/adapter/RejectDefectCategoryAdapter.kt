/*
 * Lists defect types as cards and keeps one of them marked as chosen. Clicking a card records its
 * position, resets the previously highlighted card, highlights the clicked one and hands its
 * defect type to the given RejectDefectCodeAdapter, which then shows the codes for that type.
 * checked_pos and checked_view together hold the current choice: bind uses checked_pos to colour
 * each card it fills and sets checked_view when the chosen item is bound.
 */
package com.obronix.inline.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.obronix.inline.entity.EntityDefect
import com.obronix.inline.inline.R

class RejectDefectCategoryAdapter(val context: Activity, val defectTypeList: List<EntityDefect.DtDefectTypeBean>, val rejectDefectCodeAdapter: RejectDefectCodeAdapter) : RecyclerView.Adapter<RejectDefectCategoryAdapter.ViewHolder>() {

    /**
     * The card currently drawn as chosen, kept so that the next click can recolour it directly
     * without rebinding the list; it stays null until the first click or the first bind of the
     * chosen position.
     */
    var checked_view: CardView? = null
    /**
     * -1 means no type is chosen yet, so no position matches in bind and every card gets the
     * normal background.
     */
    private var checked_pos: Int = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_reject_defect_item, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return defectTypeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(defectTypeList[position], position)
    }

    //holding the view
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val text_reject_defect: TextView = itemView.findViewById(R.id.text_reject_defect)
        val defect_item: CardView = itemView.findViewById(R.id.defect_item)
        fun bind(defectType: EntityDefect.DtDefectTypeBean, position: Int) {
            text_reject_defect.text = defectType.description
            // A recycled card takes the colour of the item it now shows.
            if (position == checked_pos) {
                defect_item.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorDefectItemChecked))
                checked_view = defect_item
            } else
                defect_item.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorDefectItemBackground))
            defect_item.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Recording the position lets later binds keep this item highlighted when it
                    // scrolls back into view.
                    checked_pos = position
                    // Reset the previously checked card before marking this one
                    if (checked_view != null) {
                        checked_view!!.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorDefectItemBackground))
                    }
                    defect_item.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorDefectItemChecked))
                    checked_view = defect_item
                    // The code adapter filters its list down to this type and redraws.
                    rejectDefectCodeAdapter.SetDataSource(defectType)
                }
            })
        }
    }
}
