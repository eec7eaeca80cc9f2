/*
 * Holds one flat record of counts and rates, where each rate is a nullable string defaulting to
 * empty and is paired with an Int rank and rank type defaulting to 0.
 */
package com.solrotra.hjtsupervise.domain

/**
 * Only buildingProjectNum, which may be null, workingUserNum, monthSalaryIssueProjectNum and
 * monthAttendPassProjectNum lack defaults, so every construction must pass these four.
 */
data class HomeData(
    var limitDate:String? = "",

    var buildingProjectNum: Double?,

    var workingUserNum:Double,

    var collectUserCompRate:String? = "",

    var collectUserCompRateRank:Int = 0,

    var collectUserCompRateRankType:Int = 0,

    var bindCardRate:String? = "",

    var bindCardRateRank:Int = 0,

    var bindCardRateRankType:Int = 0,

    var bindAcctRate:String? = "",

    var bindAcctRateRank:Int = 0,
    var bindAcctRateRankType:Int = 0,

    var monthSalaryIssueUserNum:Int = 0, // 本月清分工资发放人数；
    var monthSalaryIssueProjectNum: Double,
    var monthSalaryIssueRate:String? = "",// 本月发放率；
    var monthSalaryIssueRateRank:Int = 0,
    var monthSalaryIssueRateRankType:Int = 0,

    var payMonth:String? = "",

    var dayAttendUserNum:Int = 0,// 出勤情况；--人数；

    var monthAttendPassProjectNum: Double,

    var monthAttendPassRate:String? = "",// 每月考勤达标情况；--考勤完好率；
    var monthAttendPassRateRank:Int = 0,
    var monthAttendPassRateRankType:Int = 0,
) {
}
