package com.obronix.inline.entity

class EntityDefect{
    var dtDefectType: List<DtDefectTypeBean>? = null
    var dtDefectCode: List<DtDefectCodeBean>? = null

    class DtDefectTypeBean {
        var ID: String? = null
        var Description: String? = null
        var LocalDescription: String? = null
    }

    class DtDefectCodeBean {
        var ID: String? = null
        var Description: String? = null
        var LocalDescription: String? = null
        var GarmentDefectTypeID: String? = null
    }

    /**
     * Fields default to empty strings rather than null, so an unselected defect reads as "".
     */
    class DefectSelect {
        var defectType = ""
        var defectCode = ""
        var defectTypeID = ""
        var defectCodeID = ""
    }

    /**
     * Shared by every instance and null until assigned, so readers must null-check both lists.
     */
    companion object {
        var DefectTypeList: List<DtDefectTypeBean>? = null
        var DefectCodeList: List<DtDefectCodeBean>? = null
    }
}
