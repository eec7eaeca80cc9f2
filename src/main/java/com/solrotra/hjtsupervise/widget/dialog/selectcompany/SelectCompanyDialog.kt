/*
 * Shows a full-width dialog anchored to the bottom of the screen, listing companies fetched over
 * the network for a single choice. Every constructor calls setContent, which finds the views,
 * builds the list and its adapter, starts the fetch and wires the buttons. Tapping a row only
 * moves the adapter's selectPosition. The right-hand text then looks up that position in
 * mCompanyList and passes the entry to mListener. A layout listener limits the window height to
 * 60% of the height that AppWidthHeightUtil reports.
 */
package com.solrotra.hjtsupervise.widget.dialog.selectcompany

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtDict
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.AppWidthHeightUtil

/**
 * 选择公司弹出框
 */
class SelectCompanyDialog : Dialog {
    /**
     * Each constructor assigns this before calling setContent, which uses it to inflate the layout
     * and build the layout manager.
     */
    private lateinit var mContext: Context
    private var mView: View? = null
    private var mBtnCancel: ImageView? = null
    private var mTextTitle: TextView? = null
    private var mTextRight: TextView? = null
    private var mRecyclerView: RecyclerView? = null

    /**
     * Gets the confirmed entry. While it is null, the confirm tap does nothing.
     */
    var mListener: SelectCompanyDialog.OnClickListener? = null

    private var isBackCancelable = false
    private var mAdapter: SelectCompanyAdapter? = null
    /**
     * Filled only by the fetch. The confirm handler indexes this list, not the adapter's mDate.
     */
    private var mCompanyList: List<GjtDict>? = null

    /**
     * 点击确定按钮事件监听器
     */
    interface OnClickListener {
        fun onClick(bean: GjtDict, position: Int)
    }

    /**
     * 当前选中位置(未选中为-1)
     */
    var currPosition: Int
        get() = if (mAdapter == null) {
            -1
        } else mAdapter!!.selectPosition
        set(currPosition) {
            // Only the stored index changes, with no notify, so the icons update on the next
            // rebind.
            if (mAdapter != null) {
                mAdapter!!.selectPosition = currPosition
            }
        }

    /**
     * 设置监听
     */
    fun setOnClickListener(l: SelectCompanyDialog.OnClickListener) {
        this.mListener = l
    }

    /**
     * 设置点击外部是否可以取消
     */

    fun setBackCancelable(backCancelable: Boolean) {
        isBackCancelable = backCancelable
        setCanceledOnTouchOutside(backCancelable)
    }

    private var iscancelable: Boolean = false

    fun setIscancelable(iscancelable: Boolean) {
        this.iscancelable = iscancelable
        setCancelable(iscancelable)
    }

    /**
     * Uses the R.style.Dialog theme. The other constructors take the theme or cancel settings from
     * the caller.
     */
    constructor(context: Context) : super(context, R.style.Dialog) {
        this.mContext = context
        setContent()
    }

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener) {
        this.mContext = context
        setContent()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        this.mContext = context
        setContent()
    }

    /**
     * 设置内容
     */
    private fun setContent() {
        // The layout is inflated without a parent, so the window attributes set below decide its
        // size.
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_company, null)
        setContentView(mView!!)
        mTextTitle = findViewById(R.id.textTitle)
        mTextRight = findViewById(R.id.textRight)
        mBtnCancel = findViewById(R.id.imgCancel)
        mRecyclerView = findViewById(R.id.recyclerView)

        // This must run after the findViewById calls; otherwise mRecyclerView is null and the safe
        // calls skip the setup.
        initRecyclerView()

        mBtnCancel?.setOnClickListener { dismiss() }
        mTextRight?.setOnClickListener {
            // With -1 nothing is sent. With selection 2, entry 2 of mCompanyList is sent with
            // position 2.
            if (currPosition >= 0) {
                mCompanyList?.get(currPosition)?.let {
                    if (null != mListener) {
                        mListener!!.onClick(it, currPosition)
                    }
                }
            }
        }

        val window = window
        window!!.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params

        // Runs after every layout of the content view, so the height is checked again once fetched
        // rows fill the list.
        mView?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            setDialogSize()
        }
    }

    private fun initRecyclerView() {
        mRecyclerView?.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mAdapter = SelectCompanyAdapter(null)
        // The fetch starts before the adapter is attached. Its result reaches the rows through
        // setData, which notifies the adapter.
        getDictListCompany()
        mRecyclerView?.adapter = mAdapter

        mAdapter?.mOnClickListener = object : SelectCompanyAdapter.OnClickListener {
            override fun onClick(bean: GjtDict, position: Int) {
                // Redrawing every row resets the icon of the previously selected row.
                mAdapter?.selectPosition = position
                mAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * 设置标题文字
     *
     * @param title
     */

    fun setTitle(title: String) {
        mTextTitle!!.text = title

    }

    /**
     * 设置选择列表数据
     *
     * @param strList 列表数据
     */
    fun setData(strList: List<GjtDict>?) {
        // Only the adapter's list changes here. Confirm still reads mCompanyList.
        mAdapter?.mDate = strList
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * 设置界面高度
     */

    fun setDialogSize() {
        val viewHeight = mView!!.height
        // For example, a screen height of 2000 gives maxH 1200.
        val maxH = (AppWidthHeightUtil.getInstance().getHeight(mContext) * 0.6).toInt()
        val window = window
        window!!.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // A content view 1500 high is capped at 1200. A view 800 high keeps WRAP_CONTENT.
        if (viewHeight >= maxH) {
            params.height = maxH
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        window.attributes = params
    }

    // 获取数据字典--公司
    private fun getDictListCompany(){
        val map = HashMap<String, Any>()
        // In the first lambda, it.data must be non-null, or the !! throws. The list it gets is
        // stored for confirm and also pushed into the adapter.
        NetWorkUtil.create().getDictListCompany(map).call({
            //数据字典
            mCompanyList = it.data!!.dict_list
            setData(mCompanyList)
        },{})
    }
}
