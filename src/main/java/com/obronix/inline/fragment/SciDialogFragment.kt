/*
 * Base dialog fragment that builds a "Loading..." ProgressDialog in onCreate and lets subclasses
 * show or hide it through showProgress.
 */
package com.obronix.inline.fragment

import android.app.DialogFragment
import android.app.ProgressDialog
import android.os.Bundle

open class SciDialogFragment : DialogFragment() {
    protected lateinit var loadDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An attached activity is needed here, and showProgress must not run before onCreate.
        loadDialog = ProgressDialog(activity!!)
        loadDialog.setMessage("Loading...")

    }

    protected fun showProgress(show: Boolean) {
        if (show) {
            loadDialog.show()
        } else {
            if (loadDialog.isShowing) {
                loadDialog.dismiss()
            }
        }
    }
}
