/*
 * Drives the Inspection page after a login and a switch to style ST100, and checks what the stub
 * Web API's answers do to its station grid, its operator and operation fields, and its reject and
 * RFT dialogs. The page is looked up afresh on each use, by the tag "2" that ViewPagerAdapter
 * gives pager position 2. Every station read goes through the adapter's current list, so a check
 * sees each update the page applies. Several tests act while holding the server's monitor, so that
 * a dialog or the whole screen is gone before the answer they wait on is handled.
 */
package com.obronix.inline

import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.obronix.inline.adapter.InspectionLineAdapter
import com.obronix.inline.adapter.RftAdapter
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.entity.LineMapping
import com.obronix.inline.fragment.DialogFragmentRFT
import com.obronix.inline.fragment.DialogFragmentReject
import com.obronix.inline.fragment.FragmentInspection
import com.obronix.inline.inline.MainActivity
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.utility.MyAutoComplete
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch

class InspectionTest : AppTest() {
    private lateinit var main: MainActivity
    /**
     * A getter, not a stored value, so each call finds whatever fragment holds the tag at that
     * moment; the cast throws if another kind of fragment holds it.
     */
    private val page get() = main.fragmentManager.findFragmentByTag("2") as FragmentInspection
    /**
     * Throws while the page has no view, which is why callers wait for the page to be ready first.
     */
    private fun view(id: Int): View = page.view!!.findViewById(id)
    private fun button(id: Int) = view(id) as Button

    /** Logs in, switches to ST100 and waits for the Inspection page's station grid. */
    private fun open(): InspectionLineAdapter {
        main = switchTo()
        // Waits until the page has an adapter for its grid, so the !! below and every later
        // station lookup never meet a null.
        waitUntil { page.inspectionLineAdapter != null }
        return page.inspectionLineAdapter!!
    }

    /**
     * Looks a station up by seq, not by position, because the grid's order (8, 7, 6, 5, 1, 2, 3,
     * 4) differs from seq order; it throws if no station has that seq.
     */
    private fun station(seq: Int): LineMapping.ResultBean = page.inspectionLineAdapter!!.lineMappingList.first { it.seq == seq }

    /** The row view of a station, laid out as the grid shows it. */
    private fun row(seq: Int, grid: RecyclerView = view(R.id.inspection_line_mapping) as RecyclerView): View {
        // Rows get view holders only after a measure and a layout; without this the holder lookup
        // returns null.
        layOut(grid)
        val adapter = grid.adapter as InspectionLineAdapter
        // An unknown seq gives index -1, no holder, and a NullPointerException from the !!.
        return grid.findViewHolderForAdapterPosition(adapter.lineMappingList.indexOfFirst { it.seq == seq })!!.itemView
    }

    private fun tap(seq: Int) {
        // Tapping a row's operation cell loads that station into the form above the grid.
        row(seq).findViewById<TextView>(R.id.text_inspect_operation).performClick()
    }

    private fun submit() {
        button(R.id.btn_inspect_submit).performClick()
    }

    @Test
    fun pageLoadsGridSketchesAndSuggestions() {
        val adapter = open()
        // The first four stations run in falling seq order and the last four in rising order.
        assertEquals(listOf(8, 7, 6, 5, 1, 2, 3, 4), adapter.lineMappingList.map { it.seq })
        // The sketches load through Glide, so they can arrive after the grid; the second sketch
        // view must end up hidden and the first must receive a drawable.
        waitUntil { (view(R.id.img_sketch2) as ImageView).visibility == View.GONE }
        waitUntil { (view(R.id.img_sketch1) as ImageView).drawable != null }
        assertEquals(View.VISIBLE, view(R.id.img_sketch1).visibility)
        val operator = view(R.id.inspect_op_name) as MyAutoComplete
        // Six operator suggestions, one for each line user E1001 to E1006 that the switch loads;
        // the operation field offers fourteen.
        assertEquals(6, operator.adapter.count)
        assertEquals(14, (view(R.id.inspect_selected_operation) as MyAutoComplete).adapter.count)
    }

