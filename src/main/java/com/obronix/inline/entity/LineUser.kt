/*
 * Gson target for line employee rows, plus static holders for a cached list and factory.
 */
package com.obronix.inline.entity

import com.google.gson.annotations.SerializedName

class LineUser {

    /**
     * EmployeeID : employee number
     * Name : employee name
     */
    var result: List<ResultBean>? = null

    class ResultBean {
        @SerializedName("EmployeeID") var employeeID: String = ""
        @SerializedName("Name") var name: String = ""
    }

    companion object {
        /**
         * Starts null; Gson parsing never fills companion statics.
         */
        var lineUserList: ArrayList<ResultBean>? = null
        var factory = ""
    }
}
