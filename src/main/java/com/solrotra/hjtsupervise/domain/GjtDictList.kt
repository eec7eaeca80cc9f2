package com.solrotra.hjtsupervise.domain

/**
 * Package: com.solrotra.hjtsupervise.domain
 */
data class GjtDictList(var dict_list: MutableList<GjtDict>? = null)