    @Test
    fun tappingAStationFillsItAndReviseSavesOrRefuses() {
        open()
        tap(4)
        assertEquals("40. Close side seams", (view(R.id.inspect_selected_operation) as TextView).text.toString())
        assertEquals("", (view(R.id.inspect_op_name) as TextView).text.toString())
        assertTrue(button(R.id.btn_inspect_pass).isEnabled && button(R.id.btn_inspect_reject).isEnabled)
        assertTrue(button(R.id.btn_sewer_revise).isEnabled && button(R.id.btn_clear).isEnabled)
        // Submit is still disabled at this point; the other tests press Pass or Reject before
        // submitting.
        assertFalse(button(R.id.btn_inspect_submit).isEnabled)

        // Unknown text after a picked suggestion is refused, and the picked entry stays as it was.
        val operator = view(R.id.inspect_op_name) as MyAutoComplete
        // Calls the listener directly, as if the fourth suggestion (position 3) had been picked,
        // then overwrites the text, so Revise has to check the typed text rather than the picked
        // entry.
        operator.onItemClickListener.onItemClick(null, null, 3, 0)
        operator.setText("X999")
        button(R.id.btn_sewer_revise).performClick()
        assertEquals("Operator X999 is not in the list", message())
        // Lower-case input is accepted and saved in upper case, as the wait for "E1004" below
        // shows.
        operator.setText("e1004")
        button(R.id.btn_sewer_revise).performClick()
        waitUntil { station(4).sewerID == "E1004" }
        assertEquals("E1004(Dan Garcia)", row(4).findViewById<TextView>(R.id.text_inspect_sewer).text.toString())
        assertTrue(server.calls.contains("api/Inspection/UpdateOP"))
        val operation = view(R.id.inspect_selected_operation) as MyAutoComplete
        // Picks the first operation (position 0), then types text that matches none of them.
        operation.onItemClickListener.onItemClick(null, null, 0, 0)
        operation.setText("Nope")
        button(R.id.btn_sewer_revise).performClick()
        assertEquals("Operation  is not in the list", message())
        // The refusal leaves station 4's operation unchanged.
        assertEquals("40. Close side seams", station(4).operation)
    }

    @Test
    fun passIsRefusedWithoutAnOperatorThenRecorded() {
        open()
        tap(4)
        // With the operator field empty, Pass can still be pressed; it is the Submit that is
        // refused.
        button(R.id.btn_inspect_pass).performClick()
        submit()
        assertEquals("The station has no operator saved", message())
        (view(R.id.inspect_op_name) as TextView).text = "E1004"
        // Pressing Pass with an operator typed saves that operator to the station before anything
        // is submitted, which the wait below confirms.
        button(R.id.btn_inspect_pass).performClick()
        waitUntil { station(4).sewerID == "E1004" }
        submit()
        waitUntil { station(4).roving == "1" }
        assertEquals("Pass", station(4).status)
        // The RFT cell holds a rate and a count on two lines, here 100% and 1.
        assertEquals("100%\n1", row(4).findViewById<TextView>(R.id.text_inspect_rft).text.toString())
    }

    /** Opens the reject dialog for station 1. */
    private fun rejectDialog(): DialogFragmentReject {
        tap(1)
        button(R.id.btn_inspect_reject).performClick()
        submit()
        var dialog: DialogFragmentReject? = null
        // Waits until the fragment tagged "dialog" exists and has a view; the cast to a nullable
        // type lets the check pass while no fragment holds the tag yet.
        waitUntil { dialog = main.fragmentManager.findFragmentByTag("dialog") as DialogFragmentReject?; dialog?.view != null }
        return dialog!!
    }

    /** Rejects station 1 with one defect and two rejected pieces through the reject dialog. */
    private fun reject() {
        val root = rejectDialog().view!!
        // Lays each list out again before fetching a holder, because the list contents change with
        // each click.
        fun item(id: Int, position: Int): View {
            return layOut(root.findViewById(id)).findViewHolderForAdapterPosition(position)!!.itemView
        }
        item(R.id.rv_defect_category, 0).performClick()
        assertEquals(3, root.findViewById<RecyclerView>(R.id.rv_defect_type).adapter!!.itemCount)
        item(R.id.rv_defect_type, 0).performClick()
        val selected = root.findViewById<RecyclerView>(R.id.rv_selected_defect)
        assertEquals("Sewing-Broken stitch", item(R.id.rv_selected_defect, 0).findViewById<TextView>(R.id.text_defect_selected).text.toString())
        item(R.id.rv_selected_defect, 0).findViewById<View>(R.id.btn_remove_defect_selected).performClick()
        assertEquals(0, selected.adapter!!.itemCount)
        root.findViewById<Button>(R.id.btn_reject_submit).performClick()
        assertEquals("Please choose at least one defect", message())
        // The second type is chosen instead and the WIP spinner is set to position 1 before the
        // submit that counts.
        item(R.id.rv_defect_type, 1).performClick()
        root.findViewById<Spinner>(R.id.reject_spinner_wip_no).setSelection(1)
        root.findViewById<Button>(R.id.btn_reject_submit).performClick()
        waitUntil { station(1).status == "Reject" }
    }

