package com.solrotra.hjtsupervise.domain

/**
 * Package: com.solrotra.hjtsupervise.domain
 */
data class FirData(
    var name: String? = "",
    var version: String? = "",
    var changelog: String? = "",
    var versionShort: String? = "",
    var build: String? = "",
    var installUrl: String? = ""
)
