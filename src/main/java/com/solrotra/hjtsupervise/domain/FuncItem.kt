package com.solrotra.hjtsupervise.domain

/**
 * Package: com.solrotra.hjtsupervise.domain
 */
data class FuncItem(
    var name: String? = "",
    var id: String? = "",
    var icon: String? = "",
    var resCode: String? = "",
    var link: String? = "",
    var status: Int = 0
)
