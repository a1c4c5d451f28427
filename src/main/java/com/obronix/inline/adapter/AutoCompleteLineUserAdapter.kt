/*
 * Offers line users as suggestions for a MyAutoComplete field and tracks which one is chosen. The
 * constructor passes the list to ArrayAdapter and keeps a clone in listLineUserAll, so filtering
 * always starts from the full set while the shown entries shrink and grow. When an entry is
 * picked, the filter writes its employeeID into the field. GetSelectedItem later turns the field
 * text back into an entry, or into a new entry when nothing matches.
 */
package com.obronix.inline.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.obronix.inline.entity.LineUser
import com.obronix.inline.utility.MyAutoComplete

class AutoCompleteLineUserAdapter : ArrayAdapter<LineUser.ResultBean> {
    var listLineUser = ArrayList<LineUser.ResultBean>()
    /**
     * Full copy that clear() in publishResults never empties; both filtering and GetSelectedItem
     * search this list rather than the shown one.
     */
    var listLineUserAll = ArrayList<LineUser.ResultBean>()
    var outListLineUser = ArrayList<LineUser.ResultBean>()
    var parentView: MyAutoComplete
    var selectedItem = LineUser.ResultBean()

    constructor(context: Context?, resource: Int, objects: ArrayList<LineUser.ResultBean>?, parentView: MyAutoComplete) : super(context, resource, objects) {
        this.listLineUser = objects!!
        this.listLineUserAll = this.listLineUser.clone() as ArrayList<LineUser.ResultBean>
        this.parentView = parentView
    }


    /**
     * Builds a label such as "A12(Bob) " from listLineUser, the same list ArrayAdapter holds, so
     * positions stay in step with the entries after each publish.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v = super.getView(position, convertView, parent)
        val itemLabel = v.findViewById<TextView>(android.R.id.text1)
        itemLabel.text = listLineUser[position].employeeID + "(" + listLineUser[position].name + ") "
        return v
    }

    /**
     * The position counts among the currently shown entries, not listLineUserAll.
     */
    fun setSelectedItem(position: Int) {
        selectedItem = getItem(position)
    }

    /**
     * Empty text keeps the previous selection. Text that differs from the selected employeeID is
     * matched case-insensitively against every entry, so "a12" finds "A12". With no match, a new
     * selectedItem holds the text with a blank name, leaving the listed entries as they are.
     */
    fun GetSelectedItem(): LineUser.ResultBean {
        var srcText = parentView.text.toString()
        var areEqual: Boolean = srcText.equals(this.selectedItem.employeeID)
        if (!areEqual) {
            if (srcText.isNotEmpty()) {
                var checkResult = listLineUserAll.firstOrNull { it.employeeID.toUpperCase() == srcText.toUpperCase() }
                if (checkResult == null) {
                    this.selectedItem = LineUser.ResultBean()
                    this.selectedItem.employeeID = srcText
                    this.selectedItem.name = ""
                } else
                    this.selectedItem = checkResult
            }
        }
        return selectedItem
    }

    val myFilter = object : Filter() {
        override fun convertResultToString(resultValue: Any?): String {
            val result = resultValue as LineUser.ResultBean
            return result.employeeID
        }

        // Per the Filter contract this runs off the UI thread. For example, "a1 bob" keeps only
        // entries whose employeeID followed by name contains both "a1" and "bob", ignoring case.
        // Two spaces in a row give an empty keyword, which every entry contains. A null or empty
        // constraint returns the full list.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            var filterResults = FilterResults()
            if (constraint != null && constraint.isNotEmpty()) {
                outListLineUser = listLineUserAll.clone() as ArrayList<LineUser.ResultBean>
                // Each space-separated keyword narrows the list further
                constraint.split(" ").forEach { s ->
                    outListLineUser = outListLineUser.filter { (it.employeeID + it.name).contains(s, true) }.toCollection(ArrayList<LineUser.ResultBean>())
                }
                filterResults.values = outListLineUser
                filterResults.count = outListLineUser.size
                return filterResults
            } else {
                filterResults.values = listLineUserAll
                filterResults.count = listLineUserAll.size
                return filterResults
            }

        }

        // Runs on the UI thread. A zero count leaves the shown entries unchanged; otherwise the
        // adapter list is rebuilt from the results.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val filteredList = results!!.values as ArrayList<LineUser.ResultBean>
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
