/*
 * Runs an inspection screen for the stations of a production line: it loads the stations from the
 * web API into a horizontal staggered grid, lets the user correct a station's operation and
 * operator through two autocomplete fields, pick a verdict and submit it. A station selection
 * arrives through UpdateOPText, which the line adapter receives as a callback, and a small state
 * machine in StatusControl enables buttons in the order selection, verdict, then submit. The
 * verdict is kept in selectedQAType between the verdict buttons and the submit button. Every
 * server call is enqueued asynchronously, and its callback refreshes the adapter and returns the
 * screen to its starting state. PageLoad must have built the two autocomplete adapters before any
 * button that reads them is pressed.
 */
package com.obronix.inline.fragment

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obronix.inline.adapter.AutoCompleteLineUserAdapter
import com.obronix.inline.adapter.AutoCompleteOperationAdapter
import com.obronix.inline.adapter.InspectionLineAdapter
import com.obronix.inline.entity.EntityInlineInspection
import com.obronix.inline.entity.EntityResult
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.entity.LineMapping
import com.obronix.inline.entity.LineUser
import com.obronix.inline.entity.Operation
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.utility.MyAutoComplete
import com.obronix.inline.web.SciInlineWebAPI

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentInspection : SciFragment(), DialogFragmentReject.RejectCallBack {

    /**
     * Both autocomplete adapters are assigned only in PageLoad, and only when the matching static
     * list is non-null; reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var operationAdapter: AutoCompleteOperationAdapter
    private lateinit var lineUserAdapter: AutoCompleteLineUserAdapter
    /**
     * Stays null until the first successful LoadLineMapping. PageLoad also uses a non-null value
     * to tell a reload apart from first-time setup.
     */
    var inspectionLineAdapter: InspectionLineAdapter? = null
    /**
     * Set by ClickQA and reset to null by the InitilInspection state. The submit handler reads it,
     * and while it is null submit does nothing.
     */
    private var selectedQAType : QAType? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inspection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Initil()
    }
    /**
     * Attaches every click handler once. Each handler looks its views up again through view!! when
     * it runs instead of caching them.
     */
    fun Initil()
    {
        // Starts with all action buttons disabled, so nothing can be sent before a station is
        // selected.
        StatusControl(InspectionStatus.InitilInspection)

        // Sends operation and operator as two separate requests. UpdateOP returns early for a
        // value the checked station already has, so only the fields that changed reach the server.
        view!!.findViewById<Button>(R.id.btn_sewer_revise).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                UpdateOP(   "Operation", operationAdapter.GetSelectedItem().name, operationAdapter.GetSelectedItem().localName)
                UpdateOP(   "SewerID", lineUserAdapter.GetSelectedItem().employeeID, lineUserAdapter.GetSelectedItem().name)
            }

        })

        view!!.findViewById<Button>(R.id.btn_clear).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                ClearStation()
            }

        })

        // The dropdown opens only when the field already has focus. UpdateOPText clears focus
        // after filling the field, so a programmatic fill does not pop the list open.
        view!!.findViewById<MyAutoComplete>(R.id.inspect_op_name).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if(view!!.findViewById<MyAutoComplete>(R.id.inspect_op_name).isFocused)
                    view!!.findViewById<MyAutoComplete>(R.id.inspect_op_name).showDropDown()
            }

        })

        view!!.findViewById<MyAutoComplete>(R.id.inspect_selected_operation).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if(view!!.findViewById<MyAutoComplete>(R.id.inspect_selected_operation).isFocused)
                    view!!.findViewById<MyAutoComplete>(R.id.inspect_selected_operation).showDropDown()
            }

        })
        view!!.findViewById<Button>(R.id.btn_inspect_pass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The pass button doubles as the improve button: UpdateOPText sets its label to
                // the improve string for stations whose status is "Reject". A label that does not
                // match the pass string yields QAType.IMPROVE.
                if(view!!.findViewById<Button>(R.id.btn_inspect_pass).text==this@FragmentInspection.resources.getString(R.string.button_inspect_pass))
                    ClickQA( QAType.PASS)
                else
                    ClickQA( QAType.IMPROVE)
            }

        })
        view!!.findViewById<Button>(R.id.btn_inspect_reject).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                ClickQA(QAType.REJECT)
            }

        })
        view!!.findViewById<Button>(R.id.btn_inspect_cancel).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                // Cancel sends no request. The Complete state resets the buttons and clears the
                // checked station.
                StatusControl(InspectionStatus.Complete)
            }

        })
        view!!.findViewById<Button>(R.id.btn_inspect_submit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {


                // Submit is refused while the checked station lacks an operation or an operator;
                // CheckOP has already shown the warning.
                if (!CheckOP())
                    return

                // Pass and improve post immediately. Reject opens a dialog, and the dialog's
                // submission comes back through AfterRejectSubmit. With no verdict chosen, nothing
                // is sent.
                when (selectedQAType){
                    QAType.PASS ->{UpdatePass()}
                    QAType.IMPROVE -> {UpdateImprove()}
                    null -> {}
                    QAType.REJECT ->{
                        // Uses the activity's framework fragmentManager. Any fragment already
                        // tagged "dialog" is removed in the same transaction, so only one reject
                        // dialog is shown at a time.
                        val ft =
                            activity!!.fragmentManager.beginTransaction()
                        val prev =
                            activity!!.fragmentManager.findFragmentByTag("dialog")
                        if (prev != null) {
                            ft.remove(prev)
                        }
                        ft.addToBackStack(null)

                        val dialogFragment = DialogFragmentReject()

                        val args = Bundle()
                        // The checked station is handed to the dialog under the key "lineMapping".
                        args.putSerializable("lineMapping", inspectionLineAdapter!!.GetCheckedItem())
                        dialogFragment.arguments = args
                        // The target fragment lets the dialog reach this fragment, which
                        // implements RejectCallBack; the request code passed is 0.
                        dialogFragment.setTargetFragment(this@FragmentInspection, 0)
                        dialogFragment.show(ft, "dialog")
                    }

                }
            }

        })




        setupUI(view!!.findViewById<ConstraintLayout>(R.id.constraintLayout_inspection))


    }

    /**
     * The verdicts a station can receive. IMPROVE is offered in place of PASS for a station
     * already marked "Reject".
     */
    enum class QAType{
        PASS,
        REJECT,
        IMPROVE
    }

    /**
     * Moves to AfterQA first, which enables submit and cancel. It then pushes the current
     * autocomplete selections to the server before highlighting the chosen button. Because
     * UpdateOP skips unchanged values, a click with untouched fields sends no update request.
     */
    private fun ClickQA(qaType :QAType)
    {
        StatusControl(InspectionStatus.AfterQA)
        selectedQAType = qaType
        UpdateOP(   "Operation", operationAdapter.GetSelectedItem().name, operationAdapter.GetSelectedItem().localName)
        UpdateOP(   "SewerID", lineUserAdapter.GetSelectedItem().employeeID, lineUserAdapter.GetSelectedItem().name)



        when (qaType)
        {
            QAType.PASS ->
            {
                view!!.findViewById<Button>(R.id.btn_inspect_pass).background = activity?.getDrawable(R.drawable.ic_button_inspect_pass_clicked)?: throw NullPointerException()
                view!!.findViewById<Button>(R.id.btn_inspect_reject).background = activity?.getDrawable(R.drawable.ic_button_inspect_reject)?: throw NullPointerException()

            }
            QAType.REJECT ->{

                view!!.findViewById<Button>(R.id.btn_inspect_reject).background = activity?.getDrawable(R.drawable.ic_button_inspect_reject_clicked)?: throw NullPointerException()
                // The unclicked pass button goes back to whichever icon matches its current role.
                // For a rejected station its label is the improve string, so it gets the improve
                // icon rather than the pass icon.
                if(view!!.findViewById<Button>(R.id.btn_inspect_pass).text==this@FragmentInspection.resources.getString(R.string.button_inspect_pass))
                    view!!.findViewById<Button>(R.id.btn_inspect_pass).background = activity?.getDrawable(R.drawable.ic_button_inspect_pass)?: throw NullPointerException()
                else
                    view!!.findViewById<Button>(R.id.btn_inspect_pass).background = activity?.getDrawable(R.drawable.ic_button_inspect_improve)?: throw NullPointerException()



            }
            QAType.IMPROVE ->{
                view!!.findViewById<Button>(R.id.btn_inspect_pass).background = activity?.getDrawable(R.drawable.ic_button_inspect_improve_clicked)?: throw NullPointerException()
                view!!.findViewById<Button>(R.id.btn_inspect_reject).background = activity?.getDrawable(R.drawable.ic_button_inspect_reject)?: throw NullPointerException()
            }
        }
    }

     /**
      * Checks operation before operator and stops at the first empty one. A station with an empty
      * operation and an empty operator shows only the operation warning.
      */
     fun CheckOP(): Boolean
     {

            if(inspectionLineAdapter!!.GetCheckedItem().operation.length == 0)
            {
                MessageDialog.Show("Warning", this@FragmentInspection.resources.getString(R.string.inspect_operation_check),activity)
                return false
            }
            if(inspectionLineAdapter!!.GetCheckedItem().sewerID.length == 0)
            {
                MessageDialog.Show("Warning", this@FragmentInspection.resources.getString(R.string.inspect_operator_check),activity)
                return false
            }

         return true
    }
    /**
     * Builds the inspection header from the shared InlineInfo values plus the checked station's
     * number, operation and operator, and posts it as JSON with the station id in the call. Throws
     * NullPointerException when no adapter exists.
     */
    fun UpdatePass()
    {

        val lineMapping = inspectionLineAdapter?.GetCheckedItem()?: throw NullPointerException()
        val inspectionHeader = EntityInlineInspection(
                    InlineInfo.styleUkey,
                    InlineInfo.factory,
                    InlineInfo.location,
                    InlineInfo.team,
                    InlineInfo.line,
                    lineMapping.no,
                    lineMapping.operation,
                    lineMapping.sewerID,
                    InlineInfo.ID,
                    InlineInfo.shift)

        val json = inspectionHeader.ToJson()
        val body = RequestBody.create(MediaType.parse("application/json")
            ,json)
        val call = SciInlineWebAPI.UpdatePass(
            lineMapping.id.toString(),
            body)

            // The progress indicator goes up before the request, and every callback path hides it
            // first.
            showProgress(true)
            call.enqueue(object : Callback<EntityResult> {
                override fun onResponse(call: Call<EntityResult>?, response: Response<EntityResult>?) {
                    showProgress(false)
                    if (response?.body() == null)
                    {
                        // On a response without a body, the server's error body text goes into the
                        // warning. If the fragment has no activity by then, the message is
                        // dropped.
                        MessageDialog.Show("Warning", "Update Pass failure! (" + response!!.errorBody()!!.string() + ")",  activity ?: return)
                        return
                    }

                    // Only a result greater than zero counts as success. Zero or a negative result
                    // leaves the screen unchanged and shows nothing.
                    if (response?.body()!!.result > 0) {
                        // SetItemStatus takes no station argument, so it is called before
                        // Complete, whose ClearChecked call drops the checked station.
                        inspectionLineAdapter!!.SetItemStatus("Pass")
                        StatusControl(InspectionStatus.Complete)
                        inspectionLineAdapter!!.RefreshRftInfo()
                    }
                }

                override fun onFailure(call: Call<EntityResult>?, t: Throwable?) {
                    showProgress(false)
                    MessageDialog.Show("Warning", "Update Pass failure!"+t!!.message,  activity ?: return)
                }
            })


    }

    /**
     * Improve sends only the station id and InlineInfo.ID, with no JSON body. On success the
     * station is marked "Fixed".
     */
    fun UpdateImprove()
    {

        val lineMapping = inspectionLineAdapter?.GetCheckedItem() ?: throw NullPointerException()
        val call = SciInlineWebAPI.UpdateImprove(
            lineMapping.id.toString(),
            InlineInfo.ID)


        showProgress(true)
        call.enqueue(object : Callback<EntityResult> {
            override fun onResponse(call: Call<EntityResult>?, response: Response<EntityResult>?) {
                showProgress(false)
                if (response?.body() == null)
                {
                    MessageDialog.Show("Warning", "Update Improve failure! (" + response!!.errorBody()!!.string() + ")",  activity ?: return)
                    return
                }

                if (response?.body()!!.result > 0) {
                    inspectionLineAdapter!!.SetItemStatus("Fixed")
                    StatusControl(InspectionStatus.Complete)
                    inspectionLineAdapter!!.RefreshRftInfo()
                }
            }

            override fun onFailure(call: Call<EntityResult>?, t: Throwable?) {
                showProgress(false)
                MessageDialog.Show("Warning", "Update Improve failure!"+t!!.message,  activity ?: return)
            }
        })

    }
    /**
     * Resets a station on the server. On success it blanks the station's operator, operation and
     * status locally and returns the screen to its starting state.
     */
    private fun ClearStation()
    {

        // The station is captured before the request, so the success path edits this same object
        // even if another station is checked while the call is in flight.
        val lineMapping = inspectionLineAdapter?.GetCheckedItem()?:throw NullPointerException()
        val call = SciInlineWebAPI.ClearStation(
            lineMapping.id,
            InlineInfo.ID)


        showProgress(true)
        call.enqueue(object : Callback<EntityResult> {
            override fun onResponse(call: Call<EntityResult>?, response: Response<EntityResult>?) {
                showProgress(false)
                if (response?.body() == null)
                {
                    MessageDialog.Show("Warning", "ClearStation Response failure! (" + response!!.errorBody()!!.string() + ")",  activity ?: return)
                    return
                }

                // Fields are cleared in place on the captured item: rft becomes "0%", roving
                // becomes "0", and the text fields become empty.
                if (response?.body()!!.result > 0) {
                    lineMapping.status = ""
                    lineMapping.sewerID = ""
                    lineMapping.operation = ""
                    lineMapping.name = ""
                    lineMapping.localOperation = ""

                    lineMapping.rft = "0%"
                    lineMapping.roving = "0"
                    this@FragmentInspection.inspectionLineAdapter!!.SetItemStatus("")

                    StatusControl(InspectionStatus.Complete)

                    inspectionLineAdapter!!.RefreshRftInfo()


                } else {
                    // Unlike the other updates, a non-positive result here shows the body's value
                    // field in the warning.
                    MessageDialog.Show("Warning", "ClearStation Response failure! (" + response!!.body()!!.value + ")",  activity ?: return)
                }
            }

            override fun onFailure(call: Call<EntityResult>?, t: Throwable?) {
                showProgress(false)
                MessageDialog.Show("Warning", "ClearStation failure!"+t!!.message,  activity ?: return)
            }
        })

    }

    /**
     * Changes one field of the checked station. key "Operation" must match an operation name and
     * key "SewerID" an employee ID from the loaded static lists; any other key skips both checks.
     * text is the display value handed to the adapter after success.
     */
    fun UpdateOP(key:String,value:String,text:String){
        // Throws NullPointerException when the operation list has not been loaded, even before any
        // validation runs.
        if (key =="Operation" && !(Operation.operationList?: throw NullPointerException()).map { it -> it.name }.contains(value)) {

            MessageDialog.Show("Warning", this@FragmentInspection.resources.getString(R.string.inspect_operation_check2, value),
                activity?: throw NullPointerException()
            )
            return
        }

        if(key =="SewerID" && !(LineUser.lineUserList?: throw NullPointerException()).map { it -> it.employeeID }.contains(value))
        {
            MessageDialog.Show("Warning", this@FragmentInspection.resources.getString(R.string.inspect_operator_check2,value),activity?: throw NullPointerException())
            return
        }
        // A value equal to what the station already holds sends nothing. This is what lets ClickQA
        // and the revise button call UpdateOP for both fields on every click.
        val line = inspectionLineAdapter?.GetCheckedItem()?: throw NullPointerException()
        if(key=="SewerID" && line.sewerID == value )
            return
        if(key=="Operation" && line.operation == value )
            return
        // The body is assembled by string concatenation. For key "SewerID" and value E1, it reads
        // {"key":"SewerID","value":"E1","editName":"<InlineInfo.ID>"}.
        val body = RequestBody.create(MediaType.parse("application/json")
            ,"{\"key\":\""+key+"\",\"value\":\""+value+"\",\"editName\":\""+InlineInfo.ID+"\"}")
        val call = SciInlineWebAPI.UpdateOP(line.id,
            body)


        showProgress(true)
        call.enqueue(object : Callback<EntityResult> {
            override fun onResponse(call: Call<EntityResult>?, response: Response<EntityResult>?) {
                showProgress(false)
                if (response?.body() == null)
                {
                    MessageDialog.Show("Warning", "Update $key failure! (" + response!!.errorBody()!!.string() + ")",  activity ?: return)
                    return
                }

                if (response?.body()!!.result > 0) {
                    // The adapter is updated only after the server accepts the change, so the
                    // local and server values stay in step.
                    inspectionLineAdapter!!.SetCheckedValue(key,value,text)

                }
            }

            override fun onFailure(call: Call<EntityResult>?, t: Throwable?) {
                showProgress(false)
                MessageDialog.Show("Warning", "Update $key failure!"+t!!.message,  activity ?: return)
            }
        })
    }
    enum class InspectionStatus{
        InitilInspection,
        AfterSelectOP,
        AfterQA,
        Complete
    }
    /**
     * Four states drive the buttons. Initil and Complete lead to InitilInspection, a station
     * selection leads to AfterSelectOP, and a verdict click leads to AfterQA.
     */
    fun StatusControl(itemStatus : InspectionStatus)
    {
        // A page whose view has gone has no buttons left to set.
        if (view == null) return
        when(itemStatus)
        {
            // Complete reuses the InitilInspection reset, then unchecks the station in the
            // adapter.
            InspectionStatus.Complete->{
                StatusControl(InspectionStatus.InitilInspection)
                inspectionLineAdapter!!.ClearChecked()

            }
            // Disables all six action buttons, empties both fields, restores the default icons and
            // forgets the verdict. The pass button's label is left as UpdateOPText last set it.
            InspectionStatus.InitilInspection->{
                view!!.findViewById<Button>(R.id.btn_inspect_pass).isEnabled = false
                view!!.findViewById<Button>(R.id.btn_inspect_reject).isEnabled = false
                view!!.findViewById<Button>(R.id.btn_inspect_submit).isEnabled = false
                view!!.findViewById<Button>(R.id.btn_inspect_cancel).isEnabled = false
                view!!.findViewById<Button>(R.id.btn_sewer_revise).isEnabled = false
                view!!.findViewById<Button>(R.id.btn_clear).isEnabled = false

                view!!.findViewById<MyAutoComplete>(R.id.inspect_op_name).setText("")
                view!!.findViewById<MyAutoComplete>(R.id.inspect_selected_operation).setText("")

                view!!.findViewById<Button>(R.id.btn_inspect_pass).background = activity?.getDrawable(R.drawable.ic_button_inspect_pass)?: throw NullPointerException()
                view!!.findViewById<Button>(R.id.btn_inspect_reject).background = activity?.getDrawable(R.drawable.ic_button_inspect_reject)?: throw NullPointerException()

                selectedQAType = null
            }
            // With a station selected, the verdict, revise and clear buttons open up; submit and
            // cancel wait for a verdict.
            InspectionStatus.AfterSelectOP->{
                view!!.findViewById<Button>(R.id.btn_inspect_pass).isEnabled = true
                view!!.findViewById<Button>(R.id.btn_inspect_reject).isEnabled = true
                view!!.findViewById<Button>(R.id.btn_inspect_submit).isEnabled = false
                view!!.findViewById<Button>(R.id.btn_inspect_cancel).isEnabled = false
                view!!.findViewById<Button>(R.id.btn_sewer_revise).isEnabled = true
                view!!.findViewById<Button>(R.id.btn_clear).isEnabled = true

            }
            // Only submit and cancel change here; revise and clear keep the state AfterSelectOP
            // gave them.
            InspectionStatus.AfterQA->{
                view!!.findViewById<Button>(R.id.btn_inspect_pass).isEnabled = true
                view!!.findViewById<Button>(R.id.btn_inspect_reject).isEnabled = true
                view!!.findViewById<Button>(R.id.btn_inspect_submit).isEnabled = true
                view!!.findViewById<Button>(R.id.btn_inspect_cancel).isEnabled = true
            }
        }
    }
    /**
     * Works out whether this is a reload or first-time setup from inspectionLineAdapter. A reload
     * only fetches the stations again. First-time setup also loads the sketches and builds the
     * autocomplete adapters.
     */
    fun PageLoad()
    {

        // Once the adapter exists, the sketches and autocomplete adapters are not rebuilt, so
        // later changes to the static lists do not reach the fields.
        if(inspectionLineAdapter !=null)
        {
            LoadLineMapping()
            return
        }


            StatusControl(InspectionStatus.InitilInspection)

        var img1 = view!!.findViewById<ImageView>(R.id.img_sketch1)
        var img2 = view!!.findViewById<ImageView>(R.id.img_sketch2)
        val url = SciInlineWebAPI.GetWebAPI()

        // The first sketch URL is the API base plus "api/Inspection/GetSketch/", then styleUkey,
        // location and "Pic1", separated by slashes. Disk and memory caching are both off, so
        // every page load fetches the image again.
        Glide.with(this).load(url + "api/Inspection/GetSketch/" + InlineInfo.styleUkey + "/" + InlineInfo.location + "/" + "Pic1")
            .listener(object : RequestListener<String, GlideDrawable> {
                override fun onException(
                    e: Exception?,
                    model: String?,
                    target: Target<GlideDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    img1.visibility = View.GONE
                    // Returning false leaves Glide's default handling in place; the listener only
                    // toggles visibility, hiding the view on failure and showing it on success.
                    return false
                }

                override fun onResourceReady(
                    resource: GlideDrawable?,
                    model: String?,
                    target: Target<GlideDrawable>?,
                    isFromMemoryCache: Boolean,
                    isFirstResource: Boolean
                ): Boolean {
                    img1.visibility = View.VISIBLE
                    return false
                }
            })
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .dontTransform()
            .into(img1)



        // Same request as the first sketch with "Pic2", shown in the second image view.
        Glide.with(this).load(url + "api/Inspection/GetSketch/" + InlineInfo.styleUkey + "/" + InlineInfo.location + "/" + "Pic2")
            .listener(object : RequestListener<String, GlideDrawable> {
                override fun onException(
                    e: Exception?,
                    model: String?,
                    target: Target<GlideDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                   img2.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: GlideDrawable?,
                    model: String?,
                    target: Target<GlideDrawable>?,
                    isFromMemoryCache: Boolean,
                    isFirstResource: Boolean
                ): Boolean {
                    img2.visibility = View.VISIBLE
                    return false
                }
            })
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .dontTransform()
            .into(img2)


        LoadLineMapping()



        // Each autocomplete adapter is built only when its static list is loaded. Otherwise the
        // lateinit field stays unset.
        if (LineUser.lineUserList != null) {
            val lineuserList = LineUser.lineUserList
            lineUserAdapter = AutoCompleteLineUserAdapter(
                activity,
                R.layout.auto_complete_item,
                lineuserList,
                view!!.findViewById<MyAutoComplete>(R.id.inspect_op_name)
            )

            view!!.findViewById<MyAutoComplete>(R.id.inspect_op_name).setAdapter(lineUserAdapter)
            // Suggestions appear after a single typed character.
            view!!.findViewById<MyAutoComplete>(R.id.inspect_op_name).setThreshold(1)
            view!!.findViewById<MyAutoComplete>(R.id.inspect_op_name)
                .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

                        // Only the picked position is stored. The revise button and ClickQA later
                        // read it through GetSelectedItem.
                        lineUserAdapter.setSelectedItem(p2)

                    }
                })
        }


        if (Operation.operationList != null) {
            val operationList = Operation.operationList
            operationAdapter = AutoCompleteOperationAdapter(
                activity,
                R.layout.auto_complete_item,
                operationList,
                view!!.findViewById<MyAutoComplete>(R.id.inspect_selected_operation)
            )
            view!!.findViewById<MyAutoComplete>(R.id.inspect_selected_operation)
                .setAdapter(operationAdapter)
            view!!.findViewById<MyAutoComplete>(R.id.inspect_selected_operation).setThreshold(1)
            view!!.findViewById<MyAutoComplete>(R.id.inspect_selected_operation)
                .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                        operationAdapter.setSelectedItem(p2)


                    }
                })
        }
    }
   /**
    * Passed to InspectionLineAdapter as a function reference. It fills both fields from the given
    * operation and operator and moves to AfterSelectOP.
    */
   internal fun UpdateOPText(operation:Operation.ResultBean, operator:LineUser.ResultBean, status:String)
    {
        // Focus is cleared first, so the fields' click handlers will not open their dropdowns
        // until the user focuses them again.
        view!!.findViewById<MyAutoComplete>(R.id.inspect_op_name).clearFocus()
        view!!.findViewById<MyAutoComplete>(R.id.inspect_selected_operation).clearFocus()

        // The selections are set directly, so pressing revise or a verdict button without touching
        // the dropdowns sends the station's current values, which UpdateOP then skips as
        // unchanged.
        operationAdapter.selectedItem = operation
        lineUserAdapter.selectedItem = operator

        view!!.findViewById<MyAutoComplete>(R.id.inspect_selected_operation).setText(operation.localName)
        view!!.findViewById<MyAutoComplete>(R.id.inspect_op_name).setText(operator.employeeID)

        // A station whose status is "Reject" turns the pass button into an improve button, with
        // both its icon and label changed. The click handler relies on that label.
        if(status == "Reject")
        {
            view!!.findViewById<Button>(R.id.btn_inspect_pass).background = activity?.getDrawable(R.drawable.ic_button_inspect_improve)?: throw NullPointerException()
            view!!.findViewById<Button>(R.id.btn_inspect_pass).text = activity?.getString(R.string.button_inspect_improve)?: throw NullPointerException()
        }
        else{
            view!!.findViewById<Button>(R.id.btn_inspect_pass).background = activity?.getDrawable(R.drawable.ic_button_inspect_pass)?: throw NullPointerException()
            view!!.findViewById<Button>(R.id.btn_inspect_pass).text = activity?.getString(R.string.button_inspect_pass)?: throw NullPointerException()
        }
        view!!.findViewById<Button>(R.id.btn_inspect_reject).background = activity?.getDrawable(R.drawable.ic_button_inspect_reject)?: throw NullPointerException()

        StatusControl(InspectionStatus.AfterSelectOP)
    }
    /**
     * Fetches every station, splits the stations into two runs by seq, pads the shorter run with a
     * sentinel item whose seq is 99999999, and hands the joined list to the adapter.
     */
    private fun LoadLineMapping()
    {


            val call = SciInlineWebAPI.GetLineMapping(
            )
            showProgress(true)
            call.enqueue(object : Callback<LineMapping> {
                override fun onResponse(call: Call<LineMapping>?, response: Response<LineMapping>?) {
                    showProgress(false)
                    // A response that arrives after the view is gone is ignored; the progress
                    // indicator has already been hidden.
                    if (view == null) return
                    if (response?.body() == null || response.body()!!.result!!.isEmpty()) {
                        MessageDialog.Show("Warning", "LineMapping data not found!", activity ?: throw NullPointerException())
                        return
                    }
                    var lineMappingListLeft: List<LineMapping.ResultBean> = listOf<LineMapping.ResultBean>()
                    var lineMappingListRight: List<LineMapping.ResultBean> = listOf<LineMapping.ResultBean>()
                    var endItem : LineMapping.ResultBean = LineMapping.ResultBean()
                    endItem.seq = 99999999

                    var lineMappingListResult: List<LineMapping.ResultBean>
                    // Half of the station count, rounded up. For 5 stations it is 3; it also
                    // becomes the grid's span count.
                    val middleLength = Math.ceil(response.body()!!.result!!.size.toDouble() / 2).toInt()

                    // For English, each station's localOperation is overwritten with its
                    // operation, so the field shows that value.
                    if(InlineInfo.language == "English")
                    {
                        response.body()!!.result!!.forEach { i-> i.localOperation = i.operation }
                    }

                    // Type "U": seq up to middleLength goes left and the rest goes right. For seq
                    // 1 to 5, left is 1,2,3 and right is 4,5 plus the sentinel, giving the list
                    // sentinel,5,4,1,2,3.
                    if(InlineInfo.type =="U")
                    {
                        response.body()!!.result!!.sortedBy { it.seq }.forEach { lineMapping ->
                            if (lineMapping.seq <= middleLength)
                                lineMappingListLeft += lineMapping
                            else
                                lineMappingListRight += lineMapping
                        }

                        // The sentinel evens the two runs. When the runs are already the same
                        // size, nothing is added.
                        if(lineMappingListLeft.size > lineMappingListRight.size)
                            lineMappingListRight += endItem
                        else if(lineMappingListLeft.size < lineMappingListRight.size)
                            lineMappingListLeft += endItem

                        lineMappingListResult = lineMappingListRight.sortedByDescending { it.seq } + lineMappingListLeft
                    }
                    else
                    {
                        response.body()!!.result!!.sortedBy { it.seq }.forEach { lineMapping ->
                            if (lineMapping.seq %4  <= 1)
                                lineMappingListLeft += lineMapping
                            else
                                lineMappingListRight += lineMapping
                        }
                        if(lineMappingListLeft.size > lineMappingListRight.size)
                            lineMappingListRight += endItem
                        else if(lineMappingListLeft.size < lineMappingListRight.size)
                            lineMappingListLeft += endItem

                        lineMappingListResult = lineMappingListRight.sortedBy { it.seq } + lineMappingListLeft.sortedBy { it.seq }
                    }


                    // The adapter and layout manager are created once. Later loads only swap the
                    // list, so the span count stays the one computed on the first load.
                    if(inspectionLineAdapter ==null) {
                        inspectionLineAdapter = InspectionLineAdapter(
                            true,
                            activity,
                            lineMappingListResult,
                            ::UpdateOPText,
                            loadDialog
                        )
                        view!!.findViewById<RecyclerView>(R.id.inspection_line_mapping).adapter =
                            inspectionLineAdapter

                        view!!.findViewById<RecyclerView>(R.id.inspection_line_mapping)
                            .layoutManager =
                            StaggeredGridLayoutManager(
                                middleLength,
                                StaggeredGridLayoutManager.HORIZONTAL
                            )
                    } else{
                        inspectionLineAdapter!!.SetlineMappingList(lineMappingListResult)
                    }
                }

                // A failed request only hides the progress indicator and shows no message.
                override fun onFailure(call: Call<LineMapping>?, t: Throwable?) {
                    showProgress(false)
                }
            })

    }

    /**
     * Called through RejectCallBack after the reject dialog submits. It marks the station "Reject"
     * before Complete unchecks it, then refreshes the adapter's rft info.
     */
    override fun AfterRejectSubmit() {
        inspectionLineAdapter!!.SetItemStatus("Reject")
        StatusControl(InspectionStatus.Complete)
        inspectionLineAdapter!!.RefreshRftInfo()
    }

}
