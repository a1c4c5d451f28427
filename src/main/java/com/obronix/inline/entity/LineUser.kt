package com.obronix.inline.entity

class LineUser {

    /**
     * EmployeeID : employee number
     * Name : employee name
     */
    var result: List<ResultBean>? = null

    class ResultBean {
        var EmployeeID: String = ""
        var Name: String = ""
    }

    companion object {
        /**
         * This list is shared by all callers and stays null until assigned, so null-check it
         * before use.
         */
        var LineUserList: ArrayList<ResultBean>? = null
        var Factory = ""
    }
}
