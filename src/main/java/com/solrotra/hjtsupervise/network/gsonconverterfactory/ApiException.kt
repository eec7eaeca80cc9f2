package com.solrotra.hjtsupervise.network.gsonconverterfactory

/**
 * 接口返回的 code 不是 "200" 时由 GsonConverterFactory 抛出；errorData 为返回体里的 errorData
 */
class ApiException(val errorCode: String, message: String?, val errorData: Any?) : RuntimeException(message)
