/*
 * Checks MainActivity's bottom tabs and its Switch, Query, Status and log-off flows, with pager
 * positions 0 Switch, 1 Query, 2 Inspection and 3 Status, and tab 4 for log off. Positions 1 to 3
 * stay locked until a style has been switched in. Most tests start from AppTest's login() or
 * switchTo() and read results from views, InlineInfo and the calls the server recorded.
 */
package com.obronix.inline

import android.graphics.drawable.ColorDrawable
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.obronix.inline.adapter.InspectionLineAdapter
import com.obronix.inline.adapter.QueryAdapter
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.entity.LineUser
import com.obronix.inline.inline.MainActivity
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MyAutoComplete
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MainScreenTest : AppTest() {
    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun pager(main: MainActivity) = main.findViewById<ViewPager>(R.id.pager)
    private fun tab(main: MainActivity, index: Int) = main.findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(index)!!

    @Test
    fun lockedTabsWarnUntilAStyleIsChosen() {
        val main = login()
        // The tab views sit inside the TabLayout's first child, a LinearLayout.
        val strip = main.findViewById<TabLayout>(R.id.tab_bottom_menu).getChildAt(0) as LinearLayout
        for (i in 1..3) {
            // Sends a touch-up straight to each locked tab instead of calling select(), so the
            // refusal comes from the tab's own touch handling.
            strip.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
            assertEquals("Please choose a style on the Switch page first", message())
            assertEquals(0, pager(main).currentItem)
        }
    }

    @Test
    fun switchFillsTheStyleAndSubmitsTheSession() {
        val main = login()
        assertEquals("Day", text(main, R.id.text_shift))
        assertEquals("L01", text(main, R.id.edit_line))
        assertEquals(listOf("L01", "L02"), main.findViewById<MyAutoComplete>(R.id.edit_line).adapter.let { a -> (0 until a.count).map { a.getItem(it) } })
        // Lower-case input still finds ST100's brand, season and location; the bottom bar later
        // shows the style as it was typed.
        typeStyle(main, "st100")
        waitUntil { main.findViewById<Spinner>(R.id.spinner_location).selectedItem != null }
        assertEquals("ACME", main.findViewById<Spinner>(R.id.spinner_brand).selectedItem)
        assertEquals("SS27", main.findViewById<Spinner>(R.id.spinner_season).selectedItem)
        assertEquals("T", main.findViewById<Spinner>(R.id.spinner_location).selectedItem)
        main.findViewById<Button>(R.id.switch_submit_button).performClick()
        assertEquals("Switched successfully", message())
        assertEquals("1001", InlineInfo.styleUkey)
        assertEquals("Style: st100", text(main, R.id.bottom_status_style))
        assertEquals(listOf("E1001", "E1002", "E1003", "E1004", "E1005", "E1006"), LineUser.lineUserList!!.map { it.employeeID })
        assertTrue(server.calls.containsAll(listOf("api/Switch/GetLineUsers", "api/Switch/GetOperation", "api/Switch/UpdateQCdata")))
        // A successful switch moves the pager to position 2.
        assertEquals(2, pager(main).currentItem)
    }

    @Test
    fun switchChecksAStyleStillBeingTyped() {
        val main = login()
        typeStyle(main, "ST100")
        waitUntil { main.findViewById<Spinner>(R.id.spinner_location).selectedItem != null }
        // The text changes without the field losing focus, so the brand shown still belongs to
        // ST100.
        main.findViewById<EditText>(R.id.edit_style).setText("ST200")
        // This submit checks ST200 instead of switching, and the brand turning NORTHWIND shows the
        // check ran; only the second submit switches.
        main.findViewById<Button>(R.id.switch_submit_button).performClick()
        waitUntil { main.findViewById<Spinner>(R.id.spinner_brand).selectedItem == "NORTHWIND" }
        main.findViewById<Button>(R.id.switch_submit_button).performClick()
        assertEquals("Switched successfully", message())
        assertEquals("ST200" to "1002", InlineInfo.style to InlineInfo.styleUkey)
    }

    @Test
    fun switchRefusesInScreenOrder() {
        val main = login()
        val line = main.findViewById<MyAutoComplete>(R.id.edit_line)
        val submit = main.findViewById<Button>(R.id.switch_submit_button)
        line.setText("")
        // Refusals come one field at a time, from the top of the screen down.
        submit.performClick()
        assertEquals("Line can not be empty", message())
        line.setText("L99")
        // Leaving the line field checks it at once, and a later submit repeats the same refusal.
        line.onFocusChangeListener.onFocusChange(line, false)
        assertEquals("This line does not exist", message())
        submit.performClick()
        assertEquals("This line does not exist", message())
        line.setText("L02")
        submit.performClick()
        assertEquals("Style can not be empty", message())
        // Setting the text without leaving the field skips the style check, so the brand is still
        // empty when submitted.
        main.findViewById<EditText>(R.id.edit_style).setText("ST100")
        submit.performClick()
        assertEquals("Brand can not be empty", message())
        typeStyle(main, "NOPE")
        assertEquals("This style does not exist", message())
        // An unknown style leaves no brand selected and the style key empty.
        assertNull(main.findViewById<Spinner>(R.id.spinner_brand).selectedItem)
        assertEquals("", InlineInfo.styleUkey)
    }

    @Test
    fun queryListsRftByOperatorSortedAndMarked() {
        val main = switchTo()
        tab(main, 1).select()
        waitUntil { main.findViewById<RecyclerView>(R.id.rv_query).adapter != null }
        val list = main.findViewById<RecyclerView>(R.id.rv_query)
        // The list stays empty until a period is chosen.
        assertEquals(0, list.adapter!!.itemCount)
        main.findViewById<TextView>(R.id.tab_query_yesterday).performClick()
        assertEquals(listOf(80, 100, 100), (list.adapter as QueryAdapter).QueryDataList.map { it.RFT })
        main.findViewById<TextView>(R.id.tab_query_accu).performClick()
        val rows = (list.adapter as QueryAdapter).QueryDataList
        // The accumulated list is sorted by rising RFT: 80, 90, 100.
        assertEquals(listOf("E1002" to 80, "E1001" to 90, "E1003" to 100), rows.map { it.SewerID to it.RFT })
        assertEquals(1, main.findViewById<FrameLayout>(R.id.query_header).childCount)
        val first = layOut(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<LinearLayout>(R.id.query_item)
        // The top row, at 80%, gets the alert colour as its background.
        assertEquals(main.getColor(R.color.colorQueryRFTAlert), (first.background as ColorDrawable).color)
    }

    private fun statusSeqs(type: Int): List<Int> {
        // The type is the line mapping spinner position chosen before the switch.
        val main = switchTo(type = type)
        tab(main, 3).select()
        val grid = main.findViewById<RecyclerView>(R.id.rv_status_line_mapping)
        waitUntil { grid.adapter != null }
        return (grid.adapter as InspectionLineAdapter).lineMappingList.map { it.seq }
    }

    @Test
    fun statusArrangesUStations() {
        // With type 0 the stations alternate between the two ends: 8 with 1, 7 with 2, 6 with 3
        // and 5 with 4.
        assertEquals(listOf(8, 1, 7, 2, 6, 3, 5, 4), statusSeqs(0))
    }

    @Test
    fun statusArrangesOtherStations() {
        // Type 1 gives these same eight stations in another order.
        assertEquals(listOf(2, 1, 3, 4, 6, 5, 7, 8), statusSeqs(1))
    }

    @Test
    fun logOffAsksThenClearsTheSessionOrReturnsToSwitch() {
        val main = switchTo()
        tab(main, 4).select()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Cancel returns to the Switch page at position 0 and keeps the session.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { pager(main).currentItem == 0 }
        tab(main, 4).select()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // OK clears the style key and the user name and finishes MainActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("", InlineInfo.styleUkey)
        assertEquals("", InlineInfo.name)
        assertTrue(main.isFinishing)
    }
}
