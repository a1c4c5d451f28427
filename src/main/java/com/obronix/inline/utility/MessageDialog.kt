package com.obronix.inline.utility

import android.app.Activity
import android.app.AlertDialog
import android.content.ContextWrapper
import android.view.WindowManager
import java.lang.ref.WeakReference

object MessageDialog {
    // Held weakly, so a dialog and its finished activity are not kept once nothing else holds them.
    var sMessageDialog: WeakReference<AlertDialog>? = null

    fun Show(title: String, msg: String, context: Activity) {
        // One dialog is reused while the activity stays the same. Another activity gets a new
        // dialog, so it never shows over a stale one. The dialog's context wraps the activity.
        var dialog = sMessageDialog?.get()
        if (dialog != null && (dialog.context as ContextWrapper).baseContext == context) {
            dialog.setTitle(title)
            dialog.setMessage(msg)
        } else {
            dialog = AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNegativeButton(
                "OK",
                null
            ).create()
            dialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION)
            sMessageDialog = WeakReference(dialog)
        }
        dialog.show()
    }
}
