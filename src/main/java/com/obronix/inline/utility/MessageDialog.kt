package com.obronix.inline.utility

import android.app.Activity
import android.app.AlertDialog
import android.view.WindowManager

object MessageDialog {
    var sMessageDialog: AlertDialog? = null

    fun Show(title: String, msg: String, context: Activity) {
        // One dialog is reused while the activity stays the same. Another activity gets a new
        // dialog, so it never shows over a stale one.
        if (sMessageDialog != null && sMessageDialog!!.context == context) {
            sMessageDialog!!.setTitle(title)
            sMessageDialog!!.setMessage(msg)
        } else {
            sMessageDialog = AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNegativeButton(
                "OK",
                null
            ).create()
            sMessageDialog!!.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION)
        }
        sMessageDialog!!.show()
    }
}
