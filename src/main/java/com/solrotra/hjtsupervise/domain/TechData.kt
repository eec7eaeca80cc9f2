/*
 * Holds technical statistics for one date. Rates are strings that default to "0".
 */
package com.solrotra.hjtsupervise.domain

data class TechData(
    var dataDate: Long = 0,
    var equNum: Int = 0,
    var monthCompleteNum: Int = 0,
    var monthCompleteRectNum: Int = 0,
    var monthHideDangerNum: Int = 0,
    var monthHideDangerRectRate: String = "0",
    var monthPlanDoRate: String = "0",
    var monthPlanNum: Int = 0,
    var projectNum: Int = 0,
    var projectRate: String = "0"
)
