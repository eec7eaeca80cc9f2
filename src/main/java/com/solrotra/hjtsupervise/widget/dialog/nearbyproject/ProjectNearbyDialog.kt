/*
 * Full-width dialog that lists nearby projects. Each constructor inflates dialog_project_nearby
 * and attaches an adapter with no data, so the list and header exist before any data arrives.
 * Callers then supply the list and a count through setProjcetData. Row taps pass from the
 * adapter's listener to whatever OnClickListener was given to setOnClickListener, and the close
 * icon dismisses the dialog.
 */
package com.solrotra.hjtsupervise.widget.dialog.nearbyproject

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.Project

class ProjectNearbyDialog : Dialog {
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        this.mContext = context
        setContent()
    }

    /**
     * Uses the app's R.style.Dialog theme when no theme is given.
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

    private var mContext: Context? = null;

    private fun setContent() {
        setContentView(R.layout.dialog_project_nearby)
        // The content view is set first, because the findViewById calls that follow need it;
        // MATCH_PARENT widens the window past the theme's default width.
        val wl: WindowManager.LayoutParams = window!!.attributes
        wl.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = wl
        initView()
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
    }


    fun setProjcetData(count: String, list: MutableList<Project>) {
        // Falls back to "工程" when mContext is null.
        val textName: String = mContext?.getString(R.string.project_text) ?: "工程"
        mAdapter?.mDate = list
        // The header uses the caller's count string rather than list.size, so the number shown can
        // differ from the number of rows.
        findViewById<TextView>(R.id.textProjectCount).text = "您附近1km内有${count}个${textName}"
    }

    private fun initView() {
        initRecycleView()
    }

    private var mAdapter: ProjectNearbyAdapter? = null;
    private fun initRecycleView() {
        val mLinearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLinearLayoutManager
        mAdapter = ProjectNearbyAdapter(null)//加载适配器 数据为空
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Passes row taps on to mListener; a tap made before setOnClickListener is called goes
        // nowhere, because mListener is still null.
        mAdapter?.mOnClickListener=object : ProjectNearbyAdapter.OnClickListener{
            override fun onClick(bean: Project?) {
                mListener?.onItemClick(bean)
            }
        }
    }

    private var mListener: OnClickListener? = null
    public fun setOnClickListener(listener: OnClickListener) {
        this.mListener = listener
    }

    interface OnClickListener {
        fun onItemClick(bean: Project?)
    }
}
