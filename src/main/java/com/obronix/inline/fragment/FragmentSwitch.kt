/*
 * Lets the user switch the working line by choosing a line, typing a style and picking a brand,
 * season and location, then sends the choice to the server. Checking a style fetches its
 * brand-season records in the background into listBrandSeason. The brand, season and location
 * spinners are then filled from those records in a cascade: the brand spinner feeds
 * GetSeasonFromBrand, which feeds GetLocationItem. validatedStyle ties the style field to the
 * records the spinners show, so SubmitClick only goes ahead when they agree. A successful submit
 * copies the choices into InlineInfo and runs SubmitTask's chain of server calls.
 */
package com.obronix.inline.fragment

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.obronix.inline.entity.BrandSeason
import com.obronix.inline.entity.EntityLine
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.inline.MainActivity
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.utility.MyAutoComplete
import com.obronix.inline.web.SciInlineWebAPI

/**
 * One screen of MainActivity; its handlers read the activity and the shared InlineInfo and
 * EntityLine objects.
 */
class FragmentSwitch  : SciFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_switch, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Initial()
    }

    /**
     * Runs from onViewCreated because every lookup goes through view!!, which is only set once the
     * layout exists. The line-mapping spinner gets its fixed entries from a resource array, and
     * the shift and line fields start from the values stored in InlineInfo.
     */
    fun Initial(){
        val adapterLineMapping = ArrayAdapter.createFromResource(
                this@FragmentSwitch.activity, R.array.spinner_line_mapping,R.layout.spinner_item)
        view!!.findViewById<Spinner>(R.id.spinner_line_mapping).adapter=adapterLineMapping

        view!!.findViewById<TextView>(R.id.text_shift).setText(InlineInfo.shift)

        view!!.findViewById<MyAutoComplete>(R.id.edit_line).setText(InlineInfo.line)

        // Leaving the style field starts the server check, so the spinners fill without a button
        // press.
        view!!.findViewById<EditText>(R.id.edit_style).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    StyleValidating()
                }
            }
        }

        // Hide the keyboard on search/done or a plain Enter press
        view!!.findViewById<EditText>(R.id.edit_style).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, id: Int, event: KeyEvent?): Boolean {
                // && binds tighter than ||, so the Enter branch needs a non-null key-down event,
                // while the search and done actions match whatever the event is.
                if (id == EditorInfo.IME_ACTION_SEARCH || id == EditorInfo.IME_ACTION_DONE || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Shift+Enter returns false, which leaves the key to the field's default
                    // handling.
                    if (event == null || !event.isShiftPressed) {
                        HideSoftKeyboard()
                        return true
                    }
                }
                return false
            }
        })

        // Picking a brand rebuilds the season list, and through it the locations; picking a season
        // rebuilds only the locations.
        view!!.findViewById<Spinner>(R.id.spinner_brand).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                GetSeasonFromBrand()
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {   }
        }

        view!!.findViewById<Button>(R.id.switch_submit_button).setOnClickListener { SubmitClick() }

        view!!.findViewById<Spinner>(R.id.spinner_season).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                GetLocationItem()
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {   }
        }

        setupUI(view!!.findViewById<ConstraintLayout>(R.id.constraintLayout_switch))

        // When lineList is null, the line field gets no suggestions and no check on losing focus.
        val listLine = EntityLine.lineList
        if (listLine != null) {
            view!!.findViewById<MyAutoComplete>(R.id.edit_line).setAdapter(ArrayAdapter(this@FragmentSwitch.activity,
                    android.R.layout.simple_dropdown_item_1line, listLine))
            // A threshold of 1 shows suggestions after the first typed character.
            view!!.findViewById<MyAutoComplete>(R.id.edit_line).threshold = 1
            view!!.findViewById<MyAutoComplete>(R.id.edit_line).onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    if (!hasFocus) {
                        // The typed line must equal an entry exactly (a case-sensitive string
                        // match). An empty field is not warned about here; SubmitClick reports
                        // that case.
                        if (EntityLine.lineList!!.find { n -> n == view!!.findViewById<MyAutoComplete>(R.id.edit_line).getText().toString() } == null) {
                            if(view!!.findViewById<MyAutoComplete>(R.id.edit_line).getText().toString().length!=0) {
                                MessageDialog.Show("Warning",
                                        resources.getString(R.string.switch_line_check)
                                        ,activity!!)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty style does nothing. Otherwise the text is saved as validatedStyle when the check
     * starts, not when its result comes back, and a new StyleCheckTask is created for each call.
     */
    fun StyleValidating() {
        val style = view!!.findViewById<EditText>(R.id.edit_style).text.toString()
        if (style.length != 0) {
            validatedStyle = style
            mStyleCheckTask = StyleCheckTask()
            mStyleCheckTask!!.execute(style)
        }
    }

    /**
     * Checks run in a fixed order: line given, line known, style given, then a selection in brand,
     * season and location, then the style matching validatedStyle. The first failure shows its
     * message and ends the method.
     */
    fun SubmitClick() {
        if (TextUtils.isEmpty(view!!.findViewById<MyAutoComplete>(R.id.edit_line).text.toString())) {
            MessageDialog.Show("Warning",
                    resources.getString(R.string.switch_line_check_empty),activity!!)
            return
        }

        if(EntityLine.lineList!!.find { s -> s==view!!.findViewById<MyAutoComplete>(R.id.edit_line).text.toString()}==null){
            MessageDialog.Show("Warning",
                    resources.getString(R.string.switch_line_check)
                    ,activity!!)
            view!!.findViewById<MyAutoComplete>(R.id.edit_line).requestFocus()
            return
        }

        if(TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.edit_style).text.toString())){
            MessageDialog.Show("Warning",
                    resources.getString(R.string.switch_style_check_empty),activity!!)
            return
        }

        if(view!!.findViewById<Spinner>(R.id.spinner_brand).selectedItem==null){
            MessageDialog.Show("Warning",
                    resources.getString(R.string.switch_brand_check_empty),activity!!)
            return
        }

        if(view!!.findViewById<Spinner>(R.id.spinner_season).selectedItem==null){
            MessageDialog.Show("Warning",
                    resources.getString(R.string.switch_season_check_empty),activity!!)
            return
        }

        if(view!!.findViewById<Spinner>(R.id.spinner_location).selectedItem==null){
            MessageDialog.Show("Warning",
                    resources.getString(R.string.switch_location_check_empty),activity!!)
            return
        }

        // A style still being typed has not been checked yet: check it, and let the user submit
        // again once the spinners show its brands.
        if (view!!.findViewById<EditText>(R.id.edit_style).text.toString() != validatedStyle) {
            StyleValidating()
            return
        }

        // From here on, every value is known to be present, so the choices are copied into the
        // shared InlineInfo for other screens and the server calls.
        InlineInfo.line=view!!.findViewById<MyAutoComplete>(R.id.edit_line).text.toString()
        InlineInfo.brand=view!!.findViewById<Spinner>(R.id.spinner_brand).selectedItem.toString()
        InlineInfo.season=view!!.findViewById<Spinner>(R.id.spinner_season).selectedItem.toString()
        InlineInfo.style=view!!.findViewById<EditText>(R.id.edit_style).text.toString()
        InlineInfo.location=view!!.findViewById<Spinner>(R.id.spinner_location).selectedItem.toString()
        InlineInfo.type=view!!.findViewById<Spinner>(R.id.spinner_line_mapping).selectedItem.toString()

        // The key comes from the first record with the chosen brand and season; location is not
        // part of the filter. With records (B1,S1,L1,k1) and (B1,S1,L2,k2) the key is k1 whichever
        // location is picked.
        InlineInfo.styleUkey=listBrandSeason.filter { it.brandID==InlineInfo.brand && it.seasonID==InlineInfo.season }[0].styleUkey!!

        (activity as MainActivity).SetBottomStatus()

        // The keyboard is hidden only if some view in the activity has focus, since its window
        // token is needed.
        val v = activity!!.currentFocus
        if (v != null) {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }

        showProgress(true)
        SubmitTask().execute(null)
    }

    /**
     * Holds the check that is running; onPostExecute and onCancelled set it back to null.
     */
    private var mStyleCheckTask: StyleCheckTask? = null
    /** The style whose brands, seasons and locations the spinners were last loaded for. */
    private var validatedStyle = ""
    /**
     * Shows progress while the server fetch runs. The API returns a status string: "OK" means
     * success, and any other text is shown to the user as a toast.
     */
    inner class StyleCheckTask : AsyncTask<String, Void, Boolean>() {
        private var result = ""

        override fun onPreExecute() {
            super.onPreExecute()
            showProgress(true)
        }

        override fun doInBackground(vararg params: String?): Boolean {
            // SetListBrandSeason is passed in as the callback that receives the fetched records.
            result=SciInlineWebAPI.GetBrandSeason(params[0]!!, this@FragmentSwitch::SetListBrandSeason)
            return result == "OK"
        }

        override fun onPostExecute(success: Boolean?) {
            mStyleCheckTask = null
            showProgress(false)
            // The fragment's view may be gone by the time the fetch ends, and the code below needs
            // it.
            if (view == null) return
            if (success!!) {
                // A successful fetch with no records means the style has no brands: the user is
                // warned, focus returns to the style field and the spinners are emptied.
                if (listBrandSeason.size==0){
                    MessageDialog.Show("Warning",resources.getString(R.string.switch_style_check),activity!!)
                    view!!.findViewById<EditText>(R.id.edit_style).requestFocus()
                    ClearSpinner()
                    return
                }

                var arrayAdapterBrand = ArrayAdapter<String>(this@FragmentSwitch.activity, R.layout.spinner_item, listBrand)
                view!!.findViewById<Spinner>(R.id.spinner_brand).adapter = arrayAdapterBrand
                // Called directly so the season and location spinners follow the new brand list at
                // once.
                GetSeasonFromBrand()
            } else {
                ClearSpinner()
                Toast.makeText(this@FragmentSwitch.activity, result, Toast.LENGTH_SHORT).show()
            }
        }

        fun ClearSpinner(){
            view!!.findViewById<Spinner>(R.id.spinner_brand).adapter = null
            view!!.findViewById<Spinner>(R.id.spinner_season).adapter = null
            view!!.findViewById<Spinner>(R.id.spinner_location).adapter = null
        }

        override fun onCancelled() {
            super.onCancelled()
            mStyleCheckTask = null
            showProgress(false)
        }
    }

    var fragmentInspection:FragmentInspection?=null
    /**
     * Runs three server calls in sequence; each runs only if the one before returned "OK".
     * resultMsg keeps the first status that was not "OK", and that text is shown in the warning
     * dialog.
     */
    inner class SubmitTask : AsyncTask<Void, Void, Boolean>() {
        var resultMsg="OK"

        override fun doInBackground(vararg params: Void): Boolean {
            resultMsg = SciInlineWebAPI.GetLineUsers()
            if (resultMsg == "OK") {
                resultMsg = SciInlineWebAPI.GetOperation()
            }
            if (resultMsg == "OK") {
                resultMsg = SciInlineWebAPI.UpdateQCdata()
            }
            return resultMsg == "OK"
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            showProgress(false)
            // A page whose view has gone has nothing left to tell.
            if (view == null) return
            if (result) {
                // Drops the inspection page's adapter when this fragment holds a reference to that
                // page.
                if (fragmentInspection != null) {
                    fragmentInspection!!.inspectionLineAdapter=null
                }
                MessageDialog.Show("",resources.getString(R.string.switch_successfully),activity!!)
                // Moves to the bottom tab at index 2 after the success dialog is shown.
                activity!!.findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(2)!!.select()
            } else {
                MessageDialog.Show("Warning",resultMsg,activity!!)
            }
        }
    }

    /**
     * listBrandSeason keeps every record for the checked style; the three string lists are
     * distinct projections of it, one per spinner.
     */
    private var listBrand:MutableList<String> = ArrayList()
    private var listSeason:MutableList<String> = ArrayList()
    private var listLocation:MutableList<String> = ArrayList()
    private var listBrandSeason:List<BrandSeason.ResultBean> = ArrayList()
    /**
     * Keeps all records and rebuilds listBrand with each brandID once, in first-seen order: brands
     * [A, B, A] give [A, B]. A null list fails at !!.
     */
    fun SetListBrandSeason(_listBrandSeason:List<BrandSeason.ResultBean>?){
        listBrandSeason=_listBrandSeason!!
        listBrand=ArrayList<String>()
        for (item in _listBrandSeason.distinctBy { it.brandID }){
            listBrand.add(item.brandID!!)
        }
    }

    /**
     * Uses the selected brand to keep only its records, then takes each seasonID once. For records
     * (A,S1),(A,S2),(B,S1) with brand A this gives [S1, S2]. GetLocationItem is called at the end
     * so the locations match the new seasons.
     */
    fun GetSeasonFromBrand(){
        val brand=view!!.findViewById<Spinner>(R.id.spinner_brand).selectedItem.toString()
        listSeason=ArrayList<String>()
        for (item in listBrandSeason.filter { s->s.brandID!! == brand }.distinctBy { s->s.seasonID }){
            listSeason.add(item.seasonID!!)
        }
        val arrayAdapterSeason = ArrayAdapter<String>(this@FragmentSwitch.activity, R.layout.spinner_item, listSeason)
        view!!.findViewById<Spinner>(R.id.spinner_season).adapter = arrayAdapterSeason

        GetLocationItem()
    }

    /**
     * Filters on both the selected brand and season, then takes each location once. For
     * (A,S1,L1),(A,S1,L1),(A,S2,L2) with A and S1 the list is [L1].
     */
    fun GetLocationItem(){
        val brand=view!!.findViewById<Spinner>(R.id.spinner_brand).selectedItem.toString()
        val season=view!!.findViewById<Spinner>(R.id.spinner_season).selectedItem.toString()
        listLocation=ArrayList<String>()
        for (item in listBrandSeason.filter { s->s.brandID!! == brand && s.seasonID!! == season }.distinctBy { s->s.location }){
            listLocation.add(item.location!!)
        }
        val arrayAdapterLocation = ArrayAdapter<String>(this@FragmentSwitch.activity, R.layout.spinner_item, listLocation)
        view!!.findViewById<Spinner>(R.id.spinner_location).adapter = arrayAdapterLocation
    }
}
