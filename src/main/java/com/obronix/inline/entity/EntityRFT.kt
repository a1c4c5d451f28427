/*
 * Gson target for per-operation RFT rows; keys absent from a row keep the declared defaults, 0 or
 * an empty string.
 */
package com.obronix.inline.entity

import com.google.gson.annotations.SerializedName

class EntityRFT {

    /**
     * ID : 1
     * RFT : 20%
     * DefectQty : 1
     * Operation : 51. 准备物料(印刷布、辅料)
     * Defects : Broken stitch
     */
    var result: List<ResultBean>? = null

    class ResultBean {


        @SerializedName("ID") var id: Int = 0
        var RFT: String = ""
        @SerializedName("DefectQty") var defectQty: Int = 0
        @SerializedName("Operation") var operation: String = ""
        @SerializedName("Defects") var defects: String = ""
        @SerializedName("AddTime") var addTime: String = ""

        /**
         * checked has no matching key in the sample response, so parsing leaves it false.
         */
        var checked: Boolean = false
    }
}
