/*
 * Gson target for line-mapping rows, one per operation on a line. ResultBean implements
 * Serializable, so a row can be written with Java serialization; its fields are strings, an Int
 * and a Boolean, which need no extra handling.
 */
package com.obronix.inline.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LineMapping {


    var result: List<ResultBean>? = null

    class ResultBean : Serializable {
        /**
         * ID : fwh1048-1-Extra mouse-4
         * No : 1
         * Seq : 1
         * Operation: 1.   Setup inner (face)        [ IE ]
         * Annotation : Del
         * Status : Confirmed
         */


        @SerializedName("ID") var id: String = ""
        @SerializedName("No") var no: String = ""
        @SerializedName("Operation") var operation: String = ""
        @SerializedName("Annotation") var annotation: String = ""
        @SerializedName("Status") var status: String = ""

        @SerializedName("LocalOperation") var localOperation: String = ""
        @SerializedName("Name") var name: String = ""
        /**
         * Seq is read as a number; a non-numeric Seq value makes Gson throw a JsonSyntaxException.
         */
        @SerializedName("Seq") var seq: Int = 0
        @SerializedName("SewerID") var sewerID: String = ""
        @SerializedName("RFT") var rft: String = ""
        @SerializedName("Roving") var roving: String = ""

        var clicked = false
    }
}
