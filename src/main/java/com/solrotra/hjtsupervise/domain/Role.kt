package com.solrotra.hjtsupervise.domain

//角色Bean
data class Role(
    var roleCode: String = "",
    var roleId: String = "",
    var roleName: String = ""
)
