/*
 * Converts Retrofit request and response bodies with one shared Gson instance. Each response body
 * is first read into a JSON tree. If the tree is an object whose "code" field is present, non-null
 * and not "200", an ApiException with the code, message and errorData is thrown. Otherwise the
 * tree goes to the Gson adapter for the declared type. Request values are written as JSON text
 * under a UTF-8 JSON media type.
 */
package com.solrotra.hjtsupervise.network.gsonconverterfactory

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Gson 转换器：返回体是带 "code" 的 JSON 对象且 code 不为 "200" 时抛出 ApiException，否则按类型解析
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
        private const val SUCCESS_CODE = "200"

        fun create(): GsonConverterFactory = create(Gson())

        fun create(gson: Gson): GsonConverterFactory = GsonConverterFactory(gson)
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            body.use {
                // The body is parsed into a tree once, so the code check and the typed mapping
                // share a single read, and body.use closes the body even when ApiException is
                // thrown.
                val element = JsonParser.parseString(it.string())
                if (element.isJsonObject) {
                    val json = element.asJsonObject
                    val code = json.get("code")
                    // asString also turns a numeric code into text, so a number 200 counts as
                    // success. An array, or an object with no code, skips the check and is mapped
                    // directly.
                    if (code != null && !code.isJsonNull && code.asString != SUCCESS_CODE) {
                        val message = json.get("message")
                        val errorData = json.get("errorData")
                        throw ApiException(code.asString,
                                if (message == null || message.isJsonNull) null else message.asString,
                                if (errorData == null || errorData.isJsonNull) null else gson.fromJson(errorData, Any::class.java))
                    }
                }
                adapter.fromJsonTree(element)
            }
        }
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>,
                                      methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        @Suppress("UNCHECKED_CAST")
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return Converter<Any, RequestBody> { value -> RequestBody.create(MEDIA_TYPE, adapter.toJson(value)) }
    }
}
