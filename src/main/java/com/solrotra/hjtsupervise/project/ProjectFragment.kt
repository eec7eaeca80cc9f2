/*
 * Shows a project list under a row of filter tabs (real name, bank binding, attendance) plus a
 * side screening dialog. The filter choices live in the object returned by
 * ProjectConditionData.getInstance(). Tab popups mark items in its groups, the matching tab label
 * is redrawn from the marks, and then the child ProjectListFragment is asked to reload. Popups and
 * the screening dialog are built on first use and cached in fields. EventBus login-status events
 * re-initialise the selections on login and drop the screening state on logout.
 */
package com.solrotra.hjtsupervise.project

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.IndustrySector
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.domain.Project
import com.solrotra.hjtsupervise.domain.ProjectParamsGroup
import com.solrotra.hjtsupervise.domain.SuperUnit
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Checker
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.commonpop.CommonPopupWindow
import com.solrotra.hjtsupervise.widget.dialog.nearbyproject.ProjectNearbyDialog
import com.solrotra.hjtsupervise.widget.dialog.screen.RightScreenDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lifecycle setup happens in onInitView, and every view lookup here goes through view!!. Each
 * method that touches widgets must therefore run only while the fragment's view exists.
 */
class ProjectFragment : MyBaseFragment() {
    /**
     * Adapters are kept so that each reopen can call notifyDataSetChanged. This redraws item marks
     * that were changed elsewhere, such as by the login reset.
     */
    private var mBindBankPopAdapter: ProjectPopConditionAdapter? = null
    private var mRealNamePopAdapter: ProjectPopConditionAdapter? = null
    private var mAttePopAdapter: ProjectPopConditionAdapter? = null
    /**
     * Each popup stays null until its tab is first tapped, and is then reused for the life of this
     * fragment instance.
     */
    private var mRealNamePop: CommonPopupWindow? = null
    private var mBindBankPop: CommonPopupWindow? = null
    private var mAttePop: CommonPopupWindow? = null
    /**
     * Set back to null on logout, so the next tap on the screen tab builds a new dialog and
     * fetches its data again.
     */
    private var mScreenDialog: RightScreenDialog? = null
    /**
     * Stays false when there are no arguments. If arguments exist but lack "hasBackBtn",
     * getArgumentsData makes it true.
     */
    private var mhasBackBtn = false
    private var mProjectListFragment: ProjectListFragment? = null
    /**
     * When true, the search box gets a contractor-unit hint and the flag is passed on to
     * SearchProjectActivity.
     */
    private var mIsContractorUnitName = false
    /**
     * Holds the groups atteData, realNameData, bindBankData and supUnit that the popups, the
     * picker and the tab labels all read and write.
     */
    var mProjectCondition: ProjectConditionData = ProjectConditionData.getInstance()
    /**
     * Cached unit tree. Once it is non-null, getSuperUnitList rebuilds the picker lists from it
     * without a network call.
     */
    private var mSuperUnit: SuperUnit? = null
    /**
     * Last confirmed unit and sector. They are pushed into the screening dialog before it shows
     * and read back when the user confirms.
     */
    private var mSelectedSuperUnit: SuperUnit? = null
    private var mSelectedIndustrySector: IndustrySector? = null


    override fun enabledImmersionBar(): Boolean {
        return false
    }

    /**
     * getArgumentsData must run before initTitle, because initTitle reads mhasBackBtn and
     * mIsContractorUnitName.
     */
    override fun onInitView(rootView: View) {
        getArgumentsData()
        initTitle()
        initClick()
        initFragment()
        registerEventBus()
    }

    private fun initFragment() {
        // The cast throws ClassCastException if the helper returns anything other than a
        // ProjectListFragment.
        val fragment =
            setFragmentLoadingDialogListener(ProjectListFragment()) as ProjectListFragment
        mProjectListFragment = fragment
        val bundle = Bundle()
        // The list gets TYPE_DEFAULT (0) and is told to show its header view.
        bundle.putInt("type", TYPE_DEFAULT)
        bundle.putBoolean("hasHeadView",true)
        mProjectListFragment?.arguments=bundle
        //加载工程列表
        val transaction = childFragmentManager.beginTransaction()
        // Puts the list fragment into R.id.layoutList, replacing one the child manager kept from an
        // earlier view, so each view has one list.
        transaction.replace(R.id.layoutList, mProjectListFragment!!, "project")
            .show(mProjectListFragment!!).commit()
    }

