/*
 * A list of rows of any type together with an integer total.
 */
package com.solrotra.hjtsupervise.domain

data class DetailData<T>(
    var rows: List<T>? = null,
    var total: Int =0
)
