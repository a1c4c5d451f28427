package com.obronix.inline.entity

import java.io.Serializable

class LineMapping {


    var result: List<ResultBean>? = null

    /**
     * Only ResultBean is Serializable, not LineMapping, so pass single rows rather than the
     * wrapper.
     */
    class ResultBean : Serializable {
        /**
         * ID : fwh1048-1-Extra mouse-4
         * No : 1
         * Seq : 1
         * Operation: 1.   Setup inner (face)        [ IE ]
         * Annotation : Del
         * Status : Confirmed
         */


        var ID: String = ""
        var No: String = ""
        var Operation: String = ""
        var Annotation: String = ""
        var Status: String = ""

        var LocalOperation: String = ""
        var Name: String = ""
        var Seq: Int = 0
        var SewerID: String = ""
        var RFT: String = ""
        var Roving: String = ""

        /**
         * Clicked is not a documented field and starts false.
         */
        var Clicked = false
    }
}
