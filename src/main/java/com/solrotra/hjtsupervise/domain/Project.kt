/*
 * Holds one project record as a mutable data class in which every property has a default, so it
 * can be built with no arguments and filled in afterwards. Several integer status codes sit beside
 * a matching text property.
 */
package com.solrotra.hjtsupervise.domain

/**
 * Equality, hashCode and copy use every constructor property. isLastMonthPay starts at 99, unlike
 * the other integer codes, which start at 0, and distance alone starts as null.
 */
data class Project(var projectId:String? = "",
                   var projectName:String? = "",
                   var contractorUnitId:String? = "",
                   var contractorUnitName:String? = "",
                   var bindCardMark:Int? = 0,
                   var bindCardRate:String = "",
                   var isCurMonthAtte:Int? = 0,
                   var isCurMonthAtteText:String? = "",
                   var isRealName:Int? = 0,
                   var isRealNameText:String? = "",
                   var isBindBank:Int? = 0,
                   var isBindBankText:String? = "",
                   var isLastMonthPay:Int? = 99,
                   var isLastMonthPayText:String? = "",
                   var distance:Double? = null,
                   var superviseHrId:String? = "",
                   var superviseHrName:String? = "",
                   var superviseIndustryId:String? = "",
                   var superviseIndustryName:String? = "",
                   var projectStatus:Int = 0,
                   var projectStatusText:String = "",
                   var isSafeMonitor: Int = 0,
                   var isSafeMonitorText:String = "" )
