package com.obronix.inline

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.bumptech.glide.Glide
import com.obronix.inline.entity.EntityDefect
import com.obronix.inline.entity.EntityLine
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.entity.LineUser
import com.obronix.inline.entity.Operation
import com.obronix.inline.inline.LoginActivity
import com.obronix.inline.inline.MainActivity
import com.obronix.inline.inline.R
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.utility.MyAutoComplete
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.WebApiServer

/** Runs the app under Robolectric against the Web API replacement from stubs/ on this machine. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: WebApiServer
    lateinit var mainController: ActivityController<MainActivity>

    @Before
    fun startServer() {
        // Retrofit calls back on the main thread only on "Dalvik"; the setting points the app here.
        System.setProperty("java.vm.name", "Dalvik")
        System.setProperty("inline.webapi.host", "127.0.0.1")
        InlineInfo.Clear()
        EntityLine.lineList = null
        LineUser.lineUserList = null
        Operation.operationList = null
        EntityDefect.defectTypeList = null
        EntityDefect.defectCodeList = null
        MessageDialog.sMessageDialog = null
        // Glide keeps one engine per process: a sketch load whose answer was still queued when the
        // last test ended never finishes, and a new load of that sketch would wait on it.
        Glide::class.java.getDeclaredMethod("tearDown").apply { isAccessible = true }.invoke(null)
        server = WebApiServer().start()
    }

    @After
    fun stopServer() = server.stop()

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    fun startLogin(): LoginActivity {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
    }

    /** Fills the login form and taps Log in; a null factory leaves the field as it is. */
    fun submitLogin(activity: LoginActivity, user: String, password: String, factory: String?, team: Int = 0, language: Int = 0) {
        activity.findViewById<EditText>(R.id.user_id).setText(user)
        activity.findViewById<EditText>(R.id.password).setText(password)
        if (factory != null) activity.findViewById<MyAutoComplete>(R.id.editFactory).setText(factory)
        activity.findViewById<Spinner>(R.id.spinner_team).setSelection(team)
        activity.findViewById<Spinner>(R.id.spinner_language).setSelection(language)
        activity.findViewById<Button>(R.id.login_button).performClick()
    }

    /** Waits for the login to open MainActivity and starts it from the intent the login sent. */
    fun openMain(activity: LoginActivity): MainActivity {
        var intent: Intent? = null
        waitUntil { intent = startedMain(activity); intent != null }
        mainController = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return mainController.get()
    }

    /** The intent that started MainActivity, skipping others such as the permission request. */
    fun startedMain(activity: LoginActivity): Intent? {
        while (true) {
            val intent = shadowOf(activity).nextStartedActivity ?: return null
            if (intent.component?.className == MainActivity::class.java.name) return intent
        }
    }

    fun login(user: String = "QC001", password: String = "1234", factory: String = "MAI", team: Int = 0, language: Int = 0): MainActivity {
        val activity = startLogin()
        submitLogin(activity, user, password, factory, team, language)
        return openMain(activity)
    }

    /** Types a style on the Switch page and leaves the field, as a user moving on would. */
    fun typeStyle(main: MainActivity, style: String) {
        val edit = main.findViewById<EditText>(R.id.edit_style)
        edit.setText(style)
        edit.onFocusChangeListener.onFocusChange(edit, false)
    }

    /** Logs in, chooses a style and type on the Switch page and submits it. */
    fun switchTo(style: String = "ST100", type: Int = 0): MainActivity {
        val main = login()
        typeStyle(main, style)
        waitUntil { main.findViewById<Spinner>(R.id.spinner_location).selectedItem != null }
        main.findViewById<Spinner>(R.id.spinner_line_mapping).setSelection(type)
        main.findViewById<Button>(R.id.switch_submit_button).performClick()
        assertEquals("Switched successfully", message())
        return main
    }

    /** Lays a list out as the screen shows it, so that its rows have views. */
    fun layOut(list: RecyclerView): RecyclerView {
        list.measure(0, 0)
        list.layout(0, 0, 2000, 2000)
        return list
    }

    /** Waits for a MessageDialog, closes it and returns its message. */
    fun message(): String {
        waitUntil { MessageDialog.sMessageDialog?.get()?.isShowing == true }
        val dialog = MessageDialog.sMessageDialog!!.get()!!
        return shadowOf(dialog).message.toString().also { dialog.dismiss() }
    }
}
