package com.solrotra.hjtsupervise.network.subscriber

import backendstub.BackendStub
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.network.gsonconverterfactory.ApiException
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.ViewStatusEnum
import io.reactivex.Observable
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/** What a failed request shows: the server's code and message, or the code and text of its kind of failure. */
class ExceptionHandleTest : AppTest() {

    private fun failureOf(observable: Observable<*>): ExceptionHandle.ResponeThrowable {
        var error: ExceptionHandle.ResponeThrowable? = null
        observable.call({}, { error = it })
        return error!!
    }

    @Test
    fun mapsServerHttpParseAndNetworkFailures() {
        // the server's own failure (no token): its code and message
        val api = failureOf(NetWorkUtil.create().queryBaseInfo())
        assertEquals(401, api.code)
        assertEquals("登录已失效，请重新登录", api.message)
        // any HTTP status outside 500-600 counts as 404, those inside as 500
        val missing = failureOf(NetWorkUtil.create().getThirdPartyToken(Constants.BASE_HOST + "no/such/path"))
        assertEquals(Constants.NET_NO_404 to ViewStatusEnum.NO_404.msg, missing.code to missing.message)
        val down = ExceptionHandle.handleException(HttpException(Response.error<Any>(503, ResponseBody.create(null, ""))))
        assertEquals(Constants.NET_NO_500 to ViewStatusEnum.NO_500.msg, down.code to down.message)
        // a server code that is not a number: a failed load, with the server's message
        val odd = ExceptionHandle.handleException(ApiException("E01", "服务繁忙", null))
        assertEquals(Constants.NET_NO_FAIL to "服务繁忙", odd.code to odd.message)
        // a body that is not JSON
        val parse = failureOf(NetWorkUtil.create().getThirdPartyToken(Constants.BASE_HOST + "files/msg/inspection-notice.pdf"))
        assertEquals(Constants.NET_NO_500 to ViewStatusEnum.NO_JSON_PARSE_EXCEPTION.msg, parse.code to parse.message)
        // no server
        BackendStub.stop()
        val offline = failureOf(NetWorkUtil.create().queryBaseInfo())
        assertEquals(Constants.NET_NO_NETWORD to ViewStatusEnum.NO_NETWORD.msg, offline.code to offline.message)
    }
}
