/*
 * Holds one snapshot of figures grouped by category. Each category pairs counts or amounts with a
 * completion rate kept as text, a province-wide rank and a rank-direction flag. No methods act on
 * the values, and the data class supplies equality, copy and toString from these properties.
 */
package com.solrotra.hjtsupervise.domain

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor on the JVM,
 * and the var properties can be filled in afterwards. Counts, rates and text fields are nullable,
 * while ranks and the three salary amounts are non-null and start at zero.
 */
data class HomeXjData(
    var limitDate: String? = "",

    var projectNum: Double? = 0.0,  //项目总数量
    var totalRank: Int = 0,  //项目总数量全省排名
    var rankType: Int = 0, //项目总数量排名类型，1正数，-1负数

    var specialProject: Double? = 0.0,  //特殊建筑施工项目数量
    var specialCompleteRate: String? = "0", //特殊建筑施工项目(填报率)
    var specialRank: Int = 0, //特殊建筑施工项目(填报率)排名
    var specialRankType: Int = 0, //特殊建筑施工项目(填报率)排名类型，1正数，-1负数

    var onJobWorker: Double? = 0.0, //现场人员总人数
    var contractWorker: Double? = 0.0, //签订劳动合同人数
    var attendanceWorker: Double? = 0.0, //建立考勤人数
    var realNameCompleteRate: String? = "0", //人员实名制（建筑农民工花名册）(签署率)
    var realNameRank: Int = 0, //人员实名制（建筑农民工花名册）(签署率)排名
    var realNameRankType: Int = 0, //人员实名制（建筑农民工花名册）(签署率)排名类型，1正数，-1负数

    var totalSalaryAmount: Double = 0.0, //当前月欠薪总金额
    var salaryMonth: String? = "",
    var monthSalaryAmount: Double = 0.0, // 当月发薪总额
    var targetSalaryAmount: Double = 0.0,
    var salaryCompleteRate: String? = "0", //发放工资(发薪率)
    var salaryRank: Int = 0, //发放工资(发薪率)排名
    var salaryRankType: Int = 0, //发放工资(发薪率)排名类型，1正数，-1负数

    var bondCount: Double? = 0.0, //保证金基数
    var guaranteeCount: Double? = 0.0, //保函基数
    var bondCompleteRate: String? = "", //保证金保函比例
    var bondRank: Int = 0, //保证金保函比例排名
    var bondRankType: Int = 0, //保证金保函比例排名类型，1正数，-1负数

    var publicityProjectCount: Double? = 0.0, //公示项目基数
    var legalRightsCompleteRate: String? = "0", //农民工维权告知比例
    var legalRightsRank: Int = 0, //农民工维权告知比例排名
    var legalRightsRankType: Int = 0, //农民工维权告知比例排名排名类型，1正数，-1负数
)
