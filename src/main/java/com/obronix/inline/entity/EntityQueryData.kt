package com.obronix.inline.entity

class EntityQueryData{
    /**
     * Each list stays null when not assigned, so each one needs its own null check.
     */
    var Yesterday: List<Result>? = null
    var Accumulated: List<Result>? = null
    var Today: List<Result>? = null

    class Result {
        var RFT: Int = 0
        var DefectCnt: Int = 0
        var SewerID: String = ""
        var Name: String = ""
        var Operation: String = ""
        var Defects: String = ""
    }
}
