/*
 * Models a tree of supervision units and cuts it down to the branch holding the logged-in user's
 * supervId. filter checks the root, then its children, then its grandchildren, and returns at the
 * first match. A missing tree, no login or no match gives null.
 */
package com.solrotra.hjtsupervise.domain

import com.solrotra.hjtsupervise.util.LoginUtil

/*监管单位bean*/
class SuperUnit {
    var orgType: Int = 0


    /**
     * filter adds nodes to these lists in place, so the caller's own tree changes and each call
     * adds another "全部" node.
     */
    var children: MutableList<SuperUnit> = mutableListOf()
    var value: String = ""
    var title: String = ""
    /**
     * On a "全部" node, filter puts the parent unit's title here; on other nodes filter has made, it
     * copies title.
     */
    var title2: String = ""
    var pid: String = ""


    companion object {
        //过滤监管单位
        fun filter(superUnit: SuperUnit?): SuperUnit? {
            superUnit?.run {
                // With no login data, the method falls through to the null result.
                if (LoginUtil.getLoginData() != null) {
                    val superUnitId = LoginUtil.getLoginData()!!.supervId
                    //已经匹配到了，直接处理，添加一个全部，将所有单位同级添加一个全部，不同组的就不处理
                    if (superUnitId == value) {
                        for (item in children) {
                            // The "全部" node copies the child's value, pid and orgType, so picking
                            // it selects the whole child unit.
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
                        // Returns the original root, now holding the added "全部" nodes, not a copy.
                        return this

                    }

                    // A copy with empty children, so only the matched branch is kept.
                    val trimmedRoot = SuperUnit()
                    trimmedRoot.title = this.title
                    trimmedRoot.title2 = this.title
                    trimmedRoot.orgType = this.orgType
                    trimmedRoot.pid = this.pid
                    trimmedRoot.value = this.value
                    trimmedRoot.children = mutableListOf()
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
                            trimmedRoot.children.add(item)
                            return trimmedRoot
                        }
                    }
                    // A match two levels down yields root, then a copy of its group, then that one
                    // unit, with no "全部" added.
                    for (item in children) {
                        for (subItem in item.children) {
                            if (subItem.value == superUnitId) {
                                val trimmedGroup = SuperUnit()
                                trimmedGroup.children = mutableListOf()
                                trimmedGroup.value = item.value
                                trimmedGroup.pid = item.pid
                                trimmedGroup.orgType = item.orgType
                                trimmedGroup.title = item.title
                                trimmedGroup.title2 = item.title
                                trimmedGroup.children.add(subItem)
                                trimmedRoot.children.add(trimmedGroup)
                                return trimmedRoot
                            }
                        }
                    }
                }
            }
            return null;
        }

    }
}
