/*
 * Searches messages by keyword. Either the editor action or the right-hand button sends one
 * request for the first 100 matches. An empty result shows the empty prompt, and otherwise the
 * matches fill a list that is created on first use. Once results arrive, the search history panel
 * is hidden.
 */
package com.solrotra.hjtsupervise.message.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.GjtMessage
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.EmptyPromptView

class SearchMesageActivity : MyBaseActivity() {

    private var mData: List<GjtMessage>? = null
    private var mAdapter: SearchMessageAdapter? = null
    private val mSplitStr = "@"  //分隔符
    private var mSearchHistoryStr = "" //搜索历史

    override fun setLayoutId() = R.layout.activity_search

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initOnClick()
    }

    /**
     * Runs only on the first non-empty result, so mAdapter stays null until then and showDataView
     * checks for that.
     */
    private fun initRecycleView() {
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        mAdapter = SearchMessageAdapter(mData)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    private fun initOnClick() {
        // Every editor action starts a search (a hardware Enter once, on its key press), and
        // returning true consumes the event.
        findViewById<EditText>(R.id.editSearch).setOnEditorActionListener { v, actionId, event ->
            if (event?.action != KeyEvent.ACTION_UP) search()
            true
        }

        //点击返回
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        //点击搜索
        findViewById<LinearLayout>(R.id.layoutRight).setOnClickListener {
            search()
        }
    }


    /**执行搜索**/
    private fun search() {
        // The text is trimmed before the check, so input made only of spaces counts as empty and
        // sends no request.
        val keyWord = findViewById<EditText>(R.id.editSearch).text.trim().toString()
        if (StringUtil.isEmpty(keyWord)) {
            toast("请输入需要搜索的内容")
            return
        }

        showLoadingDialog()
        val map = HashMap<String, Any>()
        map.put("page", 1)
        map.put("size", 100)
        map.put("keywords", keyWord)
        // On success, the refresh and the loading dialog are closed before the rows are read. The
        // right-hand label turns grey when there are no results and blue otherwise.
        NetWorkUtil.create().searchMessageList(map).call({
            finishRefresh()
            dismissLoadingDialog()
            val dataList = it.result_data!!.rows
            if (dataList == null || dataList.isEmpty()) {
                showEmptyView(true)
                findViewById<TextView>(R.id.textRight).setTextColor(resources.getColor(R.color.color_999999))
            } else {
                showDataView(dataList)
                findViewById<TextView>(R.id.textRight).setTextColor(resources.getColor(R.color.color_2084F6))
            }
        }, {
            toast(it.message)
            dismissLoadingDialog()
        })
    }


    /**显示数据**/
    private fun showDataView(dataList: List<GjtMessage>) {
        showEmptyView(false)
        findViewById<LinearLayout>(R.id.layoutHistory).visibility = View.GONE  //隐藏搜索历史的页面
        mData = dataList
        if (mAdapter == null) {
            initRecycleView()
        }

        // The keyword is read again from the field rather than passed in, so any text edited while
        // the request ran is what the adapter receives.
        mAdapter?.keyWorld = findViewById<EditText>(R.id.editSearch).text.trim().toString().trim()
        mAdapter?.mDate = mData
        // Every row is redrawn because each search replaces the whole list.
        mAdapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
    }


    /**显示空缺页**/
    private fun showEmptyView(isShow: Boolean) {
        findViewById<EmptyPromptView>(R.id.emptyView).visibility = if (isShow) View.VISIBLE else View.GONE
        // Hiding the empty view leaves the list's visibility unchanged, because showDataView makes
        // the list visible itself.
        if (isShow) findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        findViewById<EmptyPromptView>(R.id.emptyView).setPromptText("未找到内容，换个关键字再搜搜看~")
    }


    /**初始化titlebar**/
    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        // SOFT_INPUT_STATE_VISIBLE asks for the soft keyboard to be shown when the screen opens,
        // ready for the keyword to be typed.
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar))
            .keyboardEnable(true)
            .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

}
