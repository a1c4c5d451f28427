package com.obronix.inline.entity

class EntityVersionInfo {

    /**
     * outputType : {"type":"APK"}
     * apkInfo : {"type":"DEBUG","versionCode":2,"versionName":"1.1","enabled":true,"outputFile":"Inline-debug.apk","fullName":"debug"}
     * path : Inline-debug.apk
     */
    var outputType: OutputTypeBean? = null
    /**
     * Both nested beans stay null when their keys are missing, so callers must null-check them.
     */
    var apkInfo: ApkInfoBean? = null
    var path: String? = null

    class OutputTypeBean {

        /**
         * type : APK
         */
        var type: String? = null
    }

    class ApkInfoBean {
        /**
         * type : DEBUG
         * versionCode : 2
         * versionName : 1.1
         * enabled : true
         * outputFile : Inline-debug.apk
         * fullName : debug
         */
        var type: String? = null
        /**
         * versionCode defaults to 0 when it is absent, which is below the example's versionCode of
         * 2.
         */
        var versionCode: Int = 0
        var versionName: String? = null
        var isEnabled: Boolean = false
        var outputFile: String? = null
        var fullName: String? = null
    }
}
