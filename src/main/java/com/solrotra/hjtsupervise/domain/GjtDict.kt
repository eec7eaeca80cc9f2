package com.solrotra.hjtsupervise.domain

/**
 * Package: com.solrotra.hjtsupervise.domain
 */
data class GjtDict(
    var name: String = "",
    var value: String = "",
    var orders: Int = 0,
    var flag: String = "",
    var isSelect: Boolean = false
)
