/*
 * Shows the RFT summary and detail rows for one sewer in a dialog, and lets the user junk a
 * selected RFT record. onCreate reads the ID, sewer, name, position and AllFunction flag from the
 * arguments. onViewCreated starts GetRftThread, which fetches the summary and then the detail list
 * off the main thread, stores them in dataSummaryRFT and dataRFT, and posts OK or Fail to
 * GetRftHandler. The handler fills the views and wires Close and Save. Save sends RFT_Junk for the
 * adapter's first row and, on a positive result, updates inspectionLineAdapter before dismissing.
 */
package com.obronix.inline.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.app.ProgressDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.obronix.inline.adapter.InspectionLineAdapter
import com.obronix.inline.adapter.RftAdapter
import com.obronix.inline.entity.EntityRFT
import com.obronix.inline.entity.EntityResult
import com.obronix.inline.entity.EntitySummaryRFT
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.web.SciInlineWebAPI

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DialogFragmentRFT: SciDialogFragment() {
    /**
     * GetRftThread replaces this list wholesale before it posts OK, and the handler passes it to
     * RftAdapter.
     */
    var dataRFT = ArrayList<EntityRFT.ResultBean>()
    var dataSummaryRFT: EntitySummaryRFT.ResultBean?=null
    /**
     * Not assigned in this class; the host must set it before a save succeeds, because the success
     * path dereferences it with !!.
     */
    var inspectionLineAdapter: InspectionLineAdapter? = null

    /**
     * False hides the delete title and the Save button, and keeps RftButtonStatusChange from ever
     * showing Save.
     */
    var AllFunction: Boolean = true

    var ID: String = ""
        var SewerID: String = ""
        var Name: String = ""

        /**
         * Copied onto the summary bean and later passed to AfterRFTRefreshLineMapping;
         * Bundle.getInt yields 0 when the key is absent, so -1 lasts only until onCreate.
         */
        var position: Int = -1

    /**
     * Message.what codes set by GetRftThread; the handler treats any value other than Fail as
     * success.
     */
    val OK = 2
    val Fail = 1
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, so handleMessage runs there rather than on GetRftThread.
     */
    @SuppressLint("HandlerLeak")
    private val GetRftHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // A dialog closed before its data arrived has no view left to fill.
            if (view == null) return
            if (msg!!.what == Fail) {
                //fail
                val errorMessage = msg.data.getString("Error");
                MessageDialog.Show("Warning", errorMessage, activity)
            } else {
            //success
                //detail
                val txtRftSummaryRft = view.findViewById<TextView>(R.id.rft_summary_text_rft)
                // The thread assigned dataSummaryRFT and dataRFT before posting OK, so both are
                // set by the time this runs.
                txtRftSummaryRft.text = dataSummaryRFT!!.RFT

                val txtRftSummaryDefectQty = view.findViewById<TextView>(R.id.rft_summary_text_defect_qty)
                txtRftSummaryDefectQty.text = dataSummaryRFT!!.qty.toString()

                val txtRftSummaryDefect = view.findViewById<TextView>(R.id.rft_summary_text_defects)
                    txtRftSummaryDefect.text= dataSummaryRFT!!.defectDesc

                val txtRftTitle = view.findViewById<TextView>(R.id.text_rft_title)
                // The title format takes the sewer name, then the RFT value; sewerName was copied
                // onto the bean by the thread.
                txtRftTitle.text = resources.getString(R.string.rft_dialog_title, dataSummaryRFT!!.sewerName, dataSummaryRFT!!.RFT)

                //bt
                if (!AllFunction) {
                    val txtDelTitle = view.findViewById<TextView>(R.id.rft_title_del)
                    txtDelTitle.visibility = View.GONE

                    val btnRftSave = view.findViewById<Button>(R.id.button_rft_save)
                    btnRftSave.visibility = View.GONE
                }

                //list
                val rftAdapter = RftAdapter(dataRFT, activity, this@DialogFragmentRFT::RftButtonStatusChange)

                val rftRecycleView = view.findViewById<RecyclerView>(R.id.ry_rft_detail)
                rftRecycleView.adapter = rftAdapter
                rftRecycleView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

                //button life circle
                val btnRftClose = view.findViewById<Button>(R.id.button_rft_close)
                btnRftClose.setOnClickListener {
                    dismiss()
                }

                val btnRftSave = view.findViewById<Button>(R.id.button_rft_save)
                btnRftSave.setOnClickListener {
                    // Only the adapter's first row is checked; if it is not marked, Save closes
                    // the dialog without sending a request.
                    val rftFirstData = rftAdapter.firstData
                    if (!rftFirstData.checked) {
                            dismiss()
                        return@setOnClickListener
                    }
                    val id = rftFirstData!!.id

                    // inlineID is the dialog's ID, which the thread copied onto the summary bean;
                    // it is sent along with InlineInfo.ID and InlineInfo.m.
                    val callRftJunk = SciInlineWebAPI.RFT_Junk(id.toString(), dataSummaryRFT!!.inlineID, InlineInfo.ID, InlineInfo.m);
                    showProgress(true)
                    callRftJunk.enqueue(object : retrofit2.Callback<EntityResult> {
                        override fun onFailure(call: Call<EntityResult>?, t: Throwable?) {
                            showProgress(false)
                            // activity ?: return skips the warning when the fragment is detached
                            // before the callback arrives.
                            MessageDialog.Show("Warning", "Update RFT failure!" + t!!.message, activity ?: return)
                        }

                        override fun onResponse(call: Call<EntityResult>?, response: Response<EntityResult>?) {
                            showProgress(false)
                            val resultJunk = response!!.body()
                            // A null body means the HTTP response was not successful, so the error
                            // body text is shown instead.
                            if (resultJunk == null) {
                                MessageDialog.Show("Warning", "Update RFT failure! (" + response.errorBody()!!.string() + ")", activity ?: return)
                                return
                            }
                            // A result of zero or less leaves the dialog open and shows nothing. A
                            // positive result remaps the line at the stored position using value,
                            // clears the checks, refreshes, and dismisses only if the fragment is
                            // still added.
                            if (resultJunk.result > 0) {
                                val rftInfoPosition = dataSummaryRFT!!.position
                                inspectionLineAdapter!!.AfterRFTRefreshLineMapping(rftInfoPosition,
                                        resultJunk.value)
                                inspectionLineAdapter!!.ClearChecked()
                                inspectionLineAdapter!!.RefreshRftInfo()
                                if (isAdded) dismiss()
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller must supply these keys; AllFunction reads false when it is missing.
        this.ID = arguments.getString("ID")
        this.SewerID = arguments.getString("SewerID")
        this.Name = arguments.getString("Name")
        this.position = arguments.getInt("position")
        this.AllFunction = arguments.getBoolean("AllFunction")

    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // 載入layout資源
        val v = inflater!!.inflate(R.layout.dialog_fragment_rft, container, false)

        // loadDialog is not declared in this class; it gets its Loading message here, before any
        // request runs.
        loadDialog = ProgressDialog(activity!!)
        loadDialog.setMessage(resources.getString(R.string.Loading))

        return v
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The thread is created here but started only after the defects text has been made
        // scrollable.
        val getRftThread = GetRftThread(ID, SewerID, Name, position)

        //set summary TextView is scrolling
        val txtRftSummaryDefect = this.view.findViewById<TextView>(R.id.rft_summary_text_defects)
        txtRftSummaryDefect.movementMethod = ScrollingMovementMethod()

        getRftThread.start()
    }

    /**
     * Called by RftAdapter; Save is visible only while a row is marked for deletion, and never on
     * the read-only page.
     */
    internal fun RftButtonStatusChange(delIsCheck: Boolean) {
        if(delIsCheck && AllFunction){
            val btnRftCheck = view.findViewById<Button>(R.id.button_rft_save)
            btnRftCheck.visibility=View.VISIBLE
        }else{
            val btnRftCheck = view.findViewById<Button>(R.id.button_rft_save)
            btnRftCheck.visibility= View.GONE
        }
    }


    inner class GetRftThread(val ID: String, val SewerID: String, val SewerName: String, val position: Int) : Thread() {
        override fun run() {
            //check
            if (ID.isEmpty()) {
                // An empty ID ends the thread without posting anything, so the dialog keeps its
                // unfilled layout.
                return
            }

            // One message serves every outcome. It starts as OK and is switched to Fail, with an
            // Error string, at the first step that fails.
            val data = Bundle()
            val msg = Message()
            msg.data = data
            msg.what = OK

            //get rft info
            val callGetSummaryRft = SciInlineWebAPI.GetSummaryRFT(ID, InlineInfo.m)
            // execute() blocks this worker thread; an IOException is reported as Fail and stops
            // the thread.
            val resSummaryRft = try { callGetSummaryRft.execute() } catch (e: IOException) {
                msg.what = Fail
                data.putString("Error", "get SummaryRFT:" + e.message)
                GetRftHandler.sendMessage(msg)
                return
            }

            if (resSummaryRft!!.body() == null) {
                msg.what = Fail
                data.putString("Error", "get SummaryRFT:" + resSummaryRft.errorBody()!!.string())
                GetRftHandler.sendMessage(msg)
                return
            }

            // An empty summary list counts as a failure with its own message, and the detail
            // request is never made.
            if (resSummaryRft.body()!!.result!!.size == 0) {
                msg.what = Fail
                data.putString("Error", resources.getString(R.string.rft_dialog_error_message1))
                GetRftHandler.sendMessage(msg)
                return
            }

            //getrft
            val callGetRft = SciInlineWebAPI.GetRFT(ID, InlineInfo.m)
            val resRft = try { callGetRft.execute() } catch (e: IOException) {
                msg.what = Fail
                data.putString("Error", "get RFT detail:" + e.message)
                GetRftHandler.sendMessage(msg)
                return
            }

            if (resRft!!.body() == null) {
                msg.what = Fail
                data.putString("Error", "get RFT detail:" + resRft.errorBody()!!.string())
                GetRftHandler.sendMessage(msg)
                return
            }

            if (resRft.body()!!.result!!.size == 0) {
                msg.what = Fail
                data.putString("Error", resources.getString(R.string.rft_dialog_error_message2))
                GetRftHandler.sendMessage(msg)
                return
            }

            //mapping value
            resSummaryRft.body()!!.result!![0].inlineID = ID
            resSummaryRft.body()!!.result!![0].sewerID = SewerID
            resSummaryRft.body()!!.result!![0].sewerName = SewerName
            resSummaryRft.body()!!.result!![0].position = position
            // Both fields are assigned before sendMessage, so the handler sees the new data when
            // it runs.
            this@DialogFragmentRFT.dataRFT = ArrayList<EntityRFT.ResultBean>(resRft.body()!!.result!!)
            this@DialogFragmentRFT.dataSummaryRFT = resSummaryRft.body()!!.result!![0]
            GetRftHandler.sendMessage(msg)
        }
    }
}
