/*
 * Shows one row per production-line mapping in a RecyclerView and tracks a single selected row by
 * both its position and its current row view. Tapping a row's operation or sewer text makes it the
 * selection and hands its operation, sewer and status to the UpdateOPText callback.
 * SetCheckedValue, SetItemStatus and ClearChecked then change that selection in place.
 * RefreshRftInfo fetches RFT figures from the web API and merges them into the list by ID before
 * rebinding. Tapping a non-zero roving value opens DialogFragmentRFT, which is given a reference
 * back to this adapter, and row backgrounds follow each row's status string.
 */
package com.obronix.inline.adapter

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.obronix.inline.entity.LineMapping
import com.obronix.inline.entity.LineRftData
import com.obronix.inline.entity.LineUser
import com.obronix.inline.entity.Operation
import com.obronix.inline.fragment.DialogFragmentRFT
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.web.SciInlineWebAPI
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * UpdateOPText runs each time a row is tapped and each time the selected row is rebound.
 * AllFunction is only passed on to the RFT dialog's arguments.
 */
class InspectionLineAdapter(val AllFunction: Boolean, val context: Activity?,
                            var lineMappingList: List<LineMapping.ResultBean>,
                            val UpdateOPText:(Operation.ResultBean, LineUser.ResultBean, String)->Unit,
                            val loadDialog: ProgressDialog) :
