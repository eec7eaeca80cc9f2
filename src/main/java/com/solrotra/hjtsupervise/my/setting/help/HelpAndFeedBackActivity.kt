/*
 * Shows a help and feedback screen. On creation it sets up the title bar and attaches click
 * handlers, then fetches help info over the network behind a loading dialog. A successful response
 * is stored in mData, and setView reveals each optional row (complaint box for the "gx" flavor,
 * server time, url row, qqs grid) only when its field is non-empty. The click handlers read mData
 * at tap time, so they fall back to a toast until a response has arrived. The qqs list goes into a
 * three-column grid backed by HelpAndFeedBackAdapter and spaced by MySpaceItemDecoration.
 */
package com.solrotra.hjtsupervise.my.setting.help

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.HelpAndFeedback
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.CallPhoneUtil
import com.solrotra.hjtsupervise.util.Checker
import com.solrotra.hjtsupervise.util.StringUtil

class HelpAndFeedBackActivity : MyBaseActivity() {

    /**
     * Created only when a response carries a non-empty qqs list; otherwise it stays null.
     */
    private var mAdapter: HelpAndFeedBackAdapter? = null

    /**
     * Null until getHelpInfo succeeds; every click handler re-checks it.
     */
    private var mData: HelpAndFeedback? = null


    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_help_and_feed_back
    }


    /**
     * Listeners are attached before the data loads, so each one must cope with mData still being
     * null.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initListener()
        loadData()
    }

    /**
     * The dialog is dismissed in both callbacks; on failure mData keeps its old value and only the
     * error message is toasted.
     */
    private fun loadData() {
        showLoadingDialog()
        NetWorkUtil.create().getHelpInfo().call({
            dismissLoadingDialog()
            mData=it.data
            setView()
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })

    }

    /**
     * Each block is gated on its own field, so a response with only some fields set reveals only
     * those rows.
     */
    private fun setView() {
        // True only when BuildConfig.FLAVOR equals "gx"; all other flavors skip the complaint box
        // block.
        var complainBox = arrayOf("gx").contains(BuildConfig.FLAVOR)
        //投诉信箱
        if (complainBox) {
            val layComplainBox = findViewById<RelativeLayout>(R.id.layComplainBox)
            layComplainBox.visibility = View.VISIBLE
            // In this flavor the qqs container and grid are hidden, yet initRecycleView below
            // still runs when qqs is non-empty, so the adapter is attached to a view that stays
            // gone.
            val layQq = findViewById<LinearLayout>(R.id.layQqList)
            layQq.visibility = View.GONE
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.GONE
            mData?.run {
                if (Checker.isNotEmpty(complainTime)) {
                    val layTime = findViewById<LinearLayout>(R.id.layComplainTime)
                    val textTime = findViewById<TextView>(R.id.textComplainTime)
                    layTime.visibility = View.VISIBLE
                    textTime.text = complainTime
                }
            }
        }

        //服务器时间
        mData?.run {
            if (Checker.isNotEmpty(serverTime)) {
                val layTime = findViewById<LinearLayout>(R.id.layTime)
                layTime.visibility = View.VISIBLE
                val textTime = findViewById<TextView>(R.id.textTime)
                textTime.text = serverTime
            }
        }

        //url
        mData?.run {
            // Only the row is revealed here; the url itself is read by the textConsult handler
            // when it is tapped.
            if (Checker.isNotEmpty(url)) {
                val layUrl = findViewById<LinearLayout>(R.id.layUrl)
                layUrl.visibility = View.VISIBLE
            }
        }

        //qqs
        mData?.run {
            // A null list and an empty list both skip the grid.
            if (qqs != null && qqs!!.size != 0) {
                initRecycleView()
            }
        }

    }

    private fun initListener() {
        //自助查询
        findViewById<TextView>(R.id.textConsult).setOnClickListener {
            // An empty or missing url shows a toast instead; otherwise the url is handed to
            // WebWiewActivity under the extra key "url".
            if (mData != null && !StringUtil.isEmpty(mData!!.url)) {
                val intent = Intent()
                intent.putExtra("url", mData!!.url)
                toActivity(WebWiewActivity::class.java, intent)
            } else toast("客服很懒，没有留下咨询链接")
        }
        //联系电话
        findViewById<TextView>(R.id.textCall).setOnClickListener {
            // Dials the telephone field through CallPhoneUtil.
            if (mData != null && !StringUtil.isEmpty(mData!!.telephone)) {
                val callPhoneUtil = CallPhoneUtil()
                callPhoneUtil.call(this, mData!!.telephone)
            } else toast("客服很懒，没有留下联系电话")
        }

        // Also dials, but uses the complain field rather than telephone, with the same fallback
        // toast.
        findViewById<TextView>(R.id.textComplain).setOnClickListener {
            if (mData != null && !StringUtil.isEmpty(mData!!.complain)) {
                val callPhoneUtil = CallPhoneUtil()
                callPhoneUtil.call(this, mData!!.complain)
            } else toast("客服很懒，没有留下联系电话")
        }
    }

    /**
     * Reached only from setView after qqs was checked non-empty, which mData!! below depends on.
     * The span count of 3 has to match the modulo 3 in MySpaceItemDecoration.
     */
    private fun initRecycleView() {
        val layoutManager = GridLayoutManager(findViewById<RecyclerView>(R.id.recyclerView).context, 3)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(
            R.id.recyclerView
        ).addItemDecoration(MySpaceItemDecoration(30))
        mAdapter = HelpAndFeedBackAdapter(mData!!.qqs)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    private fun initTitle() {
        // The toolbar title is blanked so that only textCenterTitle shows a heading.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "帮助与反馈"

        setSupportActionBar(findViewById(R.id.toolbar))
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar))
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    /**
     * Sets horizontal spacing for a three-column grid. With space 30, column 0 gets left 30 and
     * right 15, column 1 gets 15 and 15, and column 2 gets 15 and 30. Outer edges receive the full
     * space, and each inner gap adds up to 30. Top and bottom offsets are not set.
     */
    class MySpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            // Position 0 gets the same offsets as the %3 == 0 branch below.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = space
                outRect.right = space / 2
            } else if (parent.getChildLayoutPosition(view) % 3 == 1) {
                outRect.left = space / 2
                outRect.right = space / 2
            } else if (parent.getChildLayoutPosition(view) % 3 == 2) {
                outRect.left = space / 2
                outRect.right = space
            } else if (parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.left = space
                outRect.right = space / 2
            }
        }
    }
}
