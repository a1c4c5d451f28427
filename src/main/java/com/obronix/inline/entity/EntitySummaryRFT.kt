package com.obronix.inline.entity

class EntitySummaryRFT {

    /**
     * Qty : 1
     * InlineID : 1156
     * DefectDesc : Broken stitch
     */
    var result: List<ResultBean>? = null

    class ResultBean {


        var SewerID: String = ""
        var SewerName: String = ""
        var Qty: Int = 0
        var InlineID: String = ""
        var RFT: String = ""
        var DefectDesc: String = ""

        /**
         * position starts at -1, which is outside any valid list index, until it is assigned.
         */
        var position = -1
    }
}
