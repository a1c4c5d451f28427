/*
 * Gson-mapped lists of defect types and defect codes, where each code also carries a
 * GarmentDefectTypeID. DefectSelect holds a chosen type and code with their IDs, all starting as
 * empty strings. The companion lists are shared by every caller in the process, so one assignment
 * is seen everywhere until it is replaced.
 */
package com.obronix.inline.entity

import com.google.gson.annotations.SerializedName

class EntityDefect{
    @SerializedName("dtDefectType") var DtDefectType: List<DtDefectTypeBean>? = null
    @SerializedName("dtDefectCode") var DtDefectCode: List<DtDefectCodeBean>? = null

    class DtDefectTypeBean {
        /**
         * There is no SerializedName here, so Gson matches the JSON key by the field name ID.
         */
        var ID: String? = null
        @SerializedName("Description") var description: String? = null
        @SerializedName("LocalDescription") var localDescription: String? = null
    }

    class DtDefectCodeBean {
        var ID: String? = null
        @SerializedName("Description") var description: String? = null
        @SerializedName("LocalDescription") var localDescription: String? = null
        @SerializedName("GarmentDefectTypeID") var garmentDefectTypeID: String? = null
    }

    class DefectSelect {
        var defectType = ""
        var defectCode = ""
        var defectTypeID = ""
        var defectCodeID = ""
    }

    companion object {
        var defectTypeList: List<DtDefectTypeBean>? = null
        var defectCodeList: List<DtDefectCodeBean>? = null
    }
}
