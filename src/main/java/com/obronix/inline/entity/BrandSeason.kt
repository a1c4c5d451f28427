package com.obronix.inline.entity

class BrandSeason{
    /**
     * Stays null until assigned, so callers must null-check it before iterating.
     */
    var result: List<ResultBean>? = null
    class ResultBean {
        var BrandID: String? = null
        var SeasonID: String? = null
        var StyleUkey: String? = null
        var Location: String? = null
    }
}
