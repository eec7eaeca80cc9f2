package com.solrotra.hjtsupervise.domain

/**
 * 不同企业的字典列表,仅仅配置了
 *部门
 * 班组、
 * 人员类型
 * 行业.几个字段.其他的如果用到了继续往下加字段
 */
data class DictProjectLinks (
    var value:String ="",
    var orders:Int=0,
    var flag:String="",
    var dept_list: List<GjtDict>?=null,
    var team_list: List<GjtDict>?=null,
    var empcategory_list: List<GjtDict>?=null,
    var jobtypename_list: List<GjtDictJobType>?=null
)
