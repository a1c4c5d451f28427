package com.obronix.inline.utility

import android.content.Context
import android.content.SharedPreferences

object AccessSharedPreferences {
    lateinit var pref: SharedPreferences
    /**
     * This must run before pref is read, or the lateinit throws.
     */
    fun SetSharedPreferences(context: Context) {
        pref = context.getSharedPreferences("inlineSet", Context.MODE_PRIVATE)
    }
}
