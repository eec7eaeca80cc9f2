/*
 * Filter option with a confirmed selection flag and a pending one.
 */
package com.solrotra.hjtsupervise.domain

/**
 * 项目筛选条件的选项。isCacheSelect 是筛选框里未确认的选中状态；select 与 isSelect 是同一状态
 */
class ProjectParamsChild(var name: String? = "",
                         var value: String? = "",
                         var isSelect: Boolean = false) {
    var isCacheSelect: Boolean = false

    var select: Boolean
        get() = isSelect
        /**
         * isSelect already produces setSelect(Boolean), so this setter is renamed to avoid a JVM
         * signature clash.
         */
        @JvmName("setSelectValue") set(value) {
            isSelect = value
        }
}
