/*
 * Shows a dialog where the user records a reject for one inspected line position, chooses defects
 * and a reject count, and posts them to the web API. onCreate reads the line mapping and the
 * target fragment, then onViewCreated builds the lists through Initil. The three defect adapters
 * are chained: the category adapter receives the code adapter, and the code adapter receives the
 * selected-defect adapter. SubmitClick later reads its list back from that last adapter. After a
 * positive server result the caller is notified and the dialog closes.
 */
package com.obronix.inline.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import com.obronix.inline.adapter.RejectDefectCategoryAdapter
import com.obronix.inline.adapter.RejectDefectCodeAdapter
import com.obronix.inline.adapter.RejectDefectSelectedAdapter
import com.obronix.inline.entity.EntityDefect
import com.obronix.inline.entity.EntityDefect.DtDefectCodeBean as DefectCode
import com.obronix.inline.entity.EntityDefect.DefectSelect
import com.obronix.inline.entity.EntityInlineInspection
import com.obronix.inline.entity.EntityResult
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.entity.LineMapping
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.utility.MyGson
import com.obronix.inline.web.SciInlineWebAPI
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DialogFragmentReject : SciDialogFragment() {
    /**
     * Set in onCreate from the target fragment, and called only after a successful submit.
     */
    var mRejectCallBack: RejectCallBack? = null
    /**
     * Supplies the no, operation, sewer ID and record id for the request.
     */
    var lineMapping: LineMapping.ResultBean? = null

    interface RejectCallBack {
        fun AfterRejectSubmit()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_reject, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Initil()
    }

    override fun onResume() {
        // Runs before super.onResume and makes the dialog fill the screen width; the dialog and
        // its window must already exist here.
        val params = dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog!!.window!!.attributes = params
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold a serializable LineMapping.ResultBean under "lineMapping", or
        // this line throws.
        lineMapping = arguments!!.getSerializable("lineMapping") as LineMapping.ResultBean
        // The target fragment must be a FragmentInspection, or the cast throws ClassCastException.
        mRejectCallBack = targetFragment as FragmentInspection
    }

    fun Initil() {
        // Starts empty; SubmitClick reads the adapter's defectSelectList rather than this local.
        val defect_selected_list:ArrayList<DefectSelect> = ArrayList()
        val rv_defect_selected = view!!.findViewById<RecyclerView>(R.id.rv_selected_defect)
        rv_defect_selected.adapter = RejectDefectSelectedAdapter(defect_selected_list)
        // A horizontal grid with three rows that scrolls sideways.
        rv_defect_selected.layoutManager = GridLayoutManager(activity, 3, RecyclerView.HORIZONTAL, false)


        val defect_code_list:ArrayList<DefectCode> = ArrayList()
        val rv_defect_code = view!!.findViewById<RecyclerView>(R.id.rv_defect_type)
        // Gets the selected-defect adapter so entries chosen here can reach the selection list.
        rv_defect_code.adapter = RejectDefectCodeAdapter(activity!!, defect_code_list, rv_defect_selected.adapter as RejectDefectSelectedAdapter)
        rv_defect_code.layoutManager = GridLayoutManager(activity, 3, RecyclerView.HORIZONTAL, false)

        val rv_defect_type = view!!.findViewById<RecyclerView>(R.id.rv_defect_category)
        // Gets the static defect type list, which must be loaded before the dialog opens, plus the
        // code adapter.
        rv_defect_type.adapter = RejectDefectCategoryAdapter(activity!!, EntityDefect.defectTypeList!!, rv_defect_code.adapter as RejectDefectCodeAdapter)
        rv_defect_type.layoutManager = GridLayoutManager(activity, 2, RecyclerView.HORIZONTAL, false)

        val spinner_wip_no = view!!.findViewById<Spinner>(R.id.reject_spinner_wip_no)

        // The spinner values come from a string array and must parse as integers for SubmitClick.
        val spinnerWIPNoAdapter = ArrayAdapter.createFromResource(
                activity,
                R.array.spinner_reject_wip_no, R.layout.spinner_item_wip
        )

        spinner_wip_no.adapter = spinnerWIPNoAdapter

        val btn_reject_cancel = view!!.findViewById<Button>(R.id.btn_reject_cancel)
        btn_reject_cancel.setOnClickListener(View.OnClickListener {
            dismiss()
        })

        val btn_reject_submit = view!!.findViewById<Button>(R.id.btn_reject_submit)
        btn_reject_submit.setOnClickListener(View.OnClickListener {
            SubmitClick()
        })

    }

    fun SubmitClick() {
        // The selection is read from the adapter, so it reflects what the user picked in the
        // lists.
        var defect_selected_list:List<DefectSelect> = (view!!.findViewById<RecyclerView>(R.id.rv_selected_defect).adapter as RejectDefectSelectedAdapter).defectSelectList
        // The checks run in order: no count first, then no defects; each warns and stops without a
        // request.
        if (view!!.findViewById<Spinner>(R.id.reject_spinner_wip_no).selectedItem == null)
        {
            MessageDialog.Show("Warning", resources.getString(R.string.text_reject_wip_no_check), activity)
            return
        }

        if (defect_selected_list.size == 0)
        {
            MessageDialog.Show("Warning", resources.getString(R.string.text_reject_defect_check), activity)
            return

        }

        // Out of five pieces, the ones not rejected count as passed
        var pass_wip:String = (5 - (view!!.findViewById<Spinner>(R.id.reject_spinner_wip_no).selectedItem.toString().toInt())).toString()
        // With the spinner on "2", pass_wip is "3" and reject_wip is "2".
        var reject_wip:String = view!!.findViewById<Spinner>(R.id.reject_spinner_wip_no).selectedItem.toString()

        // The body is joined by hand as {"inlineInspection": entity JSON,
        // "inlineInspectionDetail": array of selected defects}.
        val postBody = "{\"inlineInspection\" :" + EntityInlineInspection(StyleUkey = InlineInfo.styleUkey, FactoryID = InlineInfo.factory, Location = InlineInfo.location, Team = InlineInfo.team, Line = InlineInfo.line, No = lineMapping!!.no, Operation = lineMapping!!.operation, SewerID = lineMapping!!.sewerID, UserID = InlineInfo.ID, Shift = InlineInfo.shift,
                PassWIP = pass_wip, RejectWIP = reject_wip
        ).ToJson()+ ", " + "\"inlineInspectionDetail\":" + MyGson.gson.toJson(defect_selected_list) + "}"

        val requestBodyRejectSubmit = RequestBody.create(MediaType.parse("application/json"), postBody)

        // The record id goes as a string beside the JSON body.
        var callRejectSubmit = SciInlineWebAPI.RejectSubmit(lineMapping!!.id.toString(), requestBodyRejectSubmit)

        // Progress is cleared first in both callbacks.
        showProgress(true)

        callRejectSubmit.enqueue(object : Callback<EntityResult> {
            override fun onFailure(call: Call<EntityResult>?, t: Throwable?) {
                showProgress(false)
                // If the fragment has left its activity, no message is shown.
                MessageDialog.Show("Warning", "Reject Submit failure!" + t!!.message, activity ?: return)
            }

            override fun onResponse(call: Call<EntityResult>?, response: Response<EntityResult>?) {
                showProgress(false)

                // A null body means an unsuccessful HTTP response, so the error body text is shown
                // instead.
                if (response!!.body() == null)
                {
                    MessageDialog.Show("Warning", "Reject Submit failure! (" + response.errorBody()!!.string() + ")", activity ?: return)
                }
                else
                {
                    // A result of zero or less leaves the dialog open and shows the server's value.
                    if (response.body()!!.result > 0)
                    {
                        // Notifies the inspection fragment before closing.
                        mRejectCallBack!!.AfterRejectSubmit()
                        // A dialog already closed, or gone with its screen, is not dismissed again.
                        if (isAdded) dismiss()
                    }
                    else
                        MessageDialog.Show("Warning", "Reject Submit failure! (" + response.body()!!.value + ")", activity ?: return)
                }
            }
        })


    }
}
