/*
 * Gson target for RFT summary rows grouped by sewer; RFT has no annotation, so Gson reads it from
 * a key spelled exactly RFT.
 */
package com.obronix.inline.entity

import com.google.gson.annotations.SerializedName

class EntitySummaryRFT {

    /**
     * Qty : 1
     * InlineID : 1156
     * DefectDesc : Broken stitch
     */
    var result: List<ResultBean>? = null

    class ResultBean {


        @SerializedName("SewerID") var sewerID: String = ""
        @SerializedName("SewerName") var sewerName: String = ""
        @SerializedName("Qty") var qty: Int = 0
        @SerializedName("InlineID") var inlineID: String = ""
        var RFT: String = ""
        @SerializedName("DefectDesc") var defectDesc: String = ""

        /**
         * position starts at -1 unless the JSON carries a position key.
         */
        var position = -1
    }
}
