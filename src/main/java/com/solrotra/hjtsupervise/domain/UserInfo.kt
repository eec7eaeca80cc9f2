package com.solrotra.hjtsupervise.domain

/**
 * 用户信息
 */
data class UserInfo(
    /**账号名称*/
    var accountName: String = "",
    /**登录名*/
    var loginName: String = "",
    /**组织机构类型*/
    var orgType: Int = 0,
    /**组织id*/
    var supervId: String = "",
    /**组织名称*/
    var supervName: String = "",

    var followProjectNum: String = "",

    var roles: List<Role>? = null,
    /**绑定的手机号*/
    var mobile: String = "",
    /**所属企业*/
    var companyName: String = "",
    /**头像地址*/
    var photo: String = ""
)
