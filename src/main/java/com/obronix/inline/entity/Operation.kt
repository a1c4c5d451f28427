/*
 * Gson target for operation names; LocalName is optional, and a row without it keeps an empty
 * string.
 */
package com.obronix.inline.entity

import com.google.gson.annotations.SerializedName

class Operation {

    /**
     * Name : 51. 准备物料(印刷布、辅料)
     */
    var result: List<ResultBean>? = null

    class ResultBean {
        @SerializedName("Name") var name: String = ""
        @SerializedName("LocalName") var localName: String = ""

    }

    companion object {
        var operationList: ArrayList<ResultBean>? = null
    }
}
