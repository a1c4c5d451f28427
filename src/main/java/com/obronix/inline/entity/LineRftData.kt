/*
 * Per-line RFT rows; Gson matches keys to the unannotated property names ID, RFT and Roving.
 */
package com.obronix.inline.entity

class LineRftData {

    /**
     * ID : fwh0001-123-Star Shoes PV1
     * RFT : 100.0%
     */
    var result: List<ResultBean>? = null

    class ResultBean {


        var ID: String = ""
        var RFT: String = ""
        var Roving: String = ""
    }
}
