package com.obronix.inline.entity

class Operation {

    /**
     * Name : 51. 准备物料(印刷布、辅料)
     */
    var result: List<ResultBean>? = null

    class ResultBean {
        var Name: String = ""
        var LocalName: String = ""

    }

    companion object {
        /**
         * This list is shared across the process and is null until assigned, so check it before
         * iterating.
         */
        var OperationList: ArrayList<ResultBean>? = null
    }
}
