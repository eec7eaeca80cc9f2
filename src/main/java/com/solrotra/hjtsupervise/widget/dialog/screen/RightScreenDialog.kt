/*
 * Right-anchored filter dialog that edits the project condition groups from ProjectConditionData
 * and, on confirm, tells a listener to apply them. Each option child carries a committed flag
 * isSelect and a pending flag isCacheSelect. Showing the dialog copies committed into pending,
 * adapter taps and reset change pending, and confirm copies pending back. The supervisory unit and
 * industry sector groups are chosen through wheel pickers whose lists come from fetchData and
 * fetchIndustrySectorData. Each pick stays on the adapter until confirm writes it into the group's
 * first child and into mSelectedSuperUnit and mSelectedIndustrySector.
 */
package com.solrotra.hjtsupervise.widget.dialog.screen

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.framework.extension.toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.IndustrySector
import com.solrotra.hjtsupervise.domain.ProjectParamsGroup
import com.solrotra.hjtsupervise.domain.SuperUnit
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.ProjectConditionData
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil

open class RightScreenDialog : Dialog {
    private var mAdapter: ScreenDialogAdapter? = null
    var mListener: OnClickListener? = null
    private var mTextTitle: TextView? = null
    private var mBtnCancel: TextView? = null
    private var mBtnReset: TextView? = null
    private var mBtnConfirm: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var iscancelable = true
    private var isBackCancelable = true
    private var mSuperUnit: SuperUnit? = null
    private var mIndustrySector: IndustrySector? = null
    var mSelectedIndustrySector: IndustrySector? = null
    var mSelectedSuperUnit: SuperUnit? = null
    /**
     * Picker columns for the supervisory unit: entry i of mOptionItems1 is the title of the i-th
     * child of mSuperUnit, entry i of mOptionItems2 holds the titles of that child's children, and
     * mSuperUnitList[i] holds the matching SuperUnit objects, so a picker position pair indexes
     * straight into mSuperUnitList.
     */
    private var mOptionItems1: MutableList<String> = mutableListOf()
    private var mOptionItems2: MutableList<MutableList<String>> = mutableListOf()
    /**
     * Titles shown by the industry sector picker, kept index-aligned with mIndustrySectorList,
     * whose entry 0 is the added "全部" item.
     */
    private var mOptionItemsSector: MutableList<String> = mutableListOf()
    var mIndustrySectorList: MutableList<IndustrySector> = mutableListOf()
    var mSuperUnitList: MutableList<List<SuperUnit>> = mutableListOf()
    //数据
    lateinit var mData: List<ProjectParamsGroup>
    private var mContext: Context? = null


    constructor(context: Context) : super(context, R.style.DialogRight) {
        this.mContext = context
        mData = ProjectConditionData.getInstance().getProjectParamsGroupList()
        // NOT_TOUCH_MODAL lets touches outside the dialog window go to the window behind it, and
        // WATCH_OUTSIDE_TOUCH still reports them to this window as ACTION_OUTSIDE.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
        setContent()
    }

