/*
 * Pairs each page state with a message shown to the user and an image resource, and turns the
 * network codes from Constants into one of these states.
 */
package com.solrotra.hjtsupervise.util

import com.solrotra.hjtsupervise.R

/**
 * 页面显示状态
 */
enum class ViewStatusEnum(val msg: String, val resId: Int) {

    // 网络连接成功但是没有内容
    NO_DATA("暂无内容", R.mipmap.ico_error_zwnr),
    // 网络连接失败
    NO_NETWORD("网络异常，请检查网络后重试", R.mipmap.ico_error_wlyc),
    // 加载失败
    NO_FAIL("数据加载失败", R.mipmap.ico_error_jzsb),
    // 404错误
    NO_404("抱歉，您访问的页面不存在", R.mipmap.ico_error_404),
    // 500错误
    NO_500("无法连接到服务器，请稍后重试", R.mipmap.ico_error_500),
    // json解析错误
    NO_JSON_PARSE_EXCEPTION("解析json出错，请稍后重试", R.mipmap.ico_error_500),
    // 没有权限
    NO_PERMISSION("没有访问权限", R.mipmap.ico_error_fwqx),
    /**
     * Has an empty message, and getViewSttus never returns it.
     */
    VIEW_STATUS("", 1);

    /**
     * 根据巡管错误码返回对应ViewStatusEnum
     *
     * @param code
     */
    fun getViewSttus(code: Int): ViewStatusEnum {
        // This is an instance method, so any constant can call it, for example
        // NO_DATA.getViewSttus(code), and the receiver does not change the result. An unknown code
        // falls back to NO_DATA, and NO_JSON_PARSE_EXCEPTION is never returned.
        if (code == Constants.NET_NO_DATA) {
            return NO_DATA
        } else if (code == Constants.NET_NO_NETWORD) {
            return NO_NETWORD
        } else if (code == Constants.NET_NO_FAIL) {
            return NO_FAIL
        } else if (code == Constants.NET_NO_404) {
            return NO_404
        } else if (code == Constants.NET_NO_500) {
            return NO_500
        } else if (code == Constants.NET_NO_PERMISSION) {
            return NO_PERMISSION
        } else {
            return NO_DATA
        }
    }
}