RecyclerView.Adapter<InspectionLineAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val inflatedView = layoutInflater.inflate(R.layout.recycler_inspection, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return lineMappingList.size
    }

    /**
     * Reads the row at checked_pos. With no selection that index is -1, and the list lookup
     * throws.
     */
    fun GetCheckedItem(): LineMapping.ResultBean {
        return lineMappingList[checked_pos]
    }

    /**
     * checked_pos and checked_view are left as they are. Any selection index therefore now refers
     * to whatever row sits at that position in the new list.
     */
    fun SetlineMappingList(newLineMappingList: List<LineMapping.ResultBean>) {
        lineMappingList = newLineMappingList
        notifyDataSetChanged()
    }

    /**
     * Updates both the model and the selected row's view, while that view still shows the row, so
     * the change shows without rebinding. Keys other than "SewerID" and "Operation" are ignored.
     * A row must be selected, or the list lookup throws.
     */
    fun SetCheckedValue(key:String, value:String, name:String) {
        when(key) {
            "SewerID" -> {
                lineMappingList[checked_pos].sewerID = value
                lineMappingList[checked_pos].name = name
                val text_sewer = checked_view?.findViewById<TextView>(R.id.text_inspect_sewer)
                text_sewer?.setText(value + "(" + name + ")")
            }
            "Operation" -> {
                lineMappingList[checked_pos].operation = value
                lineMappingList[checked_pos].localOperation = name
                val text_operation = checked_view?.findViewById<TextView>(R.id.text_inspect_operation)
                text_operation?.setText(name)
            }
        }
    }

    /**
     * Sets the status on the selected row and rebinds every row, so that row's background colour
     * is redrawn. This throws when nothing is selected.
     */
    fun SetItemStatus(status: String) {
        lineMappingList[checked_pos].status = status
        notifyDataSetChanged()
    }

    /**
     * Does nothing when nothing is selected. Otherwise it clears the model's clicked flag and the
     * highlight on the cached view, without rebinding.
     */
    fun ClearChecked() {
        if(checked_pos > -1) {
            lineMappingList[checked_pos].clicked = false
            val item_inspection = checked_view?.findViewById<LinearLayout>(R.id.item_inspection)
            item_inspection?.background = null
            checked_view = null
            checked_pos = -1
        }
    }

    /**
     * checked_pos -1 means no selection; checked_view is the row view last bound or clicked at
     * checked_pos, or null once that view has been bound to another row.
     */
    var checked_view: View? = null
    private var checked_pos: Int = -1

    /**
     * The request is enqueued and returns at once. Results are merged into whatever
     * lineMappingList holds when the response arrives.
     */
    fun RefreshRftInfo() {
        val callGetLineRftData = SciInlineWebAPI.GetLineRftData()
        callGetLineRftData.enqueue(object : Callback<LineRftData> {
            override fun onFailure(call: Call<LineRftData>, t: Throwable) {
                MessageDialog.Show("Warning", "GetLineRftData failure!" + t.message, context!!)
            }

            override fun onResponse(call: Call<LineRftData>, response: Response<LineRftData>) {
                // A response with no body, such as an error status, shows the error body's text in
                // a warning instead of changing any row.
                if (response.body() == null) {
                    MessageDialog.Show("Warning", "GetLineRftData Response failure! (" +
                            response.errorBody()!!.string() + ")", context!!)
                } else {
                    val allRft = response.body()!!.result!!
                    // Lines without RFT data are reset to zero values
                    for(lineMapping in lineMappingList) {
                        // Matches by line ID, and the first match wins. For example, a line whose
                        // ID is absent from the result becomes "0%" and "0", and that "0" roving
                        // later stops the RFT dialog from opening.
                        var thisRft = allRft.firstOrNull {
                            it.ID == lineMapping.id
                        }
                        if(thisRft != null) {
                            lineMapping.rft = thisRft.RFT
                            lineMapping.roving = thisRft.Roving
                        } else {
                            lineMapping.rft = "0%"
                            lineMapping.roving = "0"
                        }
                    }
                    // One full rebind after all rows are updated, rather than one per row.
                    notifyDataSetChanged()
                }
            }
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(lineMappingList[position], position)
    }

    /**
     * A status of "no" leaves the row unchanged. Any other string replaces the row's status and
     * rebinds, so the row's colour follows it.
     */
    fun AfterRFTRefreshLineMapping(position: Int, status: String) {
        if(status != "no") {
            lineMappingList[position].status = status
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text_no: TextView = itemView.findViewById(R.id.text_inspect_no)
        private val text_rft: TextView = itemView.findViewById(R.id.text_inspect_rft)
        private val text_operation: TextView = itemView.findViewById(R.id.text_inspect_operation)
        private val text_sewer: TextView = itemView.findViewById(R.id.text_inspect_sewer)
        private val item_inspection: LinearLayout = itemView.findViewById(R.id.item_inspection)
        private val item_inspection_back: LinearLayout = itemView.findViewById(R.id.item_inspection_back)


        /**
         * Fills the texts, resyncs the selection bookkeeping, sets the backgrounds and attaches
         * fresh click listeners. Each listener captures this lineMapping and position as they are
         * at bind time.
         */
        fun bind(lineMapping: LineMapping.ResultBean, position: Int) {
            text_no.text = lineMapping.no
            text_operation.text = lineMapping.localOperation
            // An empty sewerID shows blank text instead of a bare "(name)".
            text_sewer.text = if(lineMapping.sewerID.isEmpty()) { "" } else {
                lineMapping.sewerID + "(" + lineMapping.name + ")" }
            // Re-binding the checked row restores its view and refreshes the operation text
            if(position == checked_pos) {
                lineMapping.clicked = true
                checked_view = itemView
                val operation = Operation.ResultBean()
                operation.name = lineMapping.operation
                // The local name comes from the text set from localOperation a few lines above.
                operation.localName = checked_view?.findViewById<TextView>(R.id.text_inspect_operation)!!.text.toString()
                val lineUser = LineUser.ResultBean()
                lineUser.employeeID = lineMapping.sewerID
                lineUser.name = lineMapping.name
                UpdateOPText(operation, lineUser, lineMapping.status)
            } else if (checked_view == itemView) {
                // The checked row's view now shows another line, so it is no longer the checked view.
                checked_view = null
            }
            // The highlight comes from the model's clicked flag, not from the view. This is why a
            // recycled view shows the right state.
            if(lineMapping.clicked) {
                item_inspection.background = context!!.getDrawable(R.drawable.inspection_item_selected)
            } else {
                item_inspection.background = null
            }
            // For example, status "Pass" gets the pass colour. Any other value, including an empty
            // one, clears the background.
            when(lineMapping.status) {
                "Reject" -> item_inspection_back.background = context!!.getDrawable(R.color.colorInspectionItemReject)
                "Pass" -> item_inspection_back.background = context!!.getDrawable(R.color.colorInspectionItemPass)
                "Fixed" -> item_inspection_back.background = context!!.getDrawable(R.color.colorInspectionItemFixed)
                else -> item_inspection_back.background = null
            }
            text_operation.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    BodyClick(lineMapping, position)
                }
            })
            text_sewer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    BodyClick(lineMapping, position)
                }
            })
            text_no.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if(lineMapping.annotation.isNotEmpty()) {
                        // The annotation is a comma-separated list. For example, "a,b" shows two
                        // items, and tapping them does nothing.
                        val annotationArray = lineMapping.annotation.split(",").toTypedArray()
                        AlertDialog.Builder(context!!)
                                .setTitle(context!!.getString(R.string.inspect_Annotation))
                                .setItems(annotationArray, null)
                                .show()
                    }
                }
            })
            // Shows the RFT above the roving on two lines, for example "85%\n3".
            text_rft.setText(lineMapping.rft + "\n" + lineMapping.roving)
            text_rft.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A roving of "0", which RefreshRftInfo sets for lines without data, opens no
                    // dialog.
                    if(lineMapping.roving == "0") {
                        return
                    }
                    // Any fragment already tagged "dialog" is removed in the same transaction, so
                    // only one RFT dialog is shown. Adding the transaction to the back stack lets
                    // a back press undo it.
                    val ft = context!!.fragmentManager.beginTransaction()
                    val prev = context.fragmentManager.findFragmentByTag("dialog")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    ft.addToBackStack(null)

                    val newFragment = DialogFragmentRFT()
                    var bundle = Bundle()
                    bundle.putBoolean("AllFunction", AllFunction)
                    bundle.putString("ID", lineMapping.id)
                    bundle.putString("SewerID", lineMapping.sewerID)
                    bundle.putString("Name", lineMapping.name)
                    bundle.putInt("position", position)
                    // The dialog gets a direct reference to this adapter, which a Bundle cannot
                    // carry. It also gets the row position in its arguments.
                    newFragment.inspectionLineAdapter = this@InspectionLineAdapter
                    newFragment.arguments = bundle
                    newFragment.show(ft, "dialog")
                }
            })
        }

        /**
         * Unhighlights the previous selection through its cached view, when one is still held,
         * then highlights this row and records its position and view. The new model's clicked flag
         * is not set here. It is set the next time this position is bound while it equals
         * checked_pos.
         */
        fun BodyClick(lineMapping: LineMapping.ResultBean, position: Int) {
            if(checked_pos > -1) {
                lineMappingList[checked_pos].clicked = false
                val item_inspection = checked_view?.findViewById<LinearLayout>(R.id.item_inspection)
                item_inspection?.background = null
            }
            item_inspection.background = context!!.getDrawable(R.drawable.inspection_item_selected)
            checked_pos = position
            checked_view = itemView
            val operation = Operation.ResultBean()
            operation.name = lineMapping.operation
            // The displayed operation text is used as the local name. It holds localOperation from
            // bind, or the name last written by SetCheckedValue.
            operation.localName = checked_view?.findViewById<TextView>(R.id.text_inspect_operation)!!.text.toString()
            val lineUser = LineUser.ResultBean()
            lineUser.employeeID = lineMapping.sewerID
            lineUser.name = lineMapping.name
            UpdateOPText(operation, lineUser, lineMapping.status)
        }
    }
}
