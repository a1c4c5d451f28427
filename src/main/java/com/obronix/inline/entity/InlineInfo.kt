/*
 * Parses a line-information reply into per-line rows plus a session token, and keeps
 * current-selection values in companion fields. Gson skips static fields by default, and companion
 * properties compile to statics, so parsing never fills them; they are set directly and reset
 * together by Clear.
 */
package com.obronix.inline.entity

import com.google.gson.annotations.SerializedName

class InlineInfo {

    /**
     * result : [{"ID":"1","Name":"...","M":"...","Line":"12","Factory":"...","Team":"A","Shift":"On"}]
     * SCItoken : session token
     */
    var result: List<ResultBean>? = null
    /**
     * SCItoken is read from a key of the same spelling; the companion token is a different field.
     */
    var SCItoken: String = ""

    class ResultBean {


        var ID: String? = null
        @SerializedName("Name") var name: String? = null
        @SerializedName("M") var m: String? = null
        @SerializedName("Line") var line: String? = null
        @SerializedName("Factory") var factory: String? = null
        var Team: String? = null
        @SerializedName("Shift") var shift: String? = null
    }

    companion object {

        /**
         * Companion fields exist once per process and are shared by every caller.
         */
        var ID = ""
        var name = ""
        var factory = ""
        var team = ""
        var line = ""
        var style = ""
        var styleUkey = ""
        var m = ""
        var shift = ""
        var brand = ""
        var season = ""
        var location = ""

        var type = ""
        var token = ""
        var language = ""

        /**
         * Clear empties all fifteen companion fields, token and language included. Any field added
         * above must also be reset here.
         */
        fun Clear() {
            ID = ""
            name = ""
            factory = ""
            team = ""
            line = ""
            style = ""
            styleUkey = ""
            m = ""
            shift = ""
            brand = ""
            season = ""
            location = ""

            type = ""
            token = ""
            language = ""
        }
    }
}
