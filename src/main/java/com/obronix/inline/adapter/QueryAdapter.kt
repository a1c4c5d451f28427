/*
 * Shows a list of query results in a RecyclerView, one row per result, with a row number, operator
 * name, operation, defect count, RFT percentage and defect text. onCreateViewHolder inflates the
 * row layout, and onBindViewHolder passes the result at a position to the holder's bind, which
 * fills the text views and picks the row background from the RFT value. QueryDataList is a public
 * var that getItemCount and onBindViewHolder read on each call, but the adapter never calls a
 * notify method itself.
 */
package com.obronix.inline.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.obronix.inline.entity.EntityQueryData
import com.obronix.inline.inline.R

/**
 * The context is used only to resolve row background colours in bind.
 */
class QueryAdapter(var QueryDataList: List<EntityQueryData.Result>, val context: Context) : RecyclerView.Adapter<QueryAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_query, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return QueryDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(QueryDataList[position], position)
    }

    //holding the view
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The views are looked up once per holder and reused each time the holder is rebound to
         * another position.
         */
        val txt_query_no: TextView = itemView.findViewById(R.id.txt_query_no)
        val txt_query_operater_name: TextView = itemView.findViewById(R.id.txt_query_operater_name)
        val txt_query_operateration: TextView = itemView.findViewById(R.id.txt_query_operateration)
        val txt_query_rft: TextView = itemView.findViewById(R.id.txt_query_rft)
        val txt_query_defect_qty: TextView = itemView.findViewById(R.id.txt_query_defect_qty)
        val txt_query_defect: TextView = itemView.findViewById(R.id.txt_query_defect)
        val query_item: LinearLayout = itemView.findViewById(R.id.query_item)

        fun bind(QueryData: EntityQueryData.Result, position: Int) {
            // Row numbers are 1-based, so position 0 shows "1".
            txt_query_no.text = (position+1).toString()
            txt_query_operater_name.text = QueryData.name
            txt_query_operateration.text = QueryData.operation
            txt_query_defect_qty.text = QueryData.defectCnt.toString()
            // The RFT is shown with a percent sign, so 97 displays as "97%".
            txt_query_rft.text = QueryData.RFT.toString() + "%"
            txt_query_defect.text = QueryData.defects
            // Highlight rows whose RFT is below 95%
            if(QueryData.RFT < 95) {
                query_item.setBackgroundColor(ContextCompat.getColor(context, R.color.colorQueryRFTAlert))
            } else {
                // The reset is needed because a recycled row may still carry the alert colour from
                // the result it showed before.
                query_item.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
        }
    }
}
