package com.solrotra.hjtsupervise.message

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseInnerFragment
import com.solrotra.hjtsupervise.domain.GjtMessage
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.message.detail.MessageDetialActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.StringUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageListFragment : BaseInnerFragment() {
    private val TAG = "MessageListFragment"
    private var mAdapter : MessageListAdapter? = null
    private var mData: MutableList<GjtMessage>? = null
    private lateinit var mRootView : View
    private var mColumnId = ""
    private var mPage = 1
    private var isFirst = true

    override fun setLayoutId(): Int {
        return R.layout.layout_reftresh_list
    }

    override fun onInitView(rootView: View) {
        mRootView = rootView
        getArgumentsData()
        initRecycleView()
        initRefreshLayout(view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout),true)
        registerEventBus()
        loadData(Constants.LOAD_TYPE_FRIST)
        LogUtils.d(TAG,"onInitView    mColumnId = $mColumnId")
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        loadData(Constants.LOAD_TYPE_MORE)
    }

    /**
     * 0 待签收
     *  1 已签收
     * */
    private fun getStatus(): String {
        return if ("1" == mColumnId) {
            "0"
        } else if ("2" == mColumnId) {
            "1"
        }else{
            ""
        }
    }

    /**
     * 消息查询
     * @param loadType
     */
    private fun loadData(loadType: Int) {
        if (loadType == Constants.LOAD_TYPE_MORE) {
            mPage++
        } else {
            mPage = 1
        }
        showLoadingDialog(loadType)
        val map = HashMap<String, Any>()
        map["page"] = mPage
        map["size"] = Constants.PAGE_SIZE
        map["status"] = getStatus()
        NetWorkUtil.create().getMessageList(map).call(
            {
                finishRefresh(0, false,loadType == Constants.LOAD_TYPE_MORE && it.result_data!!.rows?.isEmpty() == true)
                dismissLoadingDialog()
                setView(loadType, it.result_data!!.rows?.toMutableList())
                if (mPage == 1){
                    showEmptyViewByData()
                }
            },
            {
                if (loadType == Constants.LOAD_TYPE_MORE) mPage--
                toast(it.message)
                dismissLoadingDialog()
                finishRefresh()
                showEmptyViewByData(it.code)
            })
    }

    /**
     * 根据加载的数据data大小,是否显示空页面
     */
    private fun showEmptyViewByData(code:Int = Constants.NET_NO_DATA) {
        if (mData != null && mData!!.size != 0) {
            return
        }
        val layoutContent = mRootView.findViewById<FrameLayout>(R.id.layoutContent)
        showEmptyView(layoutContent,code)
    }

    /**
     * 设置页面数据
     *
     * @param loadType 加载类型
     * @param data     需要显示的数据
     */
    private fun setView(loadType: Int, data: MutableList<GjtMessage>?) {
        if (loadType != Constants.LOAD_TYPE_MORE) {
            mData = data
        }
        if (data == null || data.isEmpty()) {
            // An empty page to load more changes nothing; an empty refresh clears the rows below.
            if (loadType == Constants.LOAD_TYPE_MORE) return
        } else {
            dissmissEmptyView()
            when (loadType) {
                Constants.LOAD_TYPE_MORE -> if (data.isNotEmpty()) {
                    mData!!.addAll(data)
                } else {
                    return
                }
                else -> mData = data
            }
        }
        mAdapter!!.setMDate(mData)
        mAdapter?.notifyDataSetChanged()

        checkDataIsRead()
    }

    /**
     * 通知item点用未读信息总数的
     */
    private fun checkDataIsRead() {
        // 三个标签页都会加载，只由当前显示的那页通知，免得后加载完的页把数目盖掉
        if (!userVisibleHint) return
        var count = 0
        if (mData != null) {
            for (i in mData!!.indices) {
                if (mData!![i].CWR_IS_READ == 0) {
                    count++
                }
            }
        }
        EventBus.getDefault().post(MessageEvent(EventCode.MESSAGE_IS_READ, "是否有未读消息",count))
    }

    private fun getArgumentsData() {
        if (this.arguments != null) {
            mColumnId = arguments!!.getString("columnId", "")
        }
    }

    /**
     * 初始化RecycleView
     */
    private fun initRecycleView() {
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recycleView)
        recyclerView.layoutManager = linearLayoutManager

        mAdapter = MessageListAdapter(mData)
        mAdapter!!.setMOnClickListener(object : MessageListAdapter.OnClickListener {

            override fun onClick(bean: GjtMessage) {
                showLoadingDialog()
                val intent = Intent()
                intent.putExtra("eaf_id", bean.CWR_MESSAGE_ID)
                intent.putExtra("is_read", bean.CWR_IS_READ)
                if (bean.CWR_IS_READ == 0) {
                    bean.CWR_IS_READ = 1
                    checkDataIsRead()
                    mAdapter?.notifyDataSetChanged()
                }
                dismissLoadingDialog()
                toActivity(MessageDetialActivity::class.java, intent)
            }
        })
        recyclerView.adapter = mAdapter
    }

    /**
     * 显示加载对话框
     */
    fun showLoadingDialog(loadType: Int) {
        if (loadType == Constants.LOAD_TYPE_FRIST) {
            mRootView.findViewById<ProgressBar>(R.id.progressBar1).visibility = View.VISIBLE
        }
    }

    override fun dismissLoadingDialog() {
        mRootView.findViewById<ProgressBar>(R.id.progressBar1).visibility = View.GONE
    }

    /**
     * 签收成功刷新
     * @param msg EventBus对象
     */
    @Subscribe(priority = 100, sticky = false, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.MESSAGE_SIGN_SUCCESS -> {
                val messageId = msg.data.toString()
                if (mData != null) {
                    for (i in mData!!.indices) {
                        val id = mData!![i].CWR_MESSAGE_ID
                        if (StringUtil.isNotEmpty(messageId) && messageId == id && mData!![i].CWR_STATUS == 0) {
                            mData!![i].CWR_STATUS = 1
                            mAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * 只有在该页面才刷新数据
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.d(TAG,"setUserVisibleHint  isVisibleToUser = $isVisibleToUser   mColumnId = $mColumnId")
        if (StringUtil.isNotEmpty(mColumnId)) {
            if (isVisibleToUser) {
                loadData(Constants.LOAD_TYPE_FRIST)
            }
        }
    }

}
