/*
 * Shows a paged, pull-to-refresh list of projects, and the kind of request it sends depends on the
 * "type" argument. The default type filters by the selected conditions plus isFollow 1, the search
 * type filters by project name or contractor unit name, and the "my" type calls a separate
 * followed-project endpoint. onInitView stores the root view, reads the arguments and builds the
 * RecyclerView and adapter, in that order, before any load. Refresh and load-more both go through
 * loadData. On success, loadData hands the list from mNetPage.handle to setView, which replaces
 * mData and redraws the adapter.
 */
package com.solrotra.hjtsupervise.project

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseInnerFragment
import com.solrotra.hjtsupervise.domain.EntityList
import com.solrotra.hjtsupervise.domain.Project
import com.solrotra.hjtsupervise.domain.ProjectParamsChild
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetPage
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.network.subscriber.ExceptionHandle
import com.solrotra.hjtsupervise.project.detail.ProjectDetailActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.StringUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.HashMap

class ProjectListFragment:BaseInnerFragment() {

    /**
     * Read from the "type" argument, defaulting to TYPE_DEFAULT, and compared against
     * TYPE_DEFAULT, TYPE_SEARCH and TYPE_MY to pick the request.
     */
    private var mType:Int = 0
    private var mhasHeadView:Boolean = false

    private  var mData:List<Project>? = null
    private var mNetPage:NetPage<Project> = NetPage(Constants.Cont.PAGE_SIZE)
    private var mAdapter:ProjectListAdapter? = null
    /**
     * Search text set from outside; while it is empty in search mode, refresh and load-more only
     * close the indicator and send nothing.
     */
    var mProjectName:String = ""
    /**
     * When true, a search sends mProjectName as contractorUnitName instead of projectName.
     */
    var mIsContractorUnitName:Boolean = false

    override fun setLayoutId(): Int {
        return R.layout.layout_reftresh_list
    }

    private lateinit var mRootView:View

    override fun onInitView(rootView: View)
    {
        mRootView = rootView
        getArgumentsData()
        initRecycleView()
        initRefreshLayout(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout),true)

