/*
 * Loads the line mapping from the web API and shows it as a two-column grid. PageLoad starts the
 * request, and the loading dialog stays up until a response or failure arrives. A non-empty result
 * is split into two column lists, the shorter list gets one filler entry, and the lists are
 * interleaved so each grid row holds one entry from each. A missing body or an empty result shows
 * a warning dialog instead.
 */
package com.obronix.inline.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obronix.inline.adapter.InspectionLineAdapter
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.entity.LineMapping
import com.obronix.inline.entity.LineUser
import com.obronix.inline.entity.Operation
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.web.SciInlineWebAPI

import kotlin.math.ceil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentStatus : SciFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_status, container, false)
    }

    fun PageLoad(){
        LoadLineMapping()
    }

    fun UpdateOPText(operation: Operation.ResultBean, operator: LineUser.ResultBean, status: String){

    }

    /**
     * The view is looked up only inside the callback, because the response can arrive after the
     * fragment's view has been destroyed.
     */
    private fun LoadLineMapping() {
        val callGetLineMapping = SciInlineWebAPI.GetLineMapping()
        showProgress(true)
        callGetLineMapping.enqueue(object : Callback<LineMapping> {
            override fun onResponse(
                    call: Call<LineMapping>?,
                    response: Response<LineMapping>?
            ) {
                // The dialog is hidden before the view check, so it never stays on screen when the
                // page has already gone.
                showProgress(false)
                // A page whose view has gone has nothing left to fill or warn on.
                if (view == null) return
                if (response!!.body() != null) {
                    if (response.body()!!.result!!.isNotEmpty()) {
                        var lineMappingList_r =arrayListOf<LineMapping.ResultBean>()
                        var lineMappingList =arrayListOf<LineMapping.ResultBean>()
                        var lineMappingList_result =arrayListOf<LineMapping.ResultBean>()
                        // Filler entry that pads the shorter column
                        var item = LineMapping.ResultBean()
                        // The very large seq puts the filler last when a list is sorted ascending
                        // and first when it is sorted descending.
                        item.seq = 99999999
                        // In English, each entry's localOperation is replaced by its operation
                        // text, so the adapter shows that text.
                        if(InlineInfo.language == "English"){
                            response.body()!!.result!!.forEach {
                                it.localOperation =  it.operation
                            }}
                        // This is half the entry count, rounded up. For example, 7 entries give
                        // ceil(3.5) = 4.
                        val middle_num = ceil(((response.body()!!.result!!.count()).toDouble() / 2)).toInt()
                        // With seqs 1..7 and middle_num 4, lineMappingList_r gets 1-4 and
                        // lineMappingList gets 5-7 plus the filler. The descending sort gives
                        // filler,7,6,5, so the rows come out as [filler,1] [7,2] [6,3] [5,4].
                        if(InlineInfo.type=="U"){
                        response.body()!!.result!!.sortedBy { it.seq }.forEach {
                            if(it.seq<=middle_num){
                                lineMappingList_r.add(it)
                            }else{
                                lineMappingList.add(it)
                            }
                        }
                        if (lineMappingList_r.count() > lineMappingList.count()) {
                            lineMappingList.add(item)
                        } else if (lineMappingList_r.count() < lineMappingList.count()) {
                            lineMappingList_r.add(item)
                        }
                        lineMappingList =ArrayList(lineMappingList.sortedByDescending { it.seq })
                        }else{
                            response.body()!!.result!!.sortedBy { it.seq }.forEach {
                                Log.d("PageLoad",it.operation )
                                // seq % 4 of 0 or 1 goes to lineMappingList_r and 2 or 3 goes to
                                // lineMappingList. With seqs 1..6 this gives 1,4,5 and 2,3,6,
                                // which are equal in length, so no filler is added. The rows come
                                // out as [2,1] [3,4] [6,5].
                                if (it.seq % 4 <= 1) {
                                    lineMappingList_r.add(it)
                                } else {
                                    lineMappingList.add(it)
                                }
                            }
                            if (lineMappingList_r.count() > lineMappingList.count()) {
                                lineMappingList.add(item)
                            } else if (lineMappingList_r.count() < lineMappingList.count()) {
                                lineMappingList_r.add(item)
                            }
                            lineMappingList_r= ArrayList(lineMappingList_r.sortedBy { it.seq }.toMutableList())
                            lineMappingList= ArrayList(lineMappingList.sortedBy { it.seq }.toMutableList())
                        }
                        // Interleave both columns for the two-column grid
                        var ser = 0
                        // Each lineMappingList entry takes an even index, the left cell, and the
                        // lineMappingList_r entry at the same position follows at an odd index,
                        // the right cell. The loop runs over lineMappingList, so it decides how
                        // many rows there are.
                        lineMappingList.forEach {
                                lineMappingList_result.add(it)
                                if (ser < lineMappingList_r.count()) {
                                    lineMappingList_result.add(lineMappingList_r[ser])
                            }

                            ser++
                        }
                        view.findViewById<RecyclerView>(R.id.rv_status_line_mapping).adapter = InspectionLineAdapter(false,getActivity(), (lineMappingList_result), ::UpdateOPText, loadDialog)
                        // A span count of 2 is what turns consecutive pairs of the interleaved
                        // list into rows.
                        view.findViewById<RecyclerView>(R.id.rv_status_line_mapping).layoutManager = GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false)
                        // This return skips the warning below, which is reached only when the body
                        // is null or the result is empty.
                        return
                    }
                }
                MessageDialog.Show("Warning", "LineMapping data not found!", getActivity()!!)
            }
            // On a network failure the dialog is dismissed and no message is shown.
            override fun onFailure(call: Call<LineMapping>?, t: Throwable?) {
                showProgress(false)
            }
        })
    }



}
