/*
 * Accumulates a paged list across requests. init() rewinds to the first page, current() and
 * pageSize() supply the request arguments, and handle() merges each response.
 */
package com.solrotra.hjtsupervise.network

class NetPage<E>(private var PAGE_SIZE: Int = 20, private var FIRST_INDEX: Int = 1) {
    private var hasNext: Boolean = false
    private var current: Int = 1
    private val list = mutableListOf<E>()

    fun handle(list: List<E>?): List<E> {
        if (list.isNullOrEmpty()) {
            if (current == FIRST_INDEX) {
                this.list.clear()
            }
            hasNext = false
        } else {
            if (current == FIRST_INDEX) {
                this.list.clear()
            }
            this.list.addAll(list)
            // Only a full page advances: with size 20, a first page of 20 items moves current from
            // 1 to 2, and a later page of 7 appends (27 in total) and ends paging.
            hasNext = if (list.size >= PAGE_SIZE) {
                current++
                true
            } else {
                false
            }
        }
        return this.list
    }

    fun init() {
        this.current = FIRST_INDEX
        this.hasNext = true
    }

    fun pageSize(): Int = PAGE_SIZE

    fun current(): Int = current

    fun hasNext(): Boolean = hasNext
}
