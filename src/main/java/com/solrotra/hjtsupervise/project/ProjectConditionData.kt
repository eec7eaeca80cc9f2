/*
 * Holds one shared set of project filter groups, each a titled ProjectParamsGroup whose value is a
 * query key and whose children are the selectable options with their values. Each group is built
 * on first request by a private set… or inline builder and cached in its own field.
 * projectParamsGroupList assembles the groups into one list once, choosing some groups by
 * BuildConfig.FLAVOR. initSelectData later marks options selected in that same cached list.
 * Because the instance is shared and the list is built only once, selection changes made through
 * it stay visible to every later caller.
 */
package com.solrotra.hjtsupervise.project

import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.domain.ProjectParamsChild
import com.solrotra.hjtsupervise.domain.ProjectParamsGroup
import com.solrotra.hjtsupervise.util.Constants

/**
 * Callers reach the shared object through instance or getInstance(), which both return the
 * Holder's object.
 */
class ProjectConditionData {
    companion object {
        /**
         * The property getter would otherwise compile to getInstance(), which clashes on the JVM
         * with the explicit getInstance() below, so the getter is renamed.
         */
        @get:JvmName("instanceValue")
        val instance: ProjectConditionData
            get() = Holder.mProjectConditionData

        fun getInstance() = instance
        /**
         * These keys are stored as each group's value and type, and initSelectData matches on them
         * to find which group it is updating.
         */
        const val PARAMS_PROJECTSTATUS = "projectStatus"
        const val PARAMS_ISREALNAME = "isRealName"
        const val PARAMS_ISSAFFEMONITOR = "isSafeMonitor"
        const val PARAMS_ISBINDBANK = "isBindBank"
        const val PARAMS_ISCURMONTHATTE = "isCurMonthAtte"
        const val PARAMS_ISPAY = "isLastMonthPay"
        const val PARAMS_BINDBANKRATE = "bindCardMark"
        const val PARAMS_SUP_UNIT = "supervId"
        const val PARAMS_INDUSTRY_SECTOR = "industrySector"
    }

    /**
     * Each group field stays null until its getter first runs, then holds the same object for the
     * life of the shared instance.
     */
    private var mProjectStatusData: ProjectParamsGroup? = null
    private var mRaelNameData: ProjectParamsGroup? = null
    private var mBindBankData: ProjectParamsGroup? = null
    private var mAtteData: ProjectParamsGroup? = null
    private var mProvComData: ProjectParamsGroup? = null
    private var mSafeMonitor: ProjectParamsGroup? = null
    private var mPayData: ProjectParamsGroup? = null
    private var mBindBankRateData: ProjectParamsGroup? = null
    private var mDistanceData: ProjectParamsGroup? = null
    private var mSupUnit: ProjectParamsGroup? = null
    private var mIndustrySector: ProjectParamsGroup? = null
    /**
     * Starts empty and is filled only by the first read of projectParamsGroupList.
     */
    private var mProjectParamsGroupList: MutableList<ProjectParamsGroup> = ArrayList()

    /**
     * Each getter is renamed because its default JVM name, such as getAtteData(), would clash with
     * the explicit function of the same name.
     */
    val atteData @JvmName("atteDataValue") get() = getAtteData()
    val bindBankData @JvmName("bindBankDataValue") get() = getBindBankData()
    val realNameData @JvmName("realNameDataValue") get() = getRealNameData()
    val supUnit @JvmName("supUnitValue") get() = getSupUnit()
    val bindCardData @JvmName("bindCardDataValue") get() = getBindCardData()

    /**
     * Returns the same cached list as the property, so the first call from either path builds it.
     */
    fun getProjectParamsGroupList() = projectParamsGroupList

