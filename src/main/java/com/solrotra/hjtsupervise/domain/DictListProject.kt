package com.solrotra.hjtsupervise.domain

/**
 * 企业定义的字典信息
 */
data class DictListProject(
    var  company_list:List<DictProjectLinks>?=null
)
