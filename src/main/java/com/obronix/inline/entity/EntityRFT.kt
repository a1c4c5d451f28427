package com.obronix.inline.entity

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


        var ID: Int = 0
        var RFT: String = ""
        var DefectQty: Int = 0
        var Operation: String = ""
        var Defects: String = ""
        var AddTime: String = ""

        /**
         * checked is not one of the documented fields above, so it stays false until set.
         */
        var checked: Boolean = false
    }
}
