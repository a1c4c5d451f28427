/*
 * Base fragment with a shared modal loading dialog and helpers that hide the soft keyboard.
 * setupUI walks a view tree and gives each view that is not a text input a touch listener that
 * dismisses the keyboard.
 */
package com.obronix.inline.fragment

import android.app.Fragment
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.obronix.inline.utility.MyAutoComplete

    open class SciFragment: Fragment() {
        protected lateinit var loadDialog: ProgressDialog

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            loadDialog = ProgressDialog(activity!!)
            // Outside touches don't cancel the dialog, so it stays until showProgress(false) is
            // called.
            loadDialog.setCanceledOnTouchOutside(false)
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


        fun HideSoftKeyboard() {
            // Nothing is done when no view has focus, because the window token comes from the
            // focused view.
            if (this.activity.getCurrentFocus() != null) {
                val inputMethodManager = this.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus()!!.getWindowToken(), 0)
                // Clearing focus stops the field from keeping the cursor after the keyboard
                // closes.
                this.activity.getCurrentFocus()!!.clearFocus()
            }
        }
        // Hides the keyboard when touching anything that is not a text input
        fun setupUI(   view: View) {
            if (view !is EditText && view !is MyAutoComplete) {

                view.setOnTouchListener { v, event ->
                    HideSoftKeyboard()
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still runs.
                    false
                }
            }
            // Containers get the listener themselves first, and then each child is visited
            // recursively.
            if (view is ViewGroup) {
                for (i in 0 until view.getChildCount()) {
                    val innerView = view.getChildAt(i)
                    setupUI(innerView)
                }
            }
        }
    }