    /**
     * Unlike the first constructor, this one leaves the window's touch flags at their defaults.
     */
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        this.mContext = context
        mData = ProjectConditionData.getInstance().getProjectParamsGroupList()
        setContent()
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
        this.mContext = context
        mData = ProjectConditionData.getInstance().getProjectParamsGroupList()
        setContent()
    }

    /**
     * Marks as pending only the child whose value equals the given string, in each of the seven
     * known groups; the bindCardMark and isLastMonthPay groups take the isBindCard and isPay
     * arguments. A value matching no child leaves that group with nothing pending, and other
     * groups are untouched. Clearing the adapter's unit and sector means a confirm right after
     * reset writes nulls into those groups' first child.
     */
    private fun initSelectData(
        isRealName: String,
        isBindBank: String,
        isCurMonthAtte: String,
        isPay: String,
        projectStatus: String,
        isBindCard: String,
        isSafeMonitor: String
    ) {
        mData.forEach {
            when (it.value) {
                "isRealName" -> {
                    it.child?.forEach {
                        it.isCacheSelect = it.value == isRealName
                    }
                }
                "projectStatus" -> {
                    it.child?.forEach {
                        it.isCacheSelect = it.value == projectStatus
                    }
                }
                "isCurMonthAtte" -> {
                    it.child?.forEach {
                        it.isCacheSelect = it.value == isCurMonthAtte
                    }
                }
                "isSafeMonitor" -> {
                    it.child?.forEach {
                        it.isCacheSelect = it.value == isSafeMonitor
                    }
                }
                "bindCardMark" -> {
                    it.child?.forEach {
                        it.isCacheSelect = it.value == isBindCard
                    }
                }
                "isBindBank" -> {
                    it.child?.forEach {
                        it.isCacheSelect = it.value == isBindBank
                    }
                }
                "isLastMonthPay" -> {
                    it.child?.forEach {
                        it.isCacheSelect = it.value == isPay
                    }
                }
            }
        }
        mAdapter?.mIndustrySector = null
        mAdapter?.mSuperUnit = null
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Renames the bindCardMark options with the labels from ProjectConditionData.bindCardData,
     * matching entries by value; options without a matching value keep their name.
     */
    fun updateBindCardRadioConfig() {
        mData.forEach { data ->
            when (data.value) {
                "bindCardMark" -> {
                    data.child?.forEach {
                        ProjectConditionData.getInstance().bindCardData.child?.forEach { config ->
                            if (it.value == config.value) {
                                it.name = config.name
                            }
                        }
                    }
                }
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * With isConfirm true (confirm button) pending flags are committed; with false (each show)
     * committed flags overwrite pending ones, discarding taps from a session closed without
     * confirming. Either way the adapter's current unit and sector picks are then written into the
     * first child of the supervId and industrySector groups, which must have at least one child or
     * get(0) throws.
     */
    fun setSelectData(isConfirm: Boolean = true) {
        mData.forEach { data ->
            data.child?.forEach {
                if (isConfirm) {
                    it.isSelect = it.isCacheSelect
                } else {
                    it.isCacheSelect = it.isSelect
                }
            }

            if (data.type == "supervId") {
                mAdapter?.mSuperUnit?.let { superUnit ->
                    if (superUnit.title == "全部") {
                        mSuperUnit?.children?.forEach {
                            if (it.value == superUnit.value) {
                                mAdapter?.mSuperUnit = it
                                return@let
                            }
                        }
                    }
                }
                // With no pick on the adapter, the group's first child gets a null name and value.
                data.child?.get(0)?.name = mAdapter?.mSuperUnit?.title
                data.child?.get(0)?.value = mAdapter?.mSuperUnit?.value
            }
            if (data.type == "industrySector") {
                mAdapter?.mIndustrySector?.let {
                    if (it.title == "全部") {
                        mIndustrySector?.let {
                            mAdapter?.mIndustrySector = it
                        }
                    }
                }
                data.child?.get(0)?.name = mAdapter?.mIndustrySector?.title
                data.child?.get(0)?.value = mAdapter?.mIndustrySector?.value
            }
        }
        // Kept so updateView can later put the confirmed picks back on the adapter.
        mSelectedIndustrySector = mAdapter?.mIndustrySector
        mSelectedSuperUnit = mAdapter?.mSuperUnit

    }


    private fun setContent() {
        // 设置宽度为屏宽、靠近屏幕右侧。
        setContentView(R.layout.dialog_right_screen)
        mTextTitle = findViewById<TextView>(R.id.textTitle)
        mBtnCancel = findViewById<TextView>(R.id.textBtnCancel)
        mBtnReset = findViewById<TextView>(R.id.textReset)
        mBtnConfirm = findViewById<TextView>(R.id.textConfirm)
        mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        initRecyclerView()

        // 拦截内容区域的点击
        findViewById<View>(R.id.layoutContainer).setOnClickListener {
        }

        mBtnCancel?.setOnClickListener {
            dismiss()
        }

        mBtnReset?.setOnClickListener {
            resetData()
        }

        // Order matters: setSelectData commits before the listener reads the groups, and dismiss
        // comes last.
        mBtnConfirm?.setOnClickListener {
            setSelectData()
            mListener?.onClickConfirm()
            dismiss()
        }

        // Both flags still hold their initial true here, because each constructor body runs after
        // property initialisation and then calls setContent.
        setCancelable(iscancelable);
        setCanceledOnTouchOutside(isBackCancelable);                 // 触摸弹框外侧，关闭弹框

        val window = window!!
        window.setGravity(Gravity.RIGHT);
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;      // 宽度：屏宽
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;      // 高度
        window.attributes = attributes

        // Any touch that reaches the decor view itself, that is, one not consumed by a child such
        // as layoutContainer, closes the dialog and is reported as handled.
        window.getDecorView().setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                dismiss()
                return true
            }
        })
        // Each show restores pending flags from committed ones, so the list opens in the last
        // confirmed selection state.
        this.setOnShowListener { dialog ->
            LogUtils.d("显示拉")
            setSelectData(false)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 重置数据
     */
    private fun resetData() {
        // Arguments follow initSelectData's parameter order, so only projectStatus gets a
        // non-empty value, "2".
        initSelectData("", "","","","2", "","")
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mRecyclerView?.layoutManager = linearLayoutManager
        mAdapter = ScreenDialogAdapter(mData)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.mOnClickListener = object : ScreenDialogAdapter.OnClickListener {
            // position indexes mData, the same list the adapter shows, so it identifies the tapped
            // group; taps on other group types do nothing here.
            override fun onClick(selectStr: String, position: Int) {
                val screenData = mData[position]
                when {
                    screenData.type == "supervId" -> {
                        if (mSuperUnit != null) {
                            // The picker opens only once fetchData has stored a tree in
                            // mSuperUnit.
                            val pvOptions: OptionsPickerView<String> =
                                OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, options2, options3, v ->
                                    //返回的分别是三个级别的选中位置
                                    val superUnit = mSuperUnitList[options1][options2]
                                    // options1 picks the top-level child and options2 its child;
                                    // for example options1 = 1 and options2 = 0 take
                                    // mSuperUnitList[1][0], the first unit under the second
                                    // top-level entry.
                                    mAdapter!!.mSuperUnit = superUnit
                                    mAdapter!!.notifyDataSetChanged()
                                })
                                    .setTitleText("主管单位")
                                    .setDecorView(window?.decorView as ViewGroup)
                                    .setTitleSize(16)
                                    .setSubCalSize(15)
                                    .setContentTextSize(21)
                                    .setCancelColor(context.resources.getColor(R.color.color_5257A6))
                                    .setSubmitColor(context.resources.getColor(R.color.color_5257A6))
                                    .build<String>()
                            // A two-column picker whose second column depends on the first, which
                            // is why mOptionItems2 holds one title list per entry of
                            // mOptionItems1.
                            pvOptions.setPicker(mOptionItems1, mOptionItems2)
                            pvOptions.show()
                        } else {
                            mContext?.toast("正在获取主管单位数据，请稍后")
                        }
                    }
                    screenData.type == "industrySector" -> {
                        if (mIndustrySectorList.isNotEmpty()) {
                            val pvOptions: OptionsPickerView<String> =
                                OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, options2, options3, v ->
                                    //返回的分别是三个级别的选中位置
                                    val industrySector = mIndustrySectorList[options1]
                                    // options1 indexes mIndustrySectorList directly because
                                    // mOptionItemsSector was built in the same order; index 0 is
                                    // the "全部" item.
                                    mAdapter!!.mIndustrySector = industrySector
                                    mAdapter!!.notifyDataSetChanged()
                                })
                                    .setTitleText("行业领域")
                                    .setDecorView(window?.decorView as ViewGroup)
                                    .setTitleSize(16)
                                    .setSubCalSize(15)
                                    .setContentTextSize(21)
                                    .setCancelColor(context.resources.getColor(R.color.color_5257A6))
                                    .setSubmitColor(context.resources.getColor(R.color.color_5257A6))
                                    .build<String>()
                            pvOptions.setPicker(mOptionItemsSector)
                            pvOptions.show()
                        } else {
                            mContext?.toast("正在获取行业领域数据，请稍后")
                            // Starts a load while the list is empty, so a later tap can open the
                            // picker.
                            fetchIndustrySectorData(true)
                        }
                    }
                }
            }
        }
    }

    fun setOnDilaogClickListener(l: OnClickListener) {
        mListener = l
    }

    interface OnClickListener {
        fun onClickConfirm()
    }

    /**
     * Puts the last confirmed picks back on the adapter, for example after the user picked in a
     * wheel but closed without confirming.
     */
    fun updateView() {
        mAdapter?.mIndustrySector = mSelectedIndustrySector
        mAdapter?.mSuperUnit = mSelectedSuperUnit
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing without login data. On success with a non-empty list, both sector lists are
     * rebuilt with "全部" first, with no value set, then one entry per returned enum, using its text
     * as title and its value as a string. A null or empty reply, or a failure, leaves the previous
     * lists in place.
     */
    fun fetchIndustrySectorData(showToast: Boolean? = false) {
        val info = LoginUtil.getLoginData()
        if (info == null) {
            mContext?.toast("个人信息获取失败")
            return
        }
        NetWorkUtil.create().getIndustrySectorList().call({
            it.data?.let {
                if (it.isNotEmpty()) {
                    //行业领域数据
                    mIndustrySectorList.clear()
                    mOptionItemsSector.clear()

                    val allUnit = IndustrySector()
                    allUnit.title = "全部"
                    mIndustrySectorList.add(allUnit)
                    mOptionItemsSector.add(allUnit.title)
                    it.forEach {
                        val unit = IndustrySector()
                        unit.title = it.enumText
                        unit.value = it.enumValue.toString()
                        mIndustrySectorList.add(unit)
                        mOptionItemsSector.add(unit.title)
                    }
                }
            }
        }, {

        })
    }

    /**
     * The "xj" build flavor uses a different endpoint; both take the logged-in user's orgType and
     * supervId. The listener runs on success and on failure alike and receives mSuperUnit, which
     * stays null or keeps its earlier value if nothing new was stored.
     */
    fun fetchData(listener: OnFetchListener? = null) {
        val info = LoginUtil.getLoginData()
        if (info == null) {
            mContext?.toast("个人信息获取失败")
            return
        }
        val orgType = info.orgType
        val supervId = info.supervId
        val service = if (arrayOf("xj").contains(BuildConfig.FLAVOR)) {
            NetWorkUtil.create().getAppSuperUnitList(orgType, supervId)
        } else {
            NetWorkUtil.create().getSuperUnitList(orgType, supervId)
        }
        service.call({
            val superUnit = SuperUnit.filter(it.data)
            updateData(superUnit)
            listener?.onCallback(mSuperUnit)
        }, {
            listener?.onCallback(mSuperUnit)
        })
    }

    /**
     * Stores the tree as mSuperUnit, which unlocks the supervisory unit picker, and appends one
     * aligned entry per top-level child to the three picker lists without clearing them first.
     * Every child and grandchild title must be non-null, or !! throws.
     */
    private fun updateData(superUnit: SuperUnit?) {
        superUnit?.let {
            mSuperUnit = it
            it.children.forEach {
                mOptionItems1.add(it.title!!)
                mOptionItems2.add(it.children.map { it.title!! }.toMutableList())
                mSuperUnitList.add(it.children)
            }
        }
    }

    /**
     * Like updateData, except that each child's sub-list is reordered so that the grandchild whose
     * title equals its parent's title moves to index 0, while the others keep their order; with
     * parent A and children B, A, C the second column reads A, B, C.
     */
    private fun resortUnit(superUnit: SuperUnit?) {
        superUnit?.let {
            mSuperUnit = it
            it.children.forEach {
                mOptionItems1.add(it.title!!)
                var mainUnit: SuperUnit? = null
                var unitList: MutableList<SuperUnit> = mutableListOf()
                it.children.forEach { child ->
                    if (child.title == it.title) {
                        mainUnit = child
                    } else {
                        unitList.add(child)
                    }
                }
                mainUnit?.let {
                    unitList.add(0, it)
                }
                mOptionItems2.add(unitList.map { it.title!! }.toMutableList())
                mSuperUnitList.add(unitList)
            }
        }
    }

    /**
     * Receives mSuperUnit once fetchData's request ends, whether it succeeded or failed.
     */
    interface OnFetchListener {
        fun onCallback(superUnit: SuperUnit?)
    }

}
