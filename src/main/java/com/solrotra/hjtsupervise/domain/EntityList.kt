/*
 * Generic list response: the items, the total count and the search keywords.
 */
package com.solrotra.hjtsupervise.domain

/**
 * 列表返回体：data 为列表，total 为总条数，keyWords 为服务端拆出的搜索关键字
 */
class EntityList<T> {
    var data: MutableList<T>? = null
    var total: Int? = null
    var keyWords: MutableList<String>? = null
}
