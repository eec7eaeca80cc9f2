/*
 * A dialog anchored to the bottom of the screen, holding a title, a vertical list of strings
 * backed by ButtomDialogAdapter, and a cancel text that dismisses it. Each constructor stores the
 * context and then runs setContent, which inflates the views, wires the adapter and sizes the
 * window to the full width. A row click records the position as the selection, reports it to
 * mListener, refreshes the list and closes the dialog.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R

class ButtomDialogView : Dialog {


    /**
     * Assigned in each constructor before setContent, which reads it in initRecyclerView.
     */
    private lateinit var mContext: Context

    private var view: View? = null
    private var mTextTitle: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mBtnCancel: TextView? = null
    private var mAdapter: ButtomDialogAdapter? = null
    var mListener: OnClickListener? = null

    /**
     * These two flags only mirror the values passed to setCancelable and
     * setCanceledOnTouchOutside.
     */
    private var iscancelable: Boolean = false
    private var isBackCancelable: Boolean = false

    /**
     * With no theme given, R.style.Dialog is used.
     */
    constructor(context: Context) : super(context, R.style.Dialog) {
        mContext = context
        setContent()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        mContext = context
        setContent()
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
        mContext = context
        setContent()
    }


    private fun setContent() {
        setContentView(R.layout.dialog_buttom)

        mTextTitle = findViewById(R.id.textTitle)
        mBtnCancel = findViewById(R.id.textBtnCancel)
        mRecyclerView = findViewById(R.id.recyclerView)

        initRecyclerView()

        mBtnCancel?.setOnClickListener { dismiss() }


        val window = window!!
        // Bottom gravity combined with the MATCH_PARENT width below makes the dialog span the
        // screen's lower edge.
        window.setGravity(Gravity.BOTTOM)
        val lp: WindowManager.LayoutParams = window.getAttributes()
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT

        //调整dialog背景大小
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT

        window.setAttributes(lp)
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mRecyclerView?.layoutManager = layoutManager
        // The adapter starts with a null list, so it shows zero rows until setData is called.
        mAdapter = ButtomDialogAdapter(null)
        mRecyclerView?.adapter = mAdapter

        // The selection is stored before mListener runs, so getCurrPosition inside the callback
        // already returns the clicked position; dismiss comes last.
        mAdapter?.mOnClickListener = object : ButtomDialogAdapter.OnClickListener {
            override fun onClick(selectStr: String, position: Int) {
                mAdapter?.selectPosition = position
                mListener?.onClick(selectStr, position)
                mAdapter?.notifyDataSetChanged()
                dismiss()
            }
        }
    }

    /**
     * This does not notify the adapter; call it before setData or before showing so that binding
     * picks it up.
     */
    fun setCurrPosition(position: Int) {
        mAdapter?.selectPosition = position
    }

    /**
     * Returns -1 without an adapter, the same as the unselected default.
     */
    fun getCurrPosition(): Int {
        return if (mAdapter == null) {
            -1
        } else mAdapter!!.selectPosition
    }

    fun setOnClickListener(l: OnClickListener) {
        mListener = l
    }


    fun setIscancelable(iscancelable: Boolean) {
        this.iscancelable = iscancelable
        this.setCancelable(this.iscancelable)
    }

    /**
     * Despite its name, this controls cancelling on a touch outside the dialog.
     */
    fun setBackCancelable(backCancelable: Boolean) {
        this.isBackCancelable = backCancelable
        setCanceledOnTouchOutside(isBackCancelable)
    }

    /**
     * An overload taking String, so String calls land here and write to the textTitle view rather
     * than the window title. The !! throws if the layout lacks that view.
     */
    fun setTitle(title: String) {
        mTextTitle!!.text = title
    }

    fun setData(strList: List<String>) {
        mAdapter?.mDate = strList
        // The notify rebuilds the rows so the new list and the current selectPosition take effect.
        mAdapter?.notifyDataSetChanged()
    }


    interface OnClickListener {
        fun onClick(selectStr: String, position: Int)
    }
}