    @Test
    fun rejectRecordsTheDefectsThenImproveFixesIt() {
        open()
        reject()
        // After the reject, station 1's roving reaches "3" and its cell reads 80% over 3.
        waitUntil { station(1).roving == "3" }
        assertEquals("80%\n3", row(1).findViewById<TextView>(R.id.text_inspect_rft).text.toString())
        tap(1)
        // For a rejected station the Pass button reads Improve; pressing it and submitting marks
        // the station Fixed.
        assertEquals("Improve", button(R.id.btn_inspect_pass).text.toString())
        button(R.id.btn_inspect_pass).performClick()
        submit()
        waitUntil { station(1).status == "Fixed" }
    }

    @Test
    fun clearEmptiesTheStation() {
        open()
        tap(1)
        button(R.id.btn_clear).performClick()
        // Clear empties the operator ID, and the next line expects operation, status and name to
        // be empty too and roving to be back at "0".
        waitUntil { station(1).sewerID.isEmpty() }
        assertEquals(listOf("", "", "", "0"), station(1).let { listOf(it.operation, it.status, it.name, it.roving) })
    }

    private fun rftDialog(grid: RecyclerView, seq: Int): DialogFragmentRFT {
        row(seq, grid).findViewById<TextView>(R.id.text_inspect_rft).performClick()
        var dialog: DialogFragmentRFT? = null
        // The wait ends only once the rounds list has an adapter, not merely once the dialog has a
        // view.
        waitUntil {
            dialog = main.fragmentManager.findFragmentByTag("dialog") as DialogFragmentRFT?
            dialog?.view?.findViewById<RecyclerView>(R.id.ry_rft_detail)?.adapter != null
        }
        return dialog!!
    }

    @Test
    fun rftDialogShowsRoundsAndJunksTheNewest() {
        open()
        val root = rftDialog(view(R.id.inspection_line_mapping) as RecyclerView, 1).view!!
        // Station 1 starts at 90% with two rounds.
        assertEquals("90%", root.findViewById<TextView>(R.id.rft_summary_text_rft).text.toString())
        val rounds = root.findViewById<RecyclerView>(R.id.ry_rft_detail)
        layOut(rounds)
        assertEquals(2, rounds.adapter!!.itemCount)
        val holder = rounds.findViewHolderForAdapterPosition(0) as RftAdapter.ViewHolder
        holder.rft_del.isChecked = true
        // A row view bound again to another round shows that round's box, then the first one's.
        (rounds.adapter as RftAdapter).onBindViewHolder(holder, 1)
        assertFalse(holder.rft_del.isChecked)
        (rounds.adapter as RftAdapter).onBindViewHolder(holder, 0)
        assertTrue(holder.rft_del.isChecked)
        // Save sends the ticked round to api/Inspection/RFT_Junk; afterwards station 1 reads Pass
        // with roving "1".
        root.findViewById<Button>(R.id.button_rft_save).performClick()
        waitUntil { station(1).status == "Pass" && station(1).roving == "1" }
        assertTrue(server.calls.contains("api/Inspection/RFT_Junk"))
    }

