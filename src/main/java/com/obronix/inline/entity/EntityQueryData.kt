/*
 * Gson-mapped query result that splits per-sewer rows into yesterday, accumulated and today lists.
 */
package com.obronix.inline.entity

import com.google.gson.annotations.SerializedName

class EntityQueryData{
    @SerializedName("Yesterday") var yesterday: List<Result>? = null
    @SerializedName("Accumulated") var accumulated: List<Result>? = null
    @SerializedName("Today") var today: List<Result>? = null

    class Result {
        /**
         * RFT has no SerializedName, so it matches by field name, and the numeric fields stay 0
         * when the JSON omits them.
         */
        var RFT: Int = 0
        @SerializedName("DefectCnt") var defectCnt: Int = 0
        var SewerID: String = ""
        @SerializedName("Name") var name: String = ""
        @SerializedName("Operation") var operation: String = ""
        @SerializedName("Defects") var defects: String = ""
    }
}
