/*
 * Gson-mapped line list of IDs and descriptions, plus a process-wide shared list of line strings.
 */
package com.obronix.inline.entity

class EntityLine {
    var result: List<Result>? = null
    class Result {
        var ID: String = ""
        var Description: String = ""
    }
    companion object {
        var lineList: ArrayList<String>? = null
    }
}
