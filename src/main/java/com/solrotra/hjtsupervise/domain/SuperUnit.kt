package com.solrotra.hjtsupervise.domain

import com.solrotra.hjtsupervise.util.LoginUtil

/*监管单位bean*/
class SuperUnit {
    var orgType: Int = 0


    var children: MutableList<SuperUnit> = mutableListOf()
    var value: String = ""
    var title: String = ""
    var title2: String = ""
    var pid: String = ""


    companion object {
        //过滤监管单位
        fun filter(superUnit: SuperUnit?): SuperUnit? {
            superUnit?.run {
                if (LoginUtil.getLoginData() != null) {
                    val superUnitId = LoginUtil.getLoginData()!!.supervId
                    //已经匹配到了，直接处理，添加一个全部，将所有单位同级添加一个全部，不同组的就不处理
                    if (superUnitId == value) {
                        for (item in children) {
                            val quanbu = SuperUnit()
                            quanbu.title = "全部"
                            quanbu.title2 = item.title
                            quanbu.orgType = item.orgType
                            quanbu.pid = item.pid
                            quanbu.value = item.value
                            item.children.add(
                                0,
                                quanbu
                            )
                        }
                        return this

                    }

                    val superUnit2 = SuperUnit()
                    superUnit2.title = this.title
                    superUnit2.title2 = this.title
                    superUnit2.orgType = this.orgType
                    superUnit2.pid = this.pid
                    superUnit2.value = this.value
                    superUnit2.children = mutableListOf()
                    //先查找
                    for (item in children) {
                        if (item.value == superUnitId) {
                            val quanbu = SuperUnit()
                            quanbu.title = "全部"
                            quanbu.orgType = item.orgType
                            quanbu.title2 = item.title
                            quanbu.pid = item.pid
                            quanbu.value = item.value
                            item.children.add(0, quanbu)
                            superUnit2.children.add(item)
                            return superUnit2
                        }
                    }
                    for (item in children) {
                        for (subItem in item.children) {
                            if (subItem.value == superUnitId) {
                                val superUnit3 = SuperUnit()
                                superUnit3.children = mutableListOf()
                                superUnit3.value = item.value
                                superUnit3.pid = item.pid
                                superUnit3.orgType = item.orgType
                                superUnit3.title = item.title
                                superUnit3.title2 = item.title
                                superUnit3.children.add(subItem)
                                superUnit2.children.add(superUnit3)
                                return superUnit2
                            }
                        }
                    }
                }
            }
            return null;
        }

    }
}
