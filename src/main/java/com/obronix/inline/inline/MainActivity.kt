/*
 * Hosts five bottom-tab pages in a pager, with a footer showing session values from InlineInfo.
 * onCreate builds the pages, ties the tab bar to the pager and fills the footer. Each page change
 * reaches onPageSelected, which tells the Query, Inspection and Status pages to load, or opens a
 * log-off confirmation on the last page. Touches on tabs 1 to 3 are blocked while
 * InlineInfo.styleUkey is empty. Confirming log-off clears InlineInfo and finishes the activity.
 */
package com.obronix.inline.inline

import android.app.Fragment
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.obronix.inline.adapter.ViewPagerAdapter
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.fragment.FragmentInspection
import com.obronix.inline.fragment.FragmentLogOff
import com.obronix.inline.fragment.FragmentQuery
import com.obronix.inline.fragment.FragmentStatus
import com.obronix.inline.fragment.FragmentSwitch
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.utility.NonSwipeableViewPager

class MainActivity : AppCompatActivity() {
    private var mTextMessage: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mTextMessage = findViewById<TextView>(R.id.message)
        setViewPager()
        SetBottomStatus()
    }

    /**
     * The tab title and touch-lock steps below read tabs that setupWithViewPager creates, so they
     * must stay after that call.
     */
    private fun setViewPager() {
        val fragmentList = ArrayList<Fragment>()
        val mFragmentSwitch = FragmentSwitch()
        val mFragmentInspection = FragmentInspection()
        // Gives FragmentSwitch the same FragmentInspection instance that sits at index 2, not a
        // separate copy.
        mFragmentSwitch.fragmentInspection = mFragmentInspection
        // The add order fixes each page's index, and onPageSelected casts by that index and the
        // tab titles label by it; moving a page without updating both gives a ClassCastException
        // or wrong labels.
        fragmentList.add(mFragmentSwitch)
        fragmentList.add(FragmentQuery())
        fragmentList.add(mFragmentInspection)
        fragmentList.add(FragmentStatus())
        fragmentList.add(FragmentLogOff())
        val myFragmentAdapter =
            ViewPagerAdapter(fragmentManager, fragmentList)
        findViewById<NonSwipeableViewPager>(R.id.pager).adapter = myFragmentAdapter
        // With five pages, a limit of 5 keeps every other page retained whichever one is current,
        // so pages are not torn down and rebuilt as the user moves between tabs.
        findViewById<NonSwipeableViewPager>(R.id.pager).offscreenPageLimit = 5
        findViewById<TabLayout>(R.id.tab_bottom_menu).setupWithViewPager(
            findViewById<NonSwipeableViewPager>(R.id.pager)
        )
        // getTabAt returns null for a missing index, so the !! throws if the adapter reports fewer
        // than five pages.
        findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(0)!!.setText(R.string.bottom_menu_switch)
        findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(1)!!.setText(R.string.bottom_menu_query)
        findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(2)!!.setText(R.string.bottom_menu_inspection)
        findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(3)!!.setText(R.string.bottom_menu_status)
        findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(4)!!.setText(R.string.bottom_menu_logoff)
        // Child 0 of the TabLayout is taken as the strip holding one view per tab in tab order, so
        // index i below is tab i's view.
        val tabStrip = findViewById<TabLayout>(R.id.tab_bottom_menu).getChildAt(0) as LinearLayout
        // Tabs 1..3 stay locked until a style has been chosen
        for (i in 1..3) {
            tabStrip.getChildAt(i).setOnTouchListener { v, event ->
                when (event.action) {
                    // A tab click fires on the up event, so consuming only ACTION_UP blocks the
                    // switch while other events still reach the tab; true shows the warning and
                    // keeps the current page, and false lets the tab select normally.
                    MotionEvent.ACTION_UP -> {
                        if (InlineInfo.styleUkey.isEmpty()) {
                            MessageDialog.Show(
                                "Warning",
                                resources.getString(R.string.switch_submit_hint),
                                this@MainActivity
                            )
                            return@setOnTouchListener true
                        }
                        return@setOnTouchListener false
                    }
                    else -> return@setOnTouchListener false
                }
            }
        }
        findViewById<NonSwipeableViewPager>(R.id.pager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                        }
                        // Pages 1 to 3 are told to load every time they become current; page 0
                        // gets no call.
                        1 -> (fragmentList[position] as FragmentQuery).PageLoad()
                        2 -> (fragmentList[position] as FragmentInspection).PageLoad()
                        3 -> (fragmentList[position] as FragmentStatus).PageLoad()
                        // The confirmation is built anew on each visit to page 4. Both buttons
                        // start with null listeners and get their handlers in onShow, once
                        // getButton can return them; handlers set that way do not dismiss the
                        // dialog, so each one calls dismiss itself.
                        4 -> {
                            val mConfirmDialog = AlertDialog.Builder(this@MainActivity)
                                .setTitle(resources.getString(R.string.log_off_tittle))
                                .setMessage(resources.getString(R.string.log_off_hint))
                                .setNegativeButton(resources.getString(R.string.cancel), null)
                                .setPositiveButton(R.string.ok, null).create()
                            mConfirmDialog.setCanceledOnTouchOutside(false)
                            // Back closes the dialog as Cancel does, returning to the Switch page.
                            mConfirmDialog.setOnCancelListener {
                                findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(0)!!.select()
                            }
                            mConfirmDialog.setOnShowListener(object : DialogInterface.OnShowListener {
                                override fun onShow(dialog: DialogInterface) {
                                    val butOk = mConfirmDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                    val butCancel =
                                        mConfirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                    butOk.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(view: View?) {
                                            // Session data is cleared, and the dialog is
                                            // dismissed before the activity is closed.
                                            InlineInfo.Clear()
                                            mConfirmDialog.dismiss()
                                            this@MainActivity.finish()
                                        }
                                    })
                                    butCancel.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(view: View?) {
                                            // dismiss does not fire the cancel listener, so Cancel
                                            // selects tab 0 itself; leaving page 4 lets a later
                                            // tap on the log-off tab change the page again and
                                            // reopen the dialog.
                                            findViewById<TabLayout>(R.id.tab_bottom_menu).getTabAt(
                                                0
                                            )!!.select()
                                            mConfirmDialog.dismiss()
                                        }
                                    })
                                }
                            })
                            mConfirmDialog.show()
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
    }

    /**
     * Reads InlineInfo only at call time, so the footer does not follow later changes to style,
     * team, name or line until this runs again.
     */
    fun SetBottomStatus() {
        val StyleStatus = findViewById<TextView>(R.id.bottom_status_style)
        StyleStatus.text = resources.getString(R.string.bottom_info_style, InlineInfo.style)
        val TeamStatus = findViewById<TextView>(R.id.bottom_status_team)
        TeamStatus.text = resources.getString(R.string.bottom_info_team, InlineInfo.team)
        val UserStatus = findViewById<TextView>(R.id.bottom_status_user)
        UserStatus.text = resources.getString(R.string.bottom_info_user, InlineInfo.name)
        val LineStatus = findViewById<TextView>(R.id.bottom_status_line)
        LineStatus.text = resources.getString(R.string.bottom_info_line, InlineInfo.line)
    }
}
