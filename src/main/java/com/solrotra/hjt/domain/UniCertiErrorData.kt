/*
 * Holds account, token and phone strings, each defaulting to empty.
 */
package com.solrotra.hjt.domain

data class UniCertiErrorData(
    var userAccount: String = "",
    var token: String = "",
    var phone: String = ""
)
