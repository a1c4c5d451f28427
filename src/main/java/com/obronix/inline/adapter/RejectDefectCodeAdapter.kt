/*
 * Shows the defect codes of the chosen defect type and turns a tapped code into a DefectSelect
 * entry for RejectDefectSelectedAdapter. The list starts as whatever the caller passed in.
 * SetDataSource, called from the category adapter, stores the type and replaces the list with the
 * matching codes from the shared EntityDefect.defectCodeList. The click handler reads the stored
 * type with !!, so tapping a code assumes SetDataSource has already been called.
 */
package com.obronix.inline.adapter

import android.app.Activity
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.obronix.inline.entity.EntityDefect
import com.obronix.inline.inline.R

class RejectDefectCodeAdapter(val context: Activity, var defectCodeList: List<EntityDefect.DtDefectCodeBean>, val rejectDefectSelectedAdapter: RejectDefectSelectedAdapter) : RecyclerView.Adapter<RejectDefectCodeAdapter.ViewHolder>() {
    /**
     * Set by SetDataSource and null before its first call; the click handler copies its ID and
     * description into each entry.
     */
    private var mDefectType: EntityDefect.DtDefectTypeBean? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_reject_defect_item, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return defectCodeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(defectCodeList[position], position)
    }

    // Shows only the defect codes belonging to the given defect type
    fun SetDataSource(defectType: EntityDefect.DtDefectTypeBean)
    {
        mDefectType = defectType
        // This throws if EntityDefect.defectCodeList is null, so that list must be loaded before a
        // type is chosen. For a type with ID 3, only codes whose garmentDefectTypeID is 3 are
        // kept.
        defectCodeList = EntityDefect.defectCodeList!!.filter { it.garmentDefectTypeID == defectType.ID }.toMutableList()
        // The whole list is redrawn because its contents may be entirely replaced.
        notifyDataSetChanged()
    }

    //holding the view
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val text_reject_defect: TextView = itemView.findViewById(R.id.text_reject_defect)
        private val defect_item: CardView = itemView.findViewById(R.id.defect_item)
        fun bind(defectCode: EntityDefect.DtDefectCodeBean, position: Int) {
            text_reject_defect.text = defectCode.description

            // Long descriptions get the smaller text size
            if(defectCode.description!!.length > 40) {
                // getDimension returns pixels and the textSize setter expects scaled pixels, so
                // dividing by density turns the value back. For example, an 18dp dimension at
                // density 2 is 36px, and 36 / 2 sets 18.
                text_reject_defect.textSize = context.resources.getDimension(R.dimen.text_reject_defect_code_size) / context.resources.displayMetrics.density
            } else {
                text_reject_defect.textSize = context.resources.getDimension(R.dimen.text_reject_defect_code_size_big) / context.resources.displayMetrics.density
            }

            defect_item.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A new entry is built on each click, so tapping the same code twice adds two
                    // entries.
                    val defectSelect = EntityDefect.DefectSelect()
                    defectSelect.defectTypeID = mDefectType!!.ID!!
                    defectSelect.defectType = mDefectType!!.description!!
                    defectSelect.defectCodeID = defectCode.ID!!
                    defectSelect.defectCode = defectCode.description!!
                    rejectDefectSelectedAdapter.AddItem(defectSelect)
                }
            })
        }
    }
}