    /**
     * Each tab opens its own popup or dialog and then highlights its label. The screen tab passes
     * textAtteScreen, which is not among the three labels setSelectFilterTitle resets.
     */
    private fun initClick() {
        view!!.findViewById<LinearLayout>(R.id.layoutRealName).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                showRealNameDialog()
                setSelectFilterTitle(view!!.findViewById<TextView>(R.id.textRealName))
            }
        })
        view!!.findViewById<LinearLayout>(R.id.layoutBindBank).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                showBindBankDialog()
                setSelectFilterTitle(view!!.findViewById<TextView>(R.id.textBindBank))
            }

        })
        view!!.findViewById<LinearLayout>(R.id.layoutAtte).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                showAtteDialog()
                setSelectFilterTitle(view!!.findViewById<TextView>(R.id.textAtte))
            }

        })
        view!!.findViewById<LinearLayout>(R.id.layoutScreen).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                showScreenDialog()
                setSelectFilterTitle(view!!.findViewById<TextView>(R.id.textAtteScreen))
            }

        })

        // In the "xj" flavor the attendance tab is hidden, so its popup cannot be opened from this
        // row.
        if(BuildConfig.FLAVOR=="xj"){
            view!!.findViewById<LinearLayout>(R.id.layoutAtte).visibility = View.GONE
        }
    }


    private fun getArgumentsData(){
        arguments?.let {
            mhasBackBtn=it.getBoolean("hasBackBtn",true)
            mIsContractorUnitName = it.getBoolean("isContractorUnitName", false)
        }

    }

    /**
     * Keeps at most one of the three tab labels selected: all three are cleared, then the given
     * one is marked. Popup dismiss listeners pass null to clear them all.
     */
    private fun setSelectFilterTitle(view:TextView?){
        this.view!!.findViewById<TextView>(R.id.textRealName).isSelected = false
        this.view!!.findViewById<TextView>(R.id.textBindBank).isSelected = false
        this.view!!.findViewById<TextView>(R.id.textAtte).isSelected = false
        view?.isSelected = true
    }

    /**
     * 封装一个创建PopupWindow对象的方法
     */
    private fun createPopDialog(view:View):CommonPopupWindow{
        // Every popup is full width and wraps its content height. It closes on an outside touch or
        // through the viewDismiss view wired below.
        val window = CommonPopupWindow.Builder(context)
            .setView(view)
            .setAnimationStyle(R.style.pop_anim)
            .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setOutsideTouchable(true)
            .create()
        // The inflated layout must contain R.id.viewDismiss, because the listener is set without a
        // null check.
        view.findViewById<View>(R.id.viewDismiss).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                window.dismiss()
            }
        })
        return window
    }

    /**
     * 出勤
     */
    private fun showAtteDialog(){
        // The popup is inflated once. Later taps only refresh the adapter and show it again under
        // viewLine.
        if(mAttePop==null){
            val view = LayoutInflater.from(activity!!).inflate(R.layout.layout_pop_project_condition, null, false)
            mAttePop = createPopDialog(view)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            mAttePopAdapter = initRecycleView(recyclerView,mProjectCondition.atteData,mAttePop)
        }
        mAttePopAdapter?.notifyDataSetChanged()
        mAttePop?.showAsDropDown(view!!.findViewById<View>(R.id.viewLine))
        // The dismiss listener is set again on every show. When the popup closes, the tab
        // highlight is cleared.
        mAttePop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setSelectFilterTitle(null)
            }
        })
    }

    /**
     * 开户
     */
    private fun showBindBankDialog(){
        // Same lazy build-and-reuse pattern as the attendance popup, bound to bindBankData.
        if(mBindBankPop==null){
            val view = LayoutInflater.from(activity!!).inflate(R.layout.layout_pop_project_condition, null, false)
            mBindBankPop = createPopDialog(view)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            mBindBankPopAdapter = initRecycleView(recyclerView,mProjectCondition.bindBankData,mBindBankPop)
        }
        mBindBankPopAdapter?.notifyDataSetChanged()
        mBindBankPop?.showAsDropDown(view!!.findViewById<View>(R.id.viewLine))
        mBindBankPop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setSelectFilterTitle(null)
            }
        })
    }

    private fun showRealNameDialog(){
        // Same lazy build-and-reuse pattern, bound to realNameData.
        if(mRealNamePop==null){
            val view = LayoutInflater.from(activity!!).inflate(R.layout.layout_pop_project_condition, null, false)
            mRealNamePop = createPopDialog(view)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
            mRealNamePopAdapter = initRecycleView(recyclerView,mProjectCondition.realNameData,mRealNamePop)
        }
        mRealNamePopAdapter?.notifyDataSetChanged()
        mRealNamePop?.showAsDropDown(view!!.findViewById<View>(R.id.viewLine))
        mRealNamePop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setSelectFilterTitle(null)
            }
        })
    }

    /**
     * 主管单位
     */

    private fun showSupervDialog(
        items1: List<String>, items2: List<List<String>>, superUnitsList: List<List<SuperUnit>>,
    ) {
        // The picker gives two indices that map back into superUnitsList. For example, options1=1
        // and option2=0 picks the first child of the second top-level unit. The chosen unit's
        // title2, or its title if title2 is empty, becomes the real-name tab text and the name of
        // supUnit's first child. Its value is stored there too, and then the list reloads.
        val pvOptions = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                val selectSuperUnit = superUnitsList[options1][option2]
                mSelectedSuperUnit = selectSuperUnit
                setSelectFilterTitle(view!!.findViewById<TextView>(R.id.textRealName))
                view!!.findViewById<TextView>(R.id.textRealName).text =
                    if (Checker.isNotEmpty(selectSuperUnit.title2)) selectSuperUnit.title2 else selectSuperUnit.title
                mProjectCondition.supUnit.child?.get(0)?.name =
                    if (Checker.isNotEmpty(selectSuperUnit.title2)) selectSuperUnit.title2 else selectSuperUnit.title
                mProjectCondition.supUnit.child?.get(0)?.value = selectSuperUnit.value
                mProjectListFragment?.loadData()
            }
        })
            .setTitleText("主管单位")
            .setDecorView(view!!.findViewById<FrameLayout>(R.id.rootView))
            .setTitleSize(16).setSubCalSize(15)
            .setContentTextSize(21)
            .setCancelColor(resources.getColor(R.color.color_5257A6))
            .setSubmitColor(resources.getColor(R.color.color_5257A6))
            .build<Any>()
        // The cast holds because getSuperUnitList builds each inner list with toMutableList.
        pvOptions.setPicker(items1, items2 as List<MutableList<String>>)
        pvOptions.show()
    }


    /**
     * Flattens the two-level unit tree into parallel lists for the picker. For example, children
     * A(a1,a2) and B(b1) give items1 [A,B], items2 [[a1,a2],[b1]], and superUnitsList holding the
     * matching unit objects. The cached path returns right away; otherwise the tree is fetched
     * first.
     */
    private fun getSuperUnitList(listener: ((SuperUnit?, List<String>, List<List<String>>, List<List<SuperUnit>>) -> Unit)?) {

            if (mSuperUnit != null) {
                val items1: MutableList<String> = ArrayList()    // 一级列表
                val items2: MutableList<List<String>> = ArrayList()    // 二级列表
                val superUnitsList:MutableList<List<SuperUnit>> = ArrayList()// 二级列表数据
                for (unit1 in mSuperUnit!!.children) { // 遍历一级列表
                    items1.add(unit1.title)
                    items2.add(unit1.children.map { it.title }.toMutableList())
                    superUnitsList.add(unit1.children)
                }
                listener?.invoke(mSuperUnit, items1, items2, superUnitsList)
                return
            }

            val user = LoginUtil.getLoginData()
            // Without login data it stops after a toast, before any loading dialog is shown.
            if (user == null) {
                toast("个人信息获取失败")
                return
            }
            val orgType: Int = user.orgType
            val supervId: String = user.supervId
            showLoadingDialog()
            // The "xj" flavor fetches from getAppSuperUnitList; every other flavor uses
            // getSuperUnitList. Both get the same orgType and supervId.
            val observable =
                if (arrayOf("xj").contains(BuildConfig.FLAVOR)) {
                    NetWorkUtil.create().getAppSuperUnitList(orgType, supervId)
                } else {
                    NetWorkUtil.create().getSuperUnitList(orgType, supervId)
                }
            // Both the success and error callbacks close the loading dialog. If SuperUnit.filter
            // yields null, the listener is not called and the cache stays null, so the next call
            // fetches again.
            observable.call({
                dismissLoadingDialog()
                mSuperUnit = SuperUnit.filter(it.data)
                if (mSuperUnit != null) {
                    val items1: MutableList<String> = ArrayList()    // 一级列表
                    val items2: MutableList<List<String>> = ArrayList()    // 二级列表
                    val superUnitsList:MutableList<List<SuperUnit>> = ArrayList()// 二级列表数据
                    for (unit1 in mSuperUnit!!.children) { // 遍历一级列表
                        items1.add(unit1.title)
                        items2.add(unit1.children.map { it.title }.toMutableList())
                        superUnitsList.add(unit1.children)
                    }
                    listener?.invoke(mSuperUnit, items1, items2, superUnitsList)
                }
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }


    /**
     * 筛选
     */
    private fun showScreenDialog(){
        // On first use the dialog is created, given the confirm listener and the last confirmed
        // selections, and asked to fetch sectors and units. When units arrive, the fetch callback
        // refreshes and shows it. The code at the end of this method also shows it at once in
        // every case.
        if(mScreenDialog==null){
            mScreenDialog = RightScreenDialog(activity!!)
            mScreenDialog!!.setCanceledOnTouchOutside(true)
            mScreenDialog!!.setOnDilaogClickListener(object : RightScreenDialog.OnClickListener {
                // Confirming copies the dialog's choices back, redraws all three tab labels from
                // the condition groups, and reloads the list.
                override fun onClickConfirm() {
                    mSelectedSuperUnit = mScreenDialog?.mSelectedSuperUnit
                    mSelectedIndustrySector = mScreenDialog?.mSelectedIndustrySector
                    setTabTextViewStr(mProjectCondition.atteData)
                    setTabTextViewStr(mProjectCondition.realNameData)
                    setTabTextViewStr(mProjectCondition.bindBankData)
                    mProjectListFragment?.loadData()
                }
            })
            mScreenDialog?.mSelectedIndustrySector = mSelectedIndustrySector
            mScreenDialog?.fetchIndustrySectorData()
            mScreenDialog?.mSelectedSuperUnit = mSelectedSuperUnit
            mScreenDialog?.fetchData(object : RightScreenDialog.OnFetchListener {
                override fun onCallback(superUnit: SuperUnit?) {
                    if (superUnit != null) {
                        mScreenDialog?.updateView()
                        mScreenDialog?.show()
                    }
                }
            })
        }else if(mScreenDialog?.mSuperUnitList?.isEmpty() == true) {
            mScreenDialog?.mSelectedSuperUnit = mSelectedSuperUnit
            mScreenDialog?.fetchData(object : RightScreenDialog.OnFetchListener {
                override fun onCallback(superUnit: SuperUnit?) {
                    if (superUnit != null) {
                        mScreenDialog?.updateView()
                        mScreenDialog?.show()
                    }
                }
            })
        }

        // The same retry rule applies to industry sectors.
        if(mScreenDialog?.mIndustrySectorList?.isEmpty() == true) {
            mScreenDialog?.fetchIndustrySectorData()
        }

        // The last confirmed values are pushed again before each show, so the dialog opens on what
        // was last confirmed.
        mScreenDialog?.mSelectedIndustrySector = mSelectedIndustrySector
        mScreenDialog?.mSelectedSuperUnit = mSelectedSuperUnit
        mScreenDialog?.updateView()
        mScreenDialog?.show()


    }


    /**
     * 附近项目提示
     */
    private fun showNearbyProjectDialog(projetList:List<Project>){

        // The dialog gets the project count as text plus a mutable copy of the list. Tapping an
        // item opens that project's detail through the list fragment and closes the dialog.
        val dialog = ProjectNearbyDialog(activity!!)
        dialog.setProjcetData(projetList.size.toString(),projetList.toMutableList())
        dialog.setOnClickListener(object : ProjectNearbyDialog.OnClickListener {
            override fun onItemClick(bean: Project?) {
                mProjectListFragment?.toProjectDetailActivity(bean)
                dialog.dismiss()
            }

        })
        dialog.show()

    }




    private fun initTitle(){
        // The title bar is set to white with a transparent status bar and light status-bar text.
        getImmersionBar().titleBar(view!!.findViewById<Toolbar>(R.id.toolbar)).barColor("#ffffff")
            .statusBarColor(R.color.TRANSPARENT)
            .flymeOSStatusBarFontColor(R.color.white)
            .statusBarDarkFont(false,0.2f).init()

        // The back arrow is shown only when mhasBackBtn is true; tapping it finishes the host
        // activity.
        if(mhasBackBtn){
            view!!.findViewById<ImageView>(R.id.imgBack).setImageResource(R.mipmap.icon_freeback_white)
            view!!.findViewById<ImageView>(R.id.imgBack).visibility = View.VISIBLE

            view!!.findViewById<ImageView>(R.id.imgBack).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    activity?.finish()
                }
            })
        }

        // The search box acts as a button: a tap opens SearchProjectActivity and passes
        // mIsContractorUnitName along.
        view!!.findViewById<EditText>(R.id.editSearch).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                val intent = Intent()
                intent.putExtra("isContractorUnitName", mIsContractorUnitName)
                toActivity(SearchProjectActivity::class.java, intent)
            }
        })
        if (mIsContractorUnitName) {
            view!!.findViewById<EditText>(R.id.editSearch).setHint("输入总包单位名称查找")
        }
    }

    /**
     * Binds one condition group to the list. A tap on an item closes the owning popup, redraws
     * that group's tab label and reloads the projects. popView may be null, in which case only the
     * label and list update.
     */
    private fun initRecycleView(recycleView: RecyclerView, data:ProjectParamsGroup, popView:CommonPopupWindow?): ProjectPopConditionAdapter {
        recycleView.layoutManager = LinearLayoutManager(context)
        val adapter = ProjectPopConditionAdapter(data)
        adapter.setMOnClickListener(object : ProjectPopConditionAdapter.OnClickListener {
            override fun onItemClick(bean: ProjectParamsGroup) {
                popView?.dismiss()
                setTabTextViewStr(bean)
                mProjectListFragment?.loadData()
            }
        })
        recycleView.adapter = adapter
        return adapter
    }

    /**
     * 当前选择的筛选条件显示在筛选条件框
     */
    private fun setTabTextViewStr(bean:ProjectParamsGroup) {
        // If several children are marked, the last one wins. When none is marked, or the chosen
        // value is empty, the label falls back to the group title. For example, a marked child
        // {name "Yes", value "1"} shows "Yes", but one with value "" shows the title.
        var chooseStr = ""
        var chooseStrValue = ""
        bean.child?.filter { it.isSelect }?.forEach {
            chooseStr = it.name ?: ""
            chooseStrValue = it.value ?: ""
        }
        var textView:TextView? = null
        // Both "supervId" and "isRealName" write to textRealName. A group with any other value
        // leaves textView null, so no label changes.
        when(bean.value){
            "supervId"-> {
                //主管单位
                textView =  view!!.findViewById<TextView>(R.id.textRealName)
            }
            "isRealName"->{
                //实名认证
                textView =  view!!.findViewById<TextView>(R.id.textRealName)
            }
            "isCurMonthAtte"->{
                //出勤
                textView =  view!!.findViewById<TextView>(R.id.textAtte)
            }
            "isBindBank"->{
                //开户
                textView =  view!!.findViewById<TextView>(R.id.textBindBank)
            }
        }
        textView?.text = chooseStr
        if(StringUtil.isEmpty(chooseStrValue)){
            textView?.text = bean.title
        }
    }


    /**
     * Runs on the main thread with priority 100, and only after registerEventBus in onInitView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100, sticky = false)
    fun event(msg: MessageEvent) {
        when(msg.code){
            EventCode.LOGIN_STATUS_CHANGE->{
                if(LoginUtil.isLogin()){
                    // On login, the selections are reset through
                    // ProjectConditionData.getInstance() with fixed arguments. The three tab
                    // labels are then redrawn and the list reloads.
                    ProjectConditionData.getInstance().initSelectData("", "", "", "2", "")
                    //刷新tab数据
                    setTabTextViewStr(mProjectCondition.atteData)
                    setTabTextViewStr(mProjectCondition.realNameData)
                    setTabTextViewStr(mProjectCondition.bindBankData)
                    mProjectListFragment?.loadData()
                }else{
                   // On logout, the screening dialog and confirmed choices are dropped, and
                   // supUnit's first child loses its name and value. The next dialog and the
                   // picker then start with no unit chosen.
                   mScreenDialog=null
                   // The confirmed unit and sector belong to the old user's unit tree.
                   mSelectedSuperUnit = null
                   mSelectedIndustrySector = null
                   mProjectCondition.supUnit.child?.get(0)?.apply { name = null; value = null }

                }
            }
            // Forwarded only when a screening dialog currently exists.
            EventCode.UPDATE_BIND_CARD_RADIO_CONFIG -> {
                mScreenDialog?.updateBindCardRadioConfig()
            }
        }
    }
    companion object cont {
        /**
         * List modes for ProjectListFragment; initFragment passes TYPE_DEFAULT.
         */
        val TYPE_DEFAULT = 0 // 默认
        val TYPE_SEARCH = 1 // 查询
        val TYPE_MY = 2 // 我的工程
    }


    /**
     * The layout must contain every id looked up here, such as layoutList, viewLine, rootView, the
     * tab layouts and their labels.
     */
    override fun setLayoutId(): Int {
        return  R.layout.fragment_project
    }
}