    // The region setting of this build is "gx"; the groups shown depend on it.
    @get:JvmName("projectParamsGroupListValue")
    val projectParamsGroupList: List<ProjectParamsGroup>
        get() {
            // An empty list is the only signal that the list has not been built yet, so later
            // reads return the same group objects and keep their selection state.
            if (mProjectParamsGroupList.isEmpty()) {
                mProjectParamsGroupList.add(getProjectStatusData())
                mProjectParamsGroupList.add(getRealNameData())
                mProjectParamsGroupList.add(getBindBankData())
                // The attendance group is left out only for the "xj" flavor.
                if(BuildConfig.FLAVOR!="xj") {
                    mProjectParamsGroupList.add(getAtteData())
                }
                mProjectParamsGroupList.add(getPayData())

                if(BuildConfig.FLAVOR!="yn" || BuildConfig.FLAVOR !="yxb") {
                    mProjectParamsGroupList.add(getBindBankRateData())
                }
                // The safe-monitor group is added only for the "gx" flavor.
                if (BuildConfig.FLAVOR == "gx") {
                    mProjectParamsGroupList.add(getSafeMonitor())
                }
                val districtsSettingsList = arrayOf("gxb")
                // Only flavors listed in this array get the industry-sector group; at present that
                // is just "gxb".
                if (districtsSettingsList.contains(BuildConfig.FLAVOR)) {
                    mProjectParamsGroupList.add(getIndustrySector())
                }
                // The supervising-unit group is added last for every flavor.
                mProjectParamsGroupList.add(getSupUnit())
            }
            // This is the mutable backing list exposed as a read-only List, so callers share its
            // contents.
            return mProjectParamsGroupList
        }

    /**
     * Every group getter follows the same pattern: build on a null field, store the result, and
     * return it with !!, which cannot fail after the assignment.
     */
    fun getProjectStatusData(): ProjectParamsGroup {
        if (mProjectStatusData == null) {
            mProjectStatusData = setProjectStatusData()
        }
        return mProjectStatusData!!
    }

    fun getRealNameData(): ProjectParamsGroup {
        if (mRaelNameData == null) {
            mRaelNameData = setRealNameData()
        }
        return mRaelNameData!!
    }

    fun getBindBankData(): ProjectParamsGroup {
        if (mBindBankData == null) {
            mBindBankData = setBindBankData()
        }
        return mBindBankData!!
    }

    fun getAtteData(): ProjectParamsGroup {
        if (mAtteData == null) {
            mAtteData = setCurMonthAtte()
        }
        return mAtteData!!
    }

    fun getPayData(): ProjectParamsGroup {
        if (mPayData == null) {
            mPayData = setPayData()
        }
        return mPayData!!
    }

    fun getBindBankRateData(): ProjectParamsGroup {
        if (mBindBankRateData == null) {
            mBindBankRateData = setBindBankRateData()
        }
        return mBindBankRateData!!
    }


    fun getSafeMonitor(): ProjectParamsGroup {
        if (mSafeMonitor == null) {
            mSafeMonitor = setSafeMonitor()
        }
        return mSafeMonitor!!
    }

    fun getIndustrySector(): ProjectParamsGroup {
        if (mIndustrySector == null) {
            // Unlike the fixed groups, this one also sets type to its key and starts with a single
            // checked child whose title and value are both empty.
            mIndustrySector = getProjectParamsGroup("行业领域", PARAMS_INDUSTRY_SECTOR)
            mIndustrySector!!.type = PARAMS_INDUSTRY_SECTOR
            if (mIndustrySector != null) {
                if (mIndustrySector!!.child != null) {
                    mIndustrySector!!.child!!
                        .add(getProjectParamsChild("", "", true))
                }
            }
        }
        return mIndustrySector!!
    }

    fun getSupUnit(): ProjectParamsGroup {
        if (mSupUnit == null) {
            // Built the same way as the industry-sector group: type equals the key, with one
            // empty, checked placeholder child.
            mSupUnit = getProjectParamsGroup("主管单位", PARAMS_SUP_UNIT)
            mSupUnit!!.type = PARAMS_SUP_UNIT
            if (mSupUnit != null) {
                if (mSupUnit!!.child != null) {
                    mSupUnit!!.child!!
                        .add(getProjectParamsChild("", "", true))
                }
            }
        }
        return mSupUnit!!
    }

