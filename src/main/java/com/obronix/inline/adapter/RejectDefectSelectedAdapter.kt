/*
 * Holds the defect type and code pairs picked so far and shows each one as a row with a remove
 * button. AddItem appends an entry and redraws the list, and the remove button deletes the entry
 * at the row's position and redraws. Both change the MutableList passed to the constructor in
 * place, so the caller sees the same additions and removals.
 */
package com.obronix.inline.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.obronix.inline.entity.EntityDefect
import com.obronix.inline.inline.R

class RejectDefectSelectedAdapter(val defectSelectList: MutableList<EntityDefect.DefectSelect>) : RecyclerView.Adapter<RejectDefectSelectedAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_reject_defect_selected, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return defectSelectList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(defectSelectList[position], position)
    }

    fun AddItem(defectSelect: EntityDefect.DefectSelect)
    {
        defectSelectList.add(defectSelect)
        // All rows are redrawn, even though only one entry was appended at the end.
        notifyDataSetChanged()
    }

    //holding the view
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val text_defect_selected: TextView = itemView.findViewById(R.id.text_defect_selected)
        private val btn_remove_defect_selected: ImageButton = itemView.findViewById(R.id.btn_remove_defect_selected)
        fun bind(defectSelect: EntityDefect.DefectSelect, position: Int) {
            // Shows the entry as type and code joined by a hyphen, for example "A-B".
            text_defect_selected.text = defectSelect.defectType + '-' + defectSelect.defectCode

            btn_remove_defect_selected.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // This removes by the position captured when the row was bound. Redrawing
                    // everything afterwards rebinds the later rows with their shifted positions.
                    defectSelectList.removeAt(position)
                    notifyDataSetChanged()
                }
            })
        }
    }
}
