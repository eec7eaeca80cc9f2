/*
 * Groups help and contact details: the qqs list, a URL, phone lines and service hours, with preset
 * complaint-line defaults.
 */
package com.solrotra.hjtsupervise.domain

data class HelpAndFeedback(
        var qqs: List<String>? = null,
        var url: String = "",
        var telephone: String = "", //客服电话
        var serverTime: String = "", //客服电话 服务时间
        var complain: String = "0000-0000000", //投诉热线
        var complainTime: String = "工作日08:00-12:00, 15:00-18:00" //投诉热线工作时间
)
