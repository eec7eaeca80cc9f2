package com.solrotra.hjtsupervise.domain

/**
 * 行业门类、大类信息
 */
data class IndustrySector(
    /**行业名称*/
    var title: String = "",
    /**行业编号*/
    var value: String = "",
    /**行业门类编号*/
    var enumCode: String = "",
    /**行业门类名称*/
    var enumText: String = "",
    /**区分行业门类还是行业*/
    var enumValue: Int = -1
)
