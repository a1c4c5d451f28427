/*
 * Checks the login screen against the stub Web API: the exact sequence of calls behind a good
 * login, the checks that keep the user on the screen, the extra factory spinner shown for MIS,
 * what the next launch remembers, and both answers to an update offer. Each test opens a fresh
 * LoginActivity from the launch intent.
 */
package com.obronix.inline

import android.os.Environment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.obronix.inline.adapter.AutoCompleteFactory
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.inline.LoginActivity
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MyAutoComplete
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.WebApiServer
import java.io.File
import java.util.Locale

class LoginTest : AppTest() {
    @Test
    fun loginOpensMainWithTheUserLineAndTeam() {
        // Team position 1 shows as "Team: B" in the bottom bar.
        val main = login(team = 1)
        // The calls are compared as an exact ordered list, so any request that is added, dropped
        // or moved fails this test.
        assertEquals(listOf("api/Utility/TestWebAPI", "APK/output.json", "api/Token/CheckUser",
            "api/Inspection/GetDefectData", "api/Switch/GetLine"), server.calls)
        assertEquals("User: Maria Santos", main.findViewById<TextView>(R.id.bottom_status_user).text.toString())
        assertEquals("Line: L01", main.findViewById<TextView>(R.id.bottom_status_line).text.toString())
        assertEquals("Team: B", main.findViewById<TextView>(R.id.bottom_status_team).text.toString())
    }

    @Test
    fun emptyFieldsAndBadFactoryOrPasswordStayOnLogin() {
        val activity = startLogin()
        // An empty user and password are flagged on the fields themselves, with no message dialog.
        submitLogin(activity, "", "", "MAI")
        assertEquals("This field is required", activity.findViewById<EditText>(R.id.user_id).error.toString())
        assertEquals("This field is required", activity.findViewById<EditText>(R.id.password).error.toString())

        // An empty string, unlike null, clears the factory field.
        submitLogin(activity, "QC001", "1234", "")
        assertEquals("Factory can not be empty", message())
        submitLogin(activity, "QC001", "1234", "XYZ")
        assertEquals("<Factory> XYZ Not found", message())

        // A wrong password is reported by a toast, and startedMain then finds no MainActivity
        // intent.
        submitLogin(activity, "QC001", "wrong", "MAI")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Check User Error (Wrong user id, password or factory)", ShadowToast.getTextOfLatestToast())
        assertNull(startedMain(activity))
    }

    @Test
    fun misShowsThePh1FactoriesAndSendsTheChosenOne() {
        val activity = startLogin()
        activity.findViewById<MyAutoComplete>(R.id.editFactory).setText("MIS")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.login_factory_spinner_frame).visibility)
        val factories = activity.findViewById<Spinner>(R.id.spinner_factory)
        assertEquals("MA2", factories.adapter.getItem(1))
        factories.setSelection(1)
        // A null factory leaves MIS in the field, so the spinner's MA2 is what gets sent, and
        // InlineInfo.factory holds it.
        submitLogin(activity, "QC002", "5678", null)
        val main = openMain(activity)
        assertEquals("MA2", InlineInfo.factory)
        assertEquals("Line: L03", main.findViewById<TextView>(R.id.bottom_status_line).text.toString())
    }

    @Test
    fun factoryAndLanguageAreRemembered() {
        // Language position 1 sets the default locale to Vietnamese, and the next login screen
        // starts at that position.
        login(language = 1)
        assertEquals("vi", Locale.getDefault().language)
        val again = startLogin()
        val factory = again.findViewById<MyAutoComplete>(R.id.editFactory)
        assertEquals("MAI", factory.text.toString())
        // The remembered factory list is compared in full and in order.
        assertEquals(listOf("MAI", "MA2", "MA3", "MW2", "FIT", "MWI", "FAC", "FA2", "PSR"), (factory.adapter as AutoCompleteFactory).itemSrc)
        assertEquals(1, again.findViewById<Spinner>(R.id.spinner_language).selectedItemPosition)
    }

    private fun updateDialog(activity: LoginActivity = startLogin()): AlertDialog {
        // Offering version 2 makes the login stop at an update question before the user check.
        server.offeredVersion = WebApiServer.Version(2, "1.1")
        submitLogin(activity, "QC001", "1234", "MAI")
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Version 1.1 is available. Update now?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        return dialog
    }

    @Test
    fun updateCancelGoesOnToLogIn() {
        val activity = startLogin()
        updateDialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Cancel goes on with the login; openMain times out if MainActivity never starts.
        openMain(activity)
    }

    @Test
    fun updateOkDownloadsAndDeletesAnUnsignedPackage() {
        // External storage is marked as mounted so that the download can run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("DownloadApk error : package signature does not match the installed app", message())
        assertEquals("APK/Inline.apk", server.calls.last())
        // The refused package is not left on external storage.
        assertFalse(File(Environment.getExternalStorageDirectory(), "Inline.apk").exists())
    }
}