    @Test
    fun rftDialogWarnsOnFailuresAndOutlivesAnEarlyClose() {
        open()
        val grid = view(R.id.inspection_line_mapping) as RecyclerView
        val dialog = rftDialog(grid, 1)
        layOut(dialog.view!!.findViewById(R.id.ry_rft_detail)).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<CheckBox>(R.id.rft_del).isChecked = true
        // An error status on Save is shown as a warning.
        val token = InlineInfo.token
        // A token the server refuses, restored right after the warning, so that later calls in
        // this test carry a valid token.
        InlineInfo.token = "expired"
        dialog.view!!.findViewById<Button>(R.id.button_rft_save).performClick()
        assertEquals("Update RFT failure! (Unauthorized: no valid token)", message())
        InlineInfo.token = token
        // Closing the first dialog frees the tag "dialog" for the next one.
        dialog.dismiss()

        // Closed before its rounds arrive: the late answer finds no view and is dropped.
        synchronized(server) {
            row(1, grid).findViewById<TextView>(R.id.text_inspect_rft).performClick()
            waitUntil { (main.fragmentManager.findFragmentByTag("dialog") as DialogFragmentRFT?)?.view != null }
            (main.fragmentManager.findFragmentByTag("dialog") as DialogFragmentRFT).dismiss()
            // Runs the dismissal on the main looper while the lock is still held.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Joins every GetRftThread still running, so that the late answer has been handled before
        // the looper is idled for anything it posted.
        Thread.getAllStackTraces().keys.filter { it is DialogFragmentRFT.GetRftThread }.forEach { it.join() }
        shadowOf(Looper.getMainLooper()).idle()

        // With the server stopped, the request fails and the message starting "get SummaryRFT:"
        // reports it.
        server.stop()
        row(1, grid).findViewById<TextView>(R.id.text_inspect_rft).performClick()
        assertTrue(message().startsWith("get SummaryRFT:"))
    }

    @Test
    fun rejectAnsweredAfterItsDialogClosedIsDropped() {
        open()
        val root = rejectDialog().view!!
        layOut(root.findViewById(R.id.rv_defect_category)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        layOut(root.findViewById(R.id.rv_defect_type)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The submit is answered, with an error status, only after its dialog has closed.
        InlineInfo.token = "expired"
        synchronized(server) {
            root.findViewById<Button>(R.id.btn_reject_submit).performClick()
            // At this point the latest dialog is the submit's progress dialog; it is kept so that
            // the test can wait for it to close.
            val progress = ShadowDialog.getLatestDialog()
            (main.fragmentManager.findFragmentByTag("dialog") as DialogFragmentReject).dismiss()
            shadowOf(Looper.getMainLooper()).idle()
            progress
        }.let { progress -> waitUntil { !progress.isShowing } }
        // No MessageDialog is showing, so the error answer went unreported.
        assertFalse(MessageDialog.sMessageDialog?.get()?.isShowing == true)
    }

    @Test
    fun answersArrivingAfterTheScreenIsGoneAreDropped() {
        val adapter = open()
        val root = rejectDialog().view!!
        layOut(root.findViewById(R.id.rv_defect_category)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        layOut(root.findViewById(R.id.rv_defect_type)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A reject, the Status and Query pages, a style check and a switch are all still pending
        // when MainActivity is destroyed.
        synchronized(server) {
            root.findViewById<Button>(R.id.btn_reject_submit).performClick()
            // Selecting tabs 3 and 1 starts the Status and Query loads, the switch submit and
            // typeStyle's focus change start their requests, and then MainActivity is paused,
            // stopped and destroyed.
            main.findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(3)!!.select()
            main.findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(1)!!.select()
            main.findViewById<Button>(R.id.switch_submit_button).performClick()
            typeStyle(main, "ST200")
            mainController.pause().stop().destroy()
        }
        // The switch and the style check run one after the other on AsyncTask's serial executor.
        val tasksDone = CountDownLatch(1)
        // A serial executor runs tasks one at a time in the order they were queued, so this latch
        // opens only after the tasks queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute { tasksDone.countDown() }
        waitUntil { tasksDone.count == 0L && ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }
        shadowOf(Looper.getMainLooper()).idle()
        // The adapter taken before the destroy still reads Reject for station 1.
        assertEquals("Reject", adapter.lineMappingList.first { it.seq == 1 }.status)
    }

    @Test
    fun rftDialogFromStatusIsReadOnly() {
        open()
        main.findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(3)!!.select()
        val grid = main.findViewById<RecyclerView>(R.id.rv_status_line_mapping)
        waitUntil { grid.adapter != null }
        val root = rftDialog(grid, 1).view!!
        waitUntil { root.findViewById<TextView>(R.id.text_rft_title).text.isNotEmpty() }
        // On the Status page the delete column header is hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.rft_title_del).visibility)
        // Ticking the first round offers no Save on this page.
        layOut(root.findViewById(R.id.ry_rft_detail)).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<CheckBox>(R.id.rft_del).isChecked = true
        // Even with a round ticked, Save stays hidden on this page.
        assertEquals(View.GONE, root.findViewById<View>(R.id.button_rft_save).visibility)
    }

    @Test
    fun tappingTheNumberListsAnnotations() {
        open()
        // Tapping station 1's number cell opens an AlertDialog that lists the station's
        // annotations in order.
        row(1).findViewById<TextView>(R.id.text_inspect_no).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("4-thread overlock", "Seam allowance 1 cm"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
    }
}
