/*
 * Response holder whose result_data wraps rows and a total in DetailData, plus status fields.
 */
package com.solrotra.hjtsupervise.domain

class EntityRows<T>{
    var result_data: DetailData<T>? = null
    var status: String =""
    var code: String =""
    var success: Boolean = true
    var detail_message: String =""
    var message: String =""
}
