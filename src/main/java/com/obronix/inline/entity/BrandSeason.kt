/*
 * Gson-mapped result list whose entries carry a brand, season, style key and location, each read
 * from a capitalised JSON key and left null when absent.
 */
package com.obronix.inline.entity

import com.google.gson.annotations.SerializedName

class BrandSeason{
    var result: List<ResultBean>? = null
    class ResultBean {
        @SerializedName("BrandID") var brandID: String? = null
        @SerializedName("SeasonID") var seasonID: String? = null
        @SerializedName("StyleUkey") var styleUkey: String? = null
        @SerializedName("Location") var location: String? = null
    }
}
