/*
 * Generic holder pairing data and errorData payloads with a code and message.
 */
package com.solrotra.hjtsupervise.domain

class Entity<T> {
    var data: T? = null
    var errorData: T? = null
    var code: String = ""
    var message: String = ""
}
