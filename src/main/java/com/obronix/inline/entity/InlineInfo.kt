package com.obronix.inline.entity

class InlineInfo {

    /**
     * result : [{"ID":"1","Name":"...","M":"...","Line":"12","Factory":"...","Team":"A","Shift":"On"}]
     * SCItoken : session token
     */
    var result: List<ResultBean>? = null
    /**
     * SCItoken defaults to an empty string, not null, when the response lacks it.
     */
    var SCItoken: String = ""

    class ResultBean {


        var ID: String? = null
        var Name: String? = null
        var M: String? = null
        var Line: String? = null
        var Factory: String? = null
        var Team: String? = null
        var Shift: String? = null
    }

    /**
     * These companion fields are process-wide state shared by every caller, not per-instance
     * values.
     */
    companion object {

        var ID = ""
        var Name = ""
        var Factory = ""
        var Team = ""
        var Line = ""
        var Style = ""
        var StyleUkey = ""
        var M = ""
        var Shift = ""
        var Brand = ""
        var Season = ""
        var Location = ""

        var Type = ""
        var Token = ""
        var Language = ""

        /**
         * Clear empties all fifteen companion fields, Token and Language included. Any field added
         * above must also be reset here.
         */
        fun Clear() {
            ID = ""
            Name = ""
            Factory = ""
            Team = ""
            Line = ""
            Style = ""
            StyleUkey = ""
            M = ""
            Shift = ""
            Brand = ""
            Season = ""
            Location = ""

            Type = ""
            Token = ""
            Language = ""
        }
    }
}
