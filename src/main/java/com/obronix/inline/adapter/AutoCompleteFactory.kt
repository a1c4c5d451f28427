/*
 * Supplies strings to an auto-complete text field. The constructor keeps the list in itemSrc and
 * does not pass it to ArrayAdapter, so the adapter's own entries start empty and are filled only
 * when the filter publishes. getView then takes each label from itemSrc by the same position.
 */
package com.obronix.inline.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

class AutoCompleteFactory : ArrayAdapter<String> {
    lateinit var itemSrc: ArrayList<String>

    constructor(context: Context?, resource: Int, objects: ArrayList<String>) : super(context, resource) {
        this.itemSrc = objects
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v = super.getView(position, convertView, parent)
        val itemLabel = v.findViewById<TextView>(android.R.id.text1)
        itemLabel.text = itemSrc[position]
        return v
    }

    val myFilter = object : Filter() {
        override fun convertResultToString(resultValue: Any?): String {
            return resultValue as String
        }

        // Ignores the typed constraint and returns the whole itemSrc list, so every string is
        // offered whatever was typed.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            filterResults.values = itemSrc
            filterResults.count = itemSrc.size
            return filterResults
        }

        // A zero count leaves the current entries as they are; otherwise they are replaced by the
        // published list and observers are told to redraw.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val filteredList = results!!.values as ArrayList<String>
            if (results != null && results.count > 0) {
                clear()
                addAll(filteredList)
                notifyDataSetChanged()
            }

        }
    }

    override fun getFilter(): Filter {
        return myFilter
    }
}