        // A search list starts empty and loads only when a refresh or an outside loadData call
        // arrives.
        if(mType != ProjectFragment.cont.TYPE_SEARCH){
            loadData()
        }
    }

    override fun onRefresh()
    {
        if(ProjectFragment.cont.TYPE_SEARCH == mType && StringUtil.isEmpty(mProjectName)){
            finishRefresh()
            return
        }
        // Cleared before loadData so that showLoadingDialog there sees the flag false.
        iSshowLoadingDialog = false
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun onLoadMore()
    {
        if(ProjectFragment.cont.TYPE_SEARCH == mType && StringUtil.isEmpty(mProjectName)){
            finishRefresh()
            return
        }
        // Load-more needs at least one loaded page; with no data the indicator is simply closed.
        if(mData.orEmpty().isNotEmpty()){
            iSshowLoadingDialog = false
            loadData(Constants.LOAD_TYPE_MORE)
        }else{
            finishRefresh()
        }
    }

    // Puts each selected condition value under its group's key
    private fun getParams(params:HashMap<String,Any>){
        ProjectConditionData.instance.getProjectParamsGroupList().forEach { group ->
            group.child?.apply {
                val list = mutableListOf<ProjectParamsChild>()
                this.map {
                    if(it.isSelect) list.add(it)
                }
                // Every selected child writes to the same key, so if several are selected the last
                // in list order wins, and a null value is sent as an empty string.
                list.forEach {
                    params[group.value] = it.value ?: ""
                }
            }
        }
    }

    private fun setParams(params:HashMap<String,Any>){
        // Page fields come from mNetPage, which loadData resets first for first and refresh loads.
        params["current"] = mNetPage.current()
        params["size"] = mNetPage.pageSize()
        if(mType == ProjectFragment.cont.TYPE_DEFAULT){
            getParams(params)
            params["isFollow"] = 1
        }else if(mType == ProjectFragment.cont.TYPE_SEARCH){
            if(mIsContractorUnitName) {
                params["contractorUnitName"] = mProjectName
            }else{
                params["projectName"] = mProjectName
            }
        }else if(mType == ProjectFragment.cont.TYPE_MY){
            params["isFollow"] = -1
        }
    }

    fun loadData(loadType: Int = Constants.LOAD_TYPE_FRIST)
    {
        // Resets paging before the request is built, so first and refresh loads ask for the first
        // page, while load-more keeps whatever position mNetPage holds.
        if(loadType == Constants.LOAD_TYPE_FRIST || loadType== Constants.LOAD_TYPE_REFRESH){
            mNetPage.init()
        }
        showLoadingDialog()
        // The list returned by mNetPage.handle becomes the whole displayed list, and the third
        // finishRefresh argument is true when mNetPage reports no next page; total!! throws if the
        // response has no total.
        val success:(EntityList<Project>)->Unit = {
            val data = mNetPage.handle(it.data)
            finishRefresh(0,false, !mNetPage.hasNext())
            dismissLoadingDialog()
            mAdapter?.setMProjectCount(it.total!!)
            mAdapter?.setMKeyword(it.keyWords)
            setView(loadType,data)
        }
        // On failure, the empty view with the error code appears only if nothing is shown yet.
        val failed:(ExceptionHandle.ResponeThrowable)->Unit = {
            toast(it.message)
            dismissLoadingDialog()
            finishRefresh()
            showEmptyViewByData(it.code)
        }

        // The followed-project request sends only page and size, with no conditions or search
        // text.
        if(mType == ProjectFragment.cont.TYPE_MY){
            NetWorkUtil.create().getFollowProjectList(mNetPage.current(),mNetPage.pageSize()).call(success,failed)
        }else{
            var params = HashMap<String,Any>()
            setParams(params)
            NetWorkUtil.create().getProjectList(params).call(success,failed)
        }

    }

    /**
     * Success passes no code, so the default NET_NO_DATA is used, while failure passes the error
     * code; only search mode adds a hint tip.
     */
    private fun showEmptyViewByData(code:Int = Constants.NET_NO_DATA){
        if(mData == null || mData!!.isEmpty()){
            var tip = ""
            if(mType == ProjectFragment.cont.TYPE_SEARCH){
                tip = "未找到内容，换个关键字再搜搜看~"
            }
            showEmptyView(mRootView.findViewById<FrameLayout>(R.id.layoutContent),code,tip)
        }else{
            dissmissEmptyView()
        }
    }

    private fun setView(loadType: Int,data:List<Project>){
        // Assigned first so that showEmptyViewByData checks the new list.
        mData = data

        showEmptyViewByData()
        mAdapter!!.setMDate(mData)
        mAdapter!!.notifyDataSetChanged()
    }

    private fun getArgumentsData(){
        arguments?.apply {
            mType = getInt("type",ProjectFragment.cont.TYPE_DEFAULT)
            mhasHeadView = getBoolean("hasHeadView",false)
        }
    }

    private fun initRecycleView(){
        val layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        mRootView.findViewById<RecyclerView>(R.id.recycleView).layoutManager = layoutManager
        // At first setup mData is still null, so the adapter starts with no items.
        mAdapter = ProjectListAdapter(mData?.toMutableList(),context)
        mAdapter?.apply {
            setMType(mType)
            setHasHeadView(mhasHeadView)
            setMOnClickListener(object :ProjectListAdapter.OnClickListener{
                override fun onItemClick(bean: Project) {
                    toProjectDetailActivity(bean)
                }
            })
        }
        mRootView.findViewById<RecyclerView>(R.id.recycleView).adapter = mAdapter

    }

    fun toProjectDetailActivity(bean: Project?) {
        bean?.apply {
            val intent = Intent()

            // The detail URL joins the web host, "project", the host suffix and this projectId; a
            // null bean opens nothing.
            intent.putExtra("url", Constants.Cont.webHost + "project" + Constants.Cont.BASE_WEB_HOST_SUFFIX + "&projectId=" + projectId)
            intent.putExtra("noTitle", true)
            toActivity(ProjectDetailActivity::class.java, intent)
        }
    }

    /**
     * Empties the list and hides the empty view, but leaves mNetPage and the search fields
     * unchanged.
     */
    fun clearAllView(){
        mData = null
        mAdapter?.setMDate(mData)
        mAdapter?.notifyDataSetChanged()
        dissmissEmptyView()
    }
}
