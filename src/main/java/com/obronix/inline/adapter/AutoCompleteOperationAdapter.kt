/*
 * Offers operations as suggestions for a MyAutoComplete field and tracks which one is chosen.
 * ArrayAdapter receives the given list while listOperationAll keeps a clone, so keyword filtering
 * always starts from every operation. Picking an entry writes its localName into the field.
 * GetSelectedItem compares that text with the selection, looks it up again if it differs, or
 * creates a new entry with a blank name when nothing matches.
 */
package com.obronix.inline.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.obronix.inline.entity.Operation
import com.obronix.inline.utility.MyAutoComplete

class AutoCompleteOperationAdapter : ArrayAdapter<Operation.ResultBean> {
    var listOperation = ArrayList<Operation.ResultBean>()
    /**
     * Untouched by clear() in publishResults; filtering and GetSelectedItem both search this list.
     */
    var listOperationAll = ArrayList<Operation.ResultBean>()
    var outListOperation = ArrayList<Operation.ResultBean>()
    var parentView: MyAutoComplete

    var selectedItem = Operation.ResultBean()

    /**
     * Objects must not be null. ArrayAdapter keeps this same list, so clear and addAll in
     * publishResults also change listOperation.
     */
    constructor(context: Context?, resource: Int, objects: ArrayList<Operation.ResultBean>?, parentView: MyAutoComplete) : super(context, resource, objects) {
        this.listOperation = objects!!
        this.listOperationAll = this.listOperation.clone() as ArrayList<Operation.ResultBean>
        this.parentView = parentView
    }

    fun setSelectedItem(position: Int) {
        selectedItem = getItem(position)
    }

    /**
     * Empty text keeps the previous selection. Text that differs from the selected localName is
     * matched case-insensitively against every entry, so "cut" finds "Cut". With no match, a new
     * selectedItem holds the text with a blank name, leaving the listed entries as they are.
     */
    fun GetSelectedItem(): Operation.ResultBean {
        var srcText = parentView.text.toString()
        var areEqual: Boolean = srcText.equals(this.selectedItem.localName)
        if (!areEqual) {
            if (srcText.isNotEmpty()) {
                var checkResult = listOperationAll.firstOrNull { it.localName.toUpperCase() == srcText.toUpperCase() }
                if (checkResult == null) {
                    this.selectedItem = Operation.ResultBean()
                    this.selectedItem.localName = srcText
                    this.selectedItem.name = ""
                } else
                    this.selectedItem = checkResult
            }
        }

        return selectedItem
    }


    /**
     * The label is the localName alone. Reading listOperation keeps positions aligned with the
     * entries shown after filtering.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v = super.getView(position, convertView, parent)
        val itemLabel = v.findViewById<TextView>(android.R.id.text1)
        itemLabel.text = listOperation[position].localName
        return v
    }

    val myFilter = object : Filter() {
        // The string placed in the field is the localName, which is what GetSelectedItem compares
        // against.
        override fun convertResultToString(resultValue: Any?): String {
            val result = resultValue as Operation.ResultBean
            return result.localName
        }

        // Per the Filter contract this runs off the UI thread. Only localName is searched, not
        // name. For example, "cut met" keeps "Cut metal" because it holds both keywords regardless
        // of case, but drops "Cut". A null or empty constraint returns the full list.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            var filterResults = FilterResults()
            if (constraint != null && constraint.isNotEmpty()) {
                outListOperation = listOperationAll.clone() as ArrayList<Operation.ResultBean>
                // Each space-separated keyword narrows the list further
                constraint.split(" ").forEach { s ->
                    outListOperation = outListOperation.filter { it.localName.contains(s, true) }.toCollection(ArrayList<Operation.ResultBean>())
                }
                filterResults.values = outListOperation
                filterResults.count = outListOperation.size
                return filterResults
            } else {
                filterResults.values = listOperationAll
                filterResults.count = listOperationAll.size
                return filterResults
            }

        }

        // A zero count keeps the previously shown entries; otherwise the adapter list is replaced
        // and observers are notified.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val filteredList = results!!.values as ArrayList<Operation.ResultBean>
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
