/*
 * Runs a login screen that gathers user ID, password, factory, team and language, then signs in
 * through a chain of background tasks. On submit, attemptLogin checks the fields and starts
 * VersionCheckTask, which first points SciInlineWebAPI at the chosen factory and tests it
 * (FactoryCheck, CheckWebAPI), then reads the server's APK/output.json to decide whether an update
 * is offered. If an update is offered, the user either downloads it with DownloadAPK, which
 * verifies the signature and opens the installer, or declines and continues to UserLoginTask.
 * UserLoginTask checks the credentials, loads defect data and lines, saves the language and opens
 * MainActivity. Shared preferences keep the factory and language between launches, and mAuthTask
 * stops a second attempt while version checking runs.
 */
package com.obronix.inline.inline

import android.Manifest
import android.annotation.TargetApi
import android.app.LoaderManager
import android.app.ProgressDialog
import android.content.CursorLoader
import android.content.DialogInterface
import android.content.Intent
import android.content.Loader
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.ContactsContract
import android.support.design.widget.TextInputLayout
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.obronix.inline.adapter.AutoCompleteFactory
import com.obronix.inline.entity.EntityVersionInfo
import com.obronix.inline.entity.InlineInfo
import com.obronix.inline.entity.Region
import com.obronix.inline.utility.AccessSharedPreferences
import com.obronix.inline.utility.LocaleManager
import com.obronix.inline.utility.MessageDialog
import com.obronix.inline.utility.MyAutoComplete
import com.obronix.inline.utility.MyGson
import com.obronix.inline.utility.SharedRefName
import com.obronix.inline.web.SciInlineWebAPI

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class LoginActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Keeps track of the running login task so that only one is started at a time.
     */
    private var mAuthTask: VersionCheckTask? = null


    /**
     * Nullable because the views exist only after onCreate runs findViewById; later code unwraps
     * them with !!.
     */
    private var mUserIDView: AutoCompleteTextView? = null
    private var mPasswordView: EditText? = null
    /**
     * Created in onCreate before any task can call showProgress, which is what lateinit relies on
     * here.
     */
    private lateinit var loadDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Set up the login form.
        mUserIDView = findViewById<AutoCompleteTextView>(R.id.user_id)

        loadDialog= ProgressDialog(this)
        loadDialog.setCanceledOnTouchOutside(false)
        loadDialog.setMessage("Loading...")


        mPasswordView = findViewById<EditText>(R.id.password)
        mPasswordView!!.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, id: Int, keyEvent: KeyEvent?): Boolean {
                // IME_NULL covers the hardware Enter key as well as the soft keyboard's Done
                // action, so both submit the form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin()
                    return true
                }
                return false
            }
        })

        val mLoginButton = findViewById<Button>(R.id.login_button)
        mLoginButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View?) {
                attemptLogin()
            }
        })

        val spinner_team = findViewById<Spinner>(R.id.spinner_team)
        val adapter_team = ArrayAdapter.createFromResource(this, R.array.spinner_team, R.layout.spinner_item)
        spinner_team.adapter = adapter_team

        val spinner_lang = findViewById<Spinner>(R.id.spinner_language)
        val adapter_lang = ArrayAdapter.createFromResource(this, R.array.spinner_language, R.layout.spinner_item)
        spinner_lang.adapter = adapter_lang

        // Runs before the factory TextWatcher is attached below, so the setText inside Initial
        // does not reach that watcher; Initial sets up the MIS spinner frame itself for that
        // reason.
        Initial()

        var factoryView = findViewById<MyAutoComplete>(R.id.editFactory)
        findViewById<MyAutoComplete>(R.id.editFactory).setOnTouchListener(object: View.OnTouchListener{
            // Returning false lets the view still handle the touch normally (focus, cursor) while
            // the dropdown opens on finger release.
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if(event!!.action == MotionEvent.ACTION_UP){
                    factoryView.showDropDown()
                }
                return false
            }
        })
        factoryView.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var text = s.toString()
                // Upper-casing makes the match case-insensitive, so "mis" or "Mis" also reveals
                // the factory spinner.
                var upperText = text.toUpperCase()
                // Typing "MIS" reveals the factory spinner; any other text hides it.
                if (upperText == "MIS" && findViewById<LinearLayout>(R.id.login_factory_spinner_frame).visibility == View.GONE){
                    findViewById<LinearLayout>(R.id.login_factory_spinner_frame).visibility = View.VISIBLE
                    var sp = Region.GetFactoryList("MIS")
                    val adapter_fectory = ArrayAdapter(this@LoginActivity, R.layout.spinner_item, sp)
                    findViewById<Spinner>(R.id.spinner_factory).adapter = adapter_fectory

                }else if(upperText !="MIS"){
                    if(findViewById<LinearLayout>(R.id.login_factory_spinner_frame).visibility == View.VISIBLE)
                        findViewById<LinearLayout>(R.id.login_factory_spinner_frame).visibility = View.GONE

                }
            }
        })
    }
    /**
     * Restores the saved factory and language, shows the app's version name, and on Android 6.0+
     * asks for external-storage write access, which GetFileFromServer needs to save the APK.
     */
    private fun Initial(){
        // Must run first, because every later use of AccessSharedPreferences.pref in this class
        // depends on it.
        AccessSharedPreferences.SetSharedPreferences(this)
        var SavedFac = AccessSharedPreferences.pref.getString(SharedRefName.FACTORY,"")
        if (!SavedFac.isNullOrEmpty()){
            // The autocomplete suggestions come from the list Region returns for the saved
            // factory, not from a fixed list.
            var fectory_collection = Region.GetFactoryList(SavedFac).toCollection(ArrayList())
            findViewById<MyAutoComplete>(R.id.editFactory).setAdapter(AutoCompleteFactory(this, android.R.layout.simple_dropdown_item_1line,fectory_collection))
            // A threshold of 1 shows suggestions after a single typed character.
            findViewById<MyAutoComplete>(R.id.editFactory).threshold = 1
            findViewById<MyAutoComplete>(R.id.editFactory).setText(SavedFac)

            if(SavedFac == "MIS"){
                findViewById<LinearLayout>(R.id.login_factory_spinner_frame).setVisibility(View.VISIBLE)
                findViewById<Spinner>(R.id.spinner_factory).adapter = ArrayAdapter(this, R.layout.spinner_item, fectory_collection)
            }else{
                findViewById<LinearLayout>(R.id.login_factory_spinner_frame).setVisibility(View.GONE)
            }
        }
        // ArrayAdapter.getPosition returns -1 when the saved language string is missing from the
        // spinner's list, for example on first launch when the stored default is empty.
        findViewById<Spinner>(R.id.spinner_language).setSelection((findViewById<Spinner>(R.id.spinner_language).adapter as ArrayAdapter<String>).getPosition(AccessSharedPreferences.pref.getString(SharedRefName.LANGUAGE,"")))
        findViewById<TextView>(R.id.version).text =packageManager.getPackageInfo(packageName,0).versionName

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            val REQUEST_CODE_CONTACT = 101
            val permissions = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )

            //Verify permissions
            for (str in permissions)
            {
                // The array holds one permission, so this requests at most once; the result is not
                // handled in this class.
                if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED)
                {
                    //Request permissions
                    requestPermissions(permissions, REQUEST_CODE_CONTACT)
                }
            }

     }
    }

    /**
     * Runs on VersionCheckTask's background thread, so the blocking network test in CheckWebAPI
     * stays off the UI thread.
     */
    private fun FactoryCheck(): String
    {

        if (GetFactory().isEmpty())
            return "Factory can not be empty"

        return CheckWebAPI(GetFactory())
    }
    /**
     * Returns "OK" only after the factory was accepted and the test call answered with a body, and
     * only then is the factory saved as the remembered default.
     */
    private fun CheckWebAPI(fectory: String): String
    {
        // SetWebAPI reports success as lowercase "ok", while this method's callers compare against
        // uppercase "OK"; any other value is passed back as the error text.
        var result = SciInlineWebAPI.SetWebAPI(fectory)
        when(result) {
            "ok" -> {
                try {
                    var MCheckWeb = SciInlineWebAPI.TestWEBApi()
                    // execute() is a synchronous call that blocks until the test endpoint answers
                    // or throws.
                    val result2 = MCheckWeb.execute()
                    if(result2.body() != null) {
                        AccessSharedPreferences.pref.edit().putString(SharedRefName.FACTORY, fectory).commit()
                        return "OK"
                    }else return "WebAPI Error,Please find MIS"
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Only an exception whose message is exactly "connect timed out" gets the
                    // "does not respond" text; every other failure shows its raw message.
                    when (e.message) {
                        "connect timed out" -> return "<Factory>" + fectory + " WebAPI does not respond"
                        else -> {
                            return "<Factory>" + fectory + " CheckWebAPI error (" + e.message + ")"
                        }
                    }
                }
            }else -> {
                // An unknown or rejected factory clears the remembered factory, so the next launch
                // does not prefill it.
                AccessSharedPreferences.pref.edit().putString(SharedRefName.FACTORY, "").commit()
                return result
            }
        }
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (missing fields), the errors are presented
     * and no actual login attempt is made.
     */
    private fun attemptLogin() {
        // A non-null task means version checking is still running, so repeated taps or Enter
        // presses are ignored.
        if (mAuthTask != null) {
            return
        }

        // Reset errors.
        mUserIDView!!.error = null
        mPasswordView!!.error = null
        // Store values at the time of the login attempt.
        val userid = mUserIDView!!.text.toString()//employeeid
        val password = mPasswordView!!.text.toString()

        var cancel = false
        var focusView: View? = null


        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordView!!.error = getString(R.string.error_field_required)
            focusView = mPasswordView
            cancel = true
        }

        // Check for a valid userid
        if (TextUtils.isEmpty(userid)) {
            mUserIDView!!.error = getString(R.string.error_field_required)
            focusView = mUserIDView
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            // Only the MIS entry sends a second factory from the factory spinner; every other
            // factory sends an empty string.
            var mis_factory = ""
            if (GetFactory() == "MIS"){
                if(findViewById<Spinner>(R.id.spinner_factory).selectedItem != null){
                    mis_factory = findViewById<Spinner>(R.id.spinner_factory).selectedItem.toString()
                }
            }
            // Kick off a background task to check the version and then
            // perform the user login attempt.
            mAuthTask = VersionCheckTask(userid, password, GetFactory(),mis_factory)
            mAuthTask!!.execute(null as Void?)
        }
    }

    /**
     * Reads the factory from the text box while its frame is visible, otherwise from the factory
     * spinner; the spinner branch calls toString on selectedItem, which needs an item selected.
     */
    fun GetFactory():String{
        if(findViewById<TextInputLayout>(R.id.login_factory_edittext_frame).visibility == View.VISIBLE) {
            return findViewById<MyAutoComplete>(R.id.editFactory).text.toString()
        }else{
            return findViewById<Spinner>(R.id.spinner_factory).selectedItem.toString()
        }
    }
    /**
     * Shows or hides the loading dialog.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private fun showProgress(show: Boolean) {
        // Dismissing only when showing avoids dismissing a dialog that was never shown.
        if (show) loadDialog.show() else if(loadDialog.isShowing) loadDialog.dismiss()
    }

    /**
     * Loads the device owner's profile email rows from the contacts provider, sorted so primary
     * addresses come first, for use as user-ID suggestions.
     */
    override fun onCreateLoader(i: Int, bundle: Bundle): Loader<Cursor> {
        return CursorLoader(this,
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                ProfileQuery.PROJECTION,

                // Select only email addresses.
                ContactsContract.Contacts.Data.MIMETYPE +
                        " = ?", arrayOf(ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE),

                // Show primary email addresses first. Note that there won't be
                // a primary email address if the user hasn't specified one.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC")
    }

    /**
     * On an empty cursor moveToFirst leaves it after the last row, so the loop does not run and
     * the suggestion list ends up empty.
     */
    override fun onLoadFinished(cursorLoader: Loader<Cursor>, cursor: Cursor) {
        val emails = ArrayList<String>()
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            emails.add(cursor.getString(ProfileQuery.ADDRESS))
            cursor.moveToNext()
        }

        addEmailsToAutoComplete(emails)
    }

    override fun onLoaderReset(cursorLoader: Loader<Cursor>) {

    }


    /**
     * ADDRESS and IS_PRIMARY are column indexes into PROJECTION and must follow its order: address
     * at 0, primary flag at 1.
     */
    private interface ProfileQuery {
        companion object {
            val PROJECTION = arrayOf(
                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Email.IS_PRIMARY
            )

            val ADDRESS = 0
            val IS_PRIMARY = 1
        }
    }


    private fun addEmailsToAutoComplete(emailAddressCollection: List<String>) {
        //Create adapter to tell the AutoCompleteTextView what to show in its dropdown list.
        val adapter = ArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line, emailAddressCollection)

        mUserIDView!!.setAdapter(adapter)
    }


    /**
     * Second stage of login, started by VersionCheckTask after the version check passes or the
     * user declines the update.
     */
    inner class UserLoginTask(private val mUserID: String, private val mPassword: String, private val mfactoryID: String, private val misFactory: String) : AsyncTask<Void, Int, Boolean>() {
        private var resultString = ""

        override fun doInBackground(vararg params: Void): Boolean? {
            // Store the selected language
            InlineInfo.language =findViewById<Spinner>(R.id.spinner_language).selectedItem.toString()
            // Each call runs only if the one before returned "OK", so resultString holds either
            // "OK" or the first failure's message.
            resultString = SciInlineWebAPI.CheckUser(mUserID, mPassword, mfactoryID, misFactory)
            if(resultString =="OK") resultString = SciInlineWebAPI.GetDefectData()
            // Reads InlineInfo.factory, which is expected to be filled by the CheckUser call
            // above.
            if(resultString =="OK") resultString =SciInlineWebAPI.GetLine(InlineInfo.factory)
            return resultString == "OK"

        }

        override fun onPostExecute(success: Boolean?) {
            // Cleared before branching so that a failed login lets the user retry.
            mAuthTask = null
            if (success!!) {
                InlineInfo.team =findViewById<Spinner>(R.id.spinner_team).selectedItem.toString()
                // The new locale is applied and saved only after a successful login, so a failed
                // attempt leaves the stored language unchanged.
                LocaleManager.setNewLocale(this@LoginActivity,InlineInfo.language)
                //存入語言
                AccessSharedPreferences.pref.edit().putString(SharedRefName.LANGUAGE, InlineInfo.language).commit()
                val myIntent = Intent(this@LoginActivity, MainActivity::class.java)
                startActivity(myIntent)
            } else {
                Toast.makeText(applicationContext, resultString, Toast.LENGTH_SHORT).show()
            }
        }


        override fun onCancelled() {
            mAuthTask = null
            showProgress(false)
        }
    }

    /**
     * First stage of login: shows the loading dialog, validates the factory's web API, then reads
     * the server's version file, and hands off to UserLoginTask or an update prompt.
     */
    inner class VersionCheckTask( val mUserID: String,  val mPassword: String,  val mfactoryID: String,private val misFactory: String) : AsyncTask<Void, Int, Boolean>() {

        private var result = ""
        /**
         * Set inside VersionCheck on the background thread and read in onPostExecute, together
         * with entityVersionInfo and apiURL.
         */
        var canDoUpdateFlag = false
        var apiURL =""
        var entityVersionInfo = EntityVersionInfo()
        override fun onPreExecute() {
            showProgress(true)
        }
        override fun doInBackground(vararg params: Void): Boolean? {
            result = FactoryCheck()
            // The version check runs only once the factory test has set up the web API, since
            // VersionCheck builds its URL from GetWebAPI.
            if (result =="OK"){
                result = VersionCheck()
            }
            return result == "OK"
        }
        override fun onPostExecute(success: Boolean?) {
            showProgress(false)
            mAuthTask = null
            // Any failure string from FactoryCheck or VersionCheck is shown as a warning, and
            // login stops there.
            if(success == false) {
                MessageDialog.Show("Warning", result, this@LoginActivity)
                return
            }
            if (canDoUpdateFlag){
                //弹出更新提示框
                val versioncode = this.entityVersionInfo.apkInfo!!.versionName
                // Buttons get null listeners here and real ones in onShow; the new click handlers
                // replace the default ones and call dismiss themselves.
                val mConfirmDialog = AlertDialog.Builder(this@LoginActivity)
                        .setTitle(resources.getString(R.string.version_update_title))
                        .setMessage(resources.getString(R.string.version_update_hint, versioncode))
                        .setNegativeButton(resources.getString(R.string.cancel), null)
                        .setPositiveButton(R.string.ok, null)
                        .create()
                mConfirmDialog.setOnShowListener(object :DialogInterface.OnShowListener {
                    override fun onShow(dialog: DialogInterface?) {
                        val positiveButton = mConfirmDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        val negativeButton = mConfirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        positiveButton.setOnClickListener(object: View.OnClickListener{
                            override fun onClick(it: View?) {
                                val apkURL =apiURL+"APK/Inline.apk"
                                // Accepting the update starts only the download and install;
                                // UserLoginTask is not started on this path.
                                DownloadAPK(apkURL).execute()
                                mConfirmDialog.dismiss()
                            }
                        })
                        negativeButton.setOnClickListener(object: View.OnClickListener{
                            override fun onClick(it: View?) {
                                // Declining the update continues straight to the credential check
                                // with the values captured at submit time.
                                UserLoginTask(mUserID, mPassword, mfactoryID,misFactory).execute()
                                mConfirmDialog.dismiss()
                            }
                        })
                    }
                })
                mConfirmDialog.show()
            }else{
                UserLoginTask(mUserID, mPassword, mfactoryID,misFactory).execute()
            }
        }
        /**
         * Decides whether to offer an update and returns "OK" either way; only a network or parse
         * exception yields an error string.
         */
        fun VersionCheck(): String {
            try {
                apiURL = SciInlineWebAPI.GetWebAPI()
                var url = URL(apiURL + "APK/output.json")
                var mHttpURLConnection = url.openConnection()  as HttpURLConnection
                mHttpURLConnection.setDoInput(true)
                mHttpURLConnection.readTimeout=(8000)
                val inputStream = mHttpURLConnection.getInputStream()
                var br = BufferedReader(InputStreamReader(inputStream))
                var json = br.use { it.readText() }
                mHttpURLConnection.disconnect()
                // Removing the outer brackets lets a one-element JSON array such as [{...}] parse
                // as a single EntityVersionInfo object.
                json = json.trimEnd(']')
                json = json.trimStart('[')
                var jsonObj =  MyGson.gson.fromJson(json, EntityVersionInfo::class.java)
                val currentVersionCode = packageManager.getPackageInfo(packageName,0).versionCode
                val currentVersionName = packageManager.getPackageInfo(packageName,0).versionName
                // A positive versionCode that differs from the installed one offers the update
                // whether it is higher or lower. Example: server 12, installed 11 offers it, and
                // server 0 falls through to the name comparison.
                if (jsonObj.apkInfo!!.versionCode >0 && jsonObj.apkInfo!!.versionCode != currentVersionCode){
                    entityVersionInfo = jsonObj
                    canDoUpdateFlag = true
                    return "OK"
                }

                // Name fallback: a missing name means no update, and a differing name offers one.
                // Example: server code 0, name "2.1", installed "2.0" sets the flag.
                if(jsonObj.apkInfo!!.versionName.isNullOrEmpty()){
                    return "OK"
                }else if(jsonObj.apkInfo!!.versionName == currentVersionName){
                    return "OK"
                }else{
                    entityVersionInfo = jsonObj
                    canDoUpdateFlag = true
                    return "OK"
                }
            } catch (e: Exception) {
                return "VersionUpdate Error: " + e.toString()
            }
        }
    }



    /**
     * Downloads the APK and launches the system installer for it, showing a horizontal progress
     * dialog while bytes arrive.
     */
    inner class DownloadAPK(private val apkUrl: String) : AsyncTask<Void, Int, Boolean>() {
        val pd: ProgressDialog
        var result = ""

        init {
            // Built in init, not in onPreExecute, so the dialog already exists when the
            // constructor finishes and can be passed to GetFileFromServer.
            pd = ProgressDialog(this@LoginActivity)
        }

        override fun onPreExecute() {
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            pd.setMessage("Downloading....")
            pd.show()
        }
        override fun onProgressUpdate(vararg values: Int?) {
            // Only the first value is used; DownloadApk and GetFileFromServer each publish one
            // value per call.
            pd.progress = values[0]!!
        }

        override fun doInBackground(vararg params: Void): Boolean? {
            result = DownloadApk(apkUrl)
            return result == "OK"
        }

        override fun onPostExecute(success: Boolean?) {
            pd.dismiss()
            // On success nothing is shown here because the installer activity has already been
            // launched.
            if (success == false) {
                MessageDialog.Show("Warning", result, this@LoginActivity)
            }

        }


        fun DownloadApk(apkUrl: String): String {
            // -1 is published before the transfer begins; after that the values count bytes
            // received.
            publishProgress(-1)

            try {
                publishProgress(-1)
                val file = GetFileFromServer(apkUrl, pd)
                // A null file, when external storage isn't mounted, skips this check; on API 24+
                // the file!! below then throws and the catch returns an error string.
                if (file != null && !isSignedLikeThisApp(file)) {
                    file.delete()
                    return "DownloadApk error : package signature does not match the installed app"
                }
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24+ the installer gets a content URI from FileProvider, and this flag
                    // lets it read that URI; the authority must match the provider declared for
                    // the app.
                    intent.flags =Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val contentUri = FileProvider.getUriForFile( this@LoginActivity, "com.obronix.inline.inline.fileProvider", file!!)
                    intent.setDataAndType(contentUri,"application/vnd.android.package-archive")
                }else{
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                }
                startActivity(intent)
            } catch (ex: Exception) {
                return "DownloadApk error : " + ex.toString()
            }
            return "OK"
        }

        /**
         * Accepts the archive only if it declares this app's package name and carries a non-empty
         * signature set equal to the installed app's. Comparing sets ignores order, and a missing
         * archive or signature list rejects the file.
         */
        private fun isSignedLikeThisApp(file: File): Boolean {
            val archive = packageManager.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
            if (archive.packageName != packageName) return false
            val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archive.signatures ?: return false
            val installedSigs = installed.signatures ?: return false
            return archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
        }

        @Throws(IOException::class)
        fun GetFileFromServer(apkUrl: String, pd: ProgressDialog): File? {
            //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val url = URL(apkUrl)
                val conn = url.openConnection()
                conn.setConnectTimeout(5000)
                //获取到文件的大小
                pd.max = conn.getContentLength()
                val inputStream = conn.getInputStream()
                // Always writes to the same name in the external storage root, so each download
                // replaces the file from the one before.
                val file = File(Environment.getExternalStorageDirectory(), "Inline.apk")
                val fos = FileOutputStream(file)
                val bis = BufferedInputStream(inputStream)
                val buffer = ByteArray(1024)
                var len: Int
                var total:Int = 0
                try {
                    len = bis.read(buffer)
                    // Progress is the running byte total. Example: a 3000-byte file read in
                    // 1024-byte chunks publishes 1024, 2048, then 3000.
                    while (len != -1) {
                        fos.write(buffer, 0, len)
                        total += len
                        //获取当前下载量
                        publishProgress(total)
                        len = bis.read(buffer)
                    }
                } finally {
                    fos.close()
                    bis.close()
                    inputStream.close()
                }
                return file
            } else {
                return null
            }
        }

    }
}