    /**
     * Unlike the other fixed groups, this one has no empty-value "all" entry; its five options use
     * values "1" to "5", and "2" is the one checked by default.
     */
    private fun setProjectStatusData(): ProjectParamsGroup {
        val projectStatusData = getProjectParamsGroup("状态", PARAMS_PROJECTSTATUS)
        if (projectStatusData != null) {
            if (projectStatusData.child != null) projectStatusData.child!!.add(getProjectParamsChild("未开工", "1"))
        }
        if (projectStatusData != null) {
            if (projectStatusData.child != null) projectStatusData.child!!.add(getProjectParamsChild("在建", "2", true))
        }
        if (projectStatusData != null) {
            if (projectStatusData.child != null) projectStatusData.child!!.add(getProjectParamsChild("暂停", "3"))
        }
        if (projectStatusData != null) {
            if (projectStatusData.child != null) projectStatusData.child!!.add(getProjectParamsChild("在办竣工手续", "4"))
        }
        if (projectStatusData != null) {
            if (projectStatusData.child != null) projectStatusData.child!!.add(getProjectParamsChild("竣工", "5"))
        }
        return projectStatusData
    }

    /**
     * The option order is the empty-value "all" entry first and checked, then "1", then "0"; the
     * groups built below follow the same layout.
     */
    private fun setRealNameData(): ProjectParamsGroup {
        val realNameData = getProjectParamsGroup("实名采集", PARAMS_ISREALNAME)
        if (realNameData != null) {
            if (realNameData.child != null) realNameData.child!!.add(getProjectParamsChild("全部", "", true))
        }
        if (realNameData != null) {
            if (realNameData.child != null) realNameData.child!!.add(getProjectParamsChild("已实名采集", "1"))
        }
        if (realNameData != null) {
            if (realNameData.child != null) realNameData.child!!.add(getProjectParamsChild("未实名采集", "0"))
        }
        return realNameData
    }

    private fun setBindBankData(): ProjectParamsGroup {
        val bindBankData = getProjectParamsGroup("绑定专户", PARAMS_ISBINDBANK)
        if (bindBankData != null) {
            if (bindBankData.child != null) bindBankData.child!!.add(getProjectParamsChild("全部", "", true))
        }
        if (bindBankData != null) {
            if (bindBankData.child != null) bindBankData.child!!.add(getProjectParamsChild("已绑定专户", "1"))
        }
        if (bindBankData != null) {
            if (bindBankData.child != null) bindBankData.child!!.add(getProjectParamsChild("未绑定专户", "0"))
        }
        return bindBankData
    }

    private fun setCurMonthAtte(): ProjectParamsGroup {
        val curMonthAtte = getProjectParamsGroup("当月考勤", PARAMS_ISCURMONTHATTE)
        if (curMonthAtte != null) {
            if (curMonthAtte.child != null) curMonthAtte.child!!.add(getProjectParamsChild("全部", "", true))
        }
        if (curMonthAtte != null) {
            if (curMonthAtte.child != null) curMonthAtte.child!!.add(getProjectParamsChild("考勤合格", "1"))
        }
        if (curMonthAtte != null) {
            if (curMonthAtte.child != null) curMonthAtte.child!!.add(getProjectParamsChild("考勤不合格", "0"))
        }
        return curMonthAtte
    }

    private fun setPayData(): ProjectParamsGroup {
        val payData = getProjectParamsGroup("上月发薪", PARAMS_ISPAY)
        if (payData != null) {
            if (payData.child != null) payData.child!!.add(getProjectParamsChild("全部", "", true))
        }
        if (payData != null) {
            if (payData.child != null) payData.child!!.add(getProjectParamsChild("有发薪", "1"))
        }
        if (payData != null) {
            if (payData.child != null) payData.child!!.add(getProjectParamsChild("无发薪", "0"))
        }
        return payData
    }

