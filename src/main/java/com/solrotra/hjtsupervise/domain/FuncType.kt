package com.solrotra.hjtsupervise.domain

/**
 * Package: com.solrotra.hjtsupervise.domain
 */
data class FuncType(
    var name: String? = "",
    var position: Int = 0,
    var id: String? = "",
    var icon: String? = "",
    var link: String? = "",
    var resCode: String? = "",
    var type: Int = 1,
    var status: Int = 0,
    var badge: Int = 0
)
