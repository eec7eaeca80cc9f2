/*
 * Home module: a name and its function icons, both nullable.
 */
package com.solrotra.hjtsupervise.domain

/**
 * 首页功能模块：模块名及其下的功能图标
 */
class HomeModule {
    var moduleName: String? = null
    var iconInfos: List<FuncItem>? = null
}