    /**
     * The two option labels include the configured ratio, so a BIND_CARD_RATIO_CONFIG of 80 gives
     * labels ending in "≥80%" and "＜80%", with values "1" and "0".
     */
    private fun setBindBankRateData(): ProjectParamsGroup {
        val bindBankRateData = getProjectParamsGroup("绑卡率", PARAMS_BINDBANKRATE)
        if (bindBankRateData != null) {
            if (bindBankRateData.child != null) bindBankRateData.child!!.add(getProjectParamsChild("全部", "", true))
        }
        if (bindBankRateData != null) {
            if (bindBankRateData.child != null) bindBankRateData.child!!.add(
                getProjectParamsChild(
                    "绑卡率≥" + Constants.BIND_CARD_RATIO_CONFIG.toString() + "%",
                    "1"
                )
            )
        }
        if (bindBankRateData != null) {
            if (bindBankRateData.child != null) bindBankRateData.child!!.add(
                getProjectParamsChild(
                    "绑卡率＜" + Constants.BIND_CARD_RATIO_CONFIG.toString() + "%",
                    "0"
                )
            )
        }
        return bindBankRateData
    }

    private fun setSafeMonitor(): ProjectParamsGroup {
        val safeMonitor = getProjectParamsGroup("智慧工地安全监控接入", PARAMS_ISSAFFEMONITOR)
        if (safeMonitor != null) {
            if (safeMonitor.child != null) safeMonitor.child!!.add(getProjectParamsChild("全部", "", true))
        }
        if (safeMonitor != null) {
            if (safeMonitor.child != null) safeMonitor.child!!.add(getProjectParamsChild("已安全监控", "1"))
        }
        if (safeMonitor != null) {
            if (safeMonitor.child != null) safeMonitor.child!!.add(getProjectParamsChild("未安全监控", "0"))
        }
        return safeMonitor
    }

    /**
     * This builds a new group on every call instead of using the mBindBankRateData cache, so its
     * options do not share selection state with the copy held in the list.
     */
    fun getBindCardData(): ProjectParamsGroup {
        return setBindBankRateData()
    }

    /**
     * The child list is always a new non-null ArrayList, so the null checks on child in the
     * builders always pass.
     */
    private fun getProjectParamsGroup(
        title: String,
        value: String
    ): ProjectParamsGroup {
        val projectParamsGroup = ProjectParamsGroup()
        projectParamsGroup.title = title
        projectParamsGroup.value = value
        projectParamsGroup.child = ArrayList<ProjectParamsChild>()
        return projectParamsGroup
    }

    /**
     * isCheck defaults to false, so only options passed true start checked.
     */
    private fun getProjectParamsChild(projectTitle: String, value: String, isCheck: Boolean = false): ProjectParamsChild {
        return ProjectParamsChild(projectTitle, value, isCheck)
    }

    /**
     * Reading projectParamsGroupList here builds the cached list if it is still empty, so this
     * works before any other call.
     */
    fun initSelectData(isRealName: String, isBindBank: String, isPay: String, projectStatus: String, isSafeMonitor: String) {
        projectParamsGroupList.forEach {
            // Only five keys are handled; the bind-card-rate, attendance, industry-sector and
            // supervising-unit groups keep their current selections.
            when (it.value) {
                PARAMS_ISREALNAME -> it.child?.forEach {
                    // Each option is selected exactly when its value equals the argument:
                    // isRealName "1" selects only the "1" option, "" selects the "all" option, and
                    // a value matching no option deselects every option.
                    it.select = it.value == isRealName
                }
                PARAMS_ISPAY -> it.child?.forEach {
                    it.select = it.value == isPay
                }
                PARAMS_ISSAFFEMONITOR -> it.child?.forEach {
                    it.select = it.value == isSafeMonitor
                }

                PARAMS_PROJECTSTATUS -> it.child?.forEach {
                    it.select = it.value == projectStatus
                }
                PARAMS_ISBINDBANK -> it.child?.forEach {
                    it.select = it.value == isBindBank
                }
            }
        }
    }


    /**
     * A Kotlin object is initialised on first access, so the shared instance is created the first
     * time instance is read.
     */
    private object Holder {
        val mProjectConditionData = ProjectConditionData()
    }
}
