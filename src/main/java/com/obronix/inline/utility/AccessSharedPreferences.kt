package com.obronix.inline.utility

import android.content.Context
import android.content.SharedPreferences

object AccessSharedPreferences {
    lateinit var pref: SharedPreferences
    /**
     * This must run before pref is read, or the lateinit throws. Mode 0 is MODE_PRIVATE.
     */
    fun SetSharedPreferences(context: Context) {
        pref = context.getSharedPreferences("inlineSet", 0)
    }
}
