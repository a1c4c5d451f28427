/*
 * Holds one shared Gson instance with default settings, created once.
 */
package com.obronix.inline.utility

import com.google.gson.Gson

class MyGson {
    companion object {
        val gson: Gson = Gson()
    }
}
