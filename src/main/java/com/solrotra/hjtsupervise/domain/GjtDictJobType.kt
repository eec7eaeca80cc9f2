package com.solrotra.hjtsupervise.domain

/**
 * Package: com.solrotra.hjtsupervise.domain
 */
data class GjtDictJobType(
    var value: String = "",
    var orders: Int = 0,
    var flag: String = "",
    var jobname_list: MutableList<GjtDict>? = null
)
