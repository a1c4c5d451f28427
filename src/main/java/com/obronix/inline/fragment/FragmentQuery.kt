/*
 * A screen that shows query results under three tabs (yesterday, today and accumulated) in a
 * single RecyclerView. onCreateView inflates the two header layouts without attaching them. Each
 * tab click then moves the matching header into the query_header frame and passes that tab's list
 * to ClickStatusChange. PageLoad selects the today tab and calls LoadQueryData, which fetches the
 * data asynchronously, sorts the three lists and builds the adapter. Until that load succeeds, tab
 * clicks only restyle the tabs, because queryAdapter is still null.
 */
package com.obronix.inline.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.obronix.inline.adapter.QueryAdapter
import com.obronix.inline.entity.EntityQueryData
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.web.SciInlineWebAPI
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentQuery : SciFragment() {
    /**
     * The tab currently drawn as focused. It is null until the first ClickStatusChange call, so
     * that first call has no previous tab to reset.
     */
    var currentClicked: TextView? = null
    var header_yesterday: LinearLayout? = null
    var header_accumulated: LinearLayout? = null
    var queryAdapter: QueryAdapter? = null
    /**
     * These lists are replaced as whole objects on each successful load. The click handlers read
     * the fields when a tab is clicked, so they always pass the latest lists.
     */
    var ListYesterday: ArrayList<EntityQueryData.Result> = ArrayList()
    var ListToday: ArrayList<EntityQueryData.Result> = ArrayList()
    var ListAccumulated: ArrayList<EntityQueryData.Result> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with a null parent leaves these headers detached, so the same view objects can
        // be moved into query_header on every tab switch.
        header_yesterday = inflater.inflate(R.layout.query_yesterday_header, null) as LinearLayout
        header_accumulated =
            inflater.inflate(R.layout.query_accumulated_header, null) as LinearLayout
        return inflater.inflate(R.layout.fragment_query, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view.findViewById<TextView>(R.id.tab_query_yesterday).setOnClickListener {
            // A view can have only one parent. Clearing the frame first lets a header that is
            // already shown be added again without addView throwing IllegalStateException.
            this.view.findViewById<FrameLayout>(R.id.query_header).removeAllViews()
            this.view.findViewById<FrameLayout>(R.id.query_header)
                .addView(header_yesterday)
            ClickStatusChange(this.view.findViewById(R.id.tab_query_yesterday), ListYesterday)
        }
        this.view.findViewById<TextView>(R.id.tab_query_accu).setOnClickListener {
            this.view.findViewById<FrameLayout>(R.id.query_header).removeAllViews()
            this.view.findViewById<FrameLayout>(R.id.query_header)
                .addView(header_accumulated)
            ClickStatusChange(this.view.findViewById(R.id.tab_query_accu), ListAccumulated)
        }
        this.view.findViewById<TextView>(R.id.tab_query_today).setOnClickListener {
            this.view.findViewById<FrameLayout>(R.id.query_header).removeAllViews()
            // Today shares the yesterday header layout
            this.view.findViewById<FrameLayout>(R.id.query_header)
                .addView(header_yesterday)
            ClickStatusChange(this.view.findViewById(R.id.tab_query_today), ListToday)
        }
    }

    /**
     * Clicking the tab that is already selected resets its style and then focuses it again, so it
     * still ends up focused.
     */
    fun ClickStatusChange(
        clickView: TextView,
        listQueryData: List<EntityQueryData.Result>
    ) {
        if (currentClicked != null) {
            currentClicked!!.background =
                activity.getDrawable(R.drawable.ic_button_query)
            currentClicked!!.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.colorQueryButtonTextNoFocus
                )
            )
        }
        clickView.background = activity.getDrawable(R.drawable.ic_button_query_focus)
        clickView.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.colorQueryButtonTextFocus
            )
        )
        currentClicked = clickView
        // When the adapter exists, its list is swapped for the clicked tab's list and the whole
        // list is redrawn.
        if (queryAdapter != null) {
            queryAdapter!!.QueryDataList = listQueryData
            queryAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * This reads view, so it can only run after onCreateView has returned a view.
     */
    fun PageLoad() {
        view.findViewById<FrameLayout>(R.id.query_header).removeAllViews()
        view.findViewById<FrameLayout>(R.id.query_header)
            .addView(header_yesterday)
        ClickStatusChange(view.findViewById(R.id.tab_query_today), ListToday)
        LoadQueryData()
    }

    fun LoadQueryData() {
        val callGetQuery: Call<EntityQueryData> = SciInlineWebAPI.GetQuery()
        // The spinner is turned on before the request is queued. Both callbacks turn it off.
        showProgress(true)
        callGetQuery.enqueue(object : Callback<EntityQueryData> {
            override fun onResponse(
                call: Call<EntityQueryData>?,
                response: Response<EntityQueryData>?
            ) {
                showProgress(false)
                // A page whose view has gone has nothing left to fill.
                if (view == null) return
                // An empty body shows a warning and leaves the existing lists and adapter
                // untouched.
                if (response!!.body() == null) {
                    MessageDialog.Show(
                        "Warning",
                        "Query data not found!",
                        activity!!
                    )
                } else {

                    // sortedBy returns a new list in ascending RFT order and keeps the server's
                    // order for equal values. The ArrayList wrapper matches the field's type.
                    ListYesterday = ArrayList(response.body()!!.yesterday!!.sortedBy { it.RFT })
                    ListToday = ArrayList(response.body()!!.today!!.sortedBy { it.RFT })
                    ListAccumulated =
                        ArrayList(response.body()!!.accumulated!!.sortedBy { it.RFT })
                    // The new adapter starts on the today list, which is the tab PageLoad selects.
                    queryAdapter =
                        QueryAdapter(ListToday, activity)
                    this@FragmentQuery.view.findViewById<RecyclerView>(R.id.rv_query).adapter =
                        queryAdapter
                    this@FragmentQuery.view.findViewById<RecyclerView>(R.id.rv_query).layoutManager =
                        LinearLayoutManager(this@FragmentQuery.activity, LinearLayoutManager.VERTICAL, false)
                }
            }

            // A failed call only hides the progress indicator. No message is shown and the lists
            // stay as they were.
            override fun onFailure(call: Call<EntityQueryData>?, t: Throwable?) {
                showProgress(false)
            }

        })
    }
}
