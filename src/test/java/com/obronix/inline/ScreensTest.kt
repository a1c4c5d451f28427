/*
 * Robolectric checks of two screens: the launcher intent must open LoginActivity, which shows
 * version 1.0, and MainActivity, built directly with setup(), must show its five bottom tabs in
 * order and the team status label.
 */
package com.obronix.inline

import android.support.design.widget.TabLayout
import android.widget.TextView
import com.obronix.inline.inline.LoginActivity
import com.obronix.inline.inline.MainActivity
import com.obronix.inline.inline.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class ScreensTest : AppTest() {
    @Test
    fun loginStartsFromTheLauncherWithTheManifestVersion() {
        val context = RuntimeEnvironment.getApplication()
        // Resolved from the manifest's launcher entry; the !! makes the test fail with a
        // NullPointerException if the package declares none.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertEquals("1.0", activity.findViewById<TextView>(R.id.version).text.toString())
    }

    @Test
    fun mainShowsFiveTabsAndTheStatusBar() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_bottom_menu)
        // Every tab's title in index order, so the list comparison checks count, order and text at
        // once.
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        assertEquals(listOf("Switch", "Query", "Inspection", "Status", "Log off"), titles)
        assertEquals("Team: ", activity.findViewById<TextView>(R.id.bottom_status_team).text.toString())
    }
}
