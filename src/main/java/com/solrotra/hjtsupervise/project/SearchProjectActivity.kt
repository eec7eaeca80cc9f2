/*
 * Runs a keyword search for projects through an embedded ProjectListFragment and keeps a search
 * history for the logged-in user in shared preferences. The history is one string of keywords
 * joined by "^^", newest first, and is shown as tappable tags. onInitView wires up the title bar
 * and listeners, adds the fragment, schedules keyboard focus, builds the history key, then loads
 * and renders the history. search() checks the keyword, saves it to the history, hides the history
 * panel, and passes the keyword and mode flag to the fragment before calling loadData. Emptying
 * the field shows the history again and clears the fragment's results.
 */
package com.solrotra.hjtsupervise.project

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.RxTimerUtil
import com.solrotra.hjtsupervise.util.SharedPreXML
import com.solrotra.hjtsupervise.util.StringUtil
import com.google.android.flexbox.FlexboxLayout
import kotlinx.android.synthetic.main.activity_search_project.*

/*
* 搜索项目界面
* */
class SearchProjectActivity : MyBaseActivity() {
    // Read from the intent in initTitle; it changes the hint and prompts, and is copied to the
    // fragment on every search.
    private var mIsContractorUnitName = false //是否按总包单位名称查找
    private var mProjectListFragment: ProjectListFragment? = null
    // Keywords joined by mSplitStr, newest first; an empty string means there is no history.
    private var mSearchHistoryStr = ""
    private val mSplitStr = "^^"
    private var mHistoryKeyName = Constants.SEARCH_HISTORY

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initFragment()
        postDelayed()
        // The login name is appended here, before getHistory runs, so the history is read and
        // written under a per-user key rather than the bare constant.
        mHistoryKeyName = mHistoryKeyName + LoginUtil.getLoginData()?.loginName
        getHistory()
        setHistoryView()
    }

    //初始化fragment
    private fun initFragment() {
        // The fragment is passed through setFragmentLoadingDialogListener and the result is cast
        // back, so this field holds whatever that call returns.
        mProjectListFragment = setFragmentLoadingDialogListener(ProjectListFragment()) as ProjectListFragment
        val bundle = Bundle()
        // Arguments are set before the transaction commits, so the fragment starts in search mode
        // with a header view.
        bundle.putInt("type", ProjectFragment.cont.TYPE_SEARCH)
        //显示head
        bundle.putBoolean("hasHeadView", true)
        mProjectListFragment?.arguments = bundle
        supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, mProjectListFragment!!, "searchProject").
            show(mProjectListFragment!!).commit()
    }

    private fun postDelayed() {
        // time starts at 500 and the first doNext subtracts 500, reaching 0, so the timer is
        // cancelled and the field is focused with the keyboard shown on the first tick.
        var time = 500L
        RxTimerUtil.interval(time, object : RxTimerUtil.IRxNext {
            override fun doNext(number: Long) {
                time -= 500L
                if (time <= 0) {
                    RxTimerUtil.cancel()
                    editSearch.requestFocus()
                    showSoftKeyBoard(editSearch)
                }
            }
        })
    }

    //初始化标题栏
    private fun initTitle() {
        mIsContractorUnitName = intent.getBooleanExtra("isContractorUnitName", false)
        immersionBar.titleBar(toolbar).statusBarColor(R.color.statusBarColor).flymeOSStatusBarFontColor(R.color.white).
            statusBarDarkFont(false, 1.0f).keyboardEnable(true).init()
        imgBack.setOnClickListener {
            finish()
        }
        textSearch.setOnClickListener {
            search()
        }
        if (mIsContractorUnitName) {
            editSearch.hint = "输入总包单位名称查找"
        }
        // Only afterTextChanged acts: the clear icon follows whether the field has text, and an
        // empty field brings the history back and clears the result list.
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setImgClearView(StringUtil.isNotEmpty(editSearch.text.toString()))
                if (StringUtil.isEmpty(editSearch.text.toString())) {
                    setHistoryView()
                    mProjectListFragment?.clearAllView()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The clear icon needs both focus and text, and the cursor is hidden when focus is lost,
        // for example after search() calls clearFocus.
        editSearch.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            setImgClearView(hasFocus && StringUtil.isNotEmpty(editSearch.text.toString()))
            editSearch.isCursorVisible = hasFocus
        }
        // Returns true only for the IME search action, consuming it; any other action returns
        // false and keeps its default handling.
        editSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //当按了搜索之后关闭软键盘
                if (StringUtil.isEmpty(editSearch.text.toString())) {
                    val strZh = getString(R.string.project_text)
                    if (mIsContractorUnitName) {
                        toast("请输入总包单位名称查找")
                    } else {
                        toast("请输入要搜索的${strZh}名称")
                    }
                } else {
                    search()
                    hideSoftKeyBoard()
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        imgClear.setOnClickListener {
            editSearch.setText("")
        }
    }

    private fun setImgClearView(isShow: Boolean) {
        imgClear.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun search() {
        // The keyword is trimmed, so text made only of spaces is rejected here even if the
        // editor-action check let it through.
        val keyWord = editSearch.text.toString().trim()
        if (StringUtil.isEmpty(keyWord)) {
            val strZh = getString(R.string.project_text)
            if (mIsContractorUnitName) {
                toast("请输入总包单位名称查找")
            } else {
                toast("请输入要查询的${strZh}名称")
            }
            return
        }
        editSearch.clearFocus()
        fragmentContainer.visibility = View.VISIBLE
        saveInHistory(keyWord)
        layoutHistory.visibility = View.GONE
        // The fragment's fields are set before loadData so that the request uses the current
        // keyword and mode.
        mProjectListFragment?.mIsContractorUnitName = mIsContractorUnitName
        mProjectListFragment?.mProjectName = keyWord
        mProjectListFragment?.loadData()
    }

    private fun getHistory() {
        mSearchHistoryStr = SharedPreXML(this).getString(this.mHistoryKeyName, "")
    }

    /*
    * 保存历史记录
    * */
    private fun saveInHistory(keyWord: String) {
        if (StringUtil.isEmpty(mSearchHistoryStr)) {
            mSearchHistoryStr = keyWord
            SharedPreXML(this).setString(mHistoryKeyName, keyWord)
        } else {
            // The new keyword goes first and each old entry that differs from it is appended, so a
            // repeated search moves to the front. For example, "a^^b^^c" plus "b" becomes
            // "b^^a^^c" with count 3.
            var count = 1 //因为本来要加进去，所以默认需要1个
            var tempHistory = keyWord
            mSearchHistoryStr.split(mSplitStr).forEach {
                if (it != keyWord) {
                    tempHistory += "$mSplitStr$it"
                    count++
                }
            }
            // When over the limit, the text after the last separator, the oldest entry, is cut. If
            // the limit were 3, "d^^a^^b^^c" would become "d^^a^^b". Each save adds at most one
            // entry, so dropping one is enough.
            if (count > Constants.Cont.SEARCH_HISTORY_MAX_COUNT) {
                val position: Int = tempHistory.lastIndexOf(mSplitStr)
                tempHistory = tempHistory.substring(0, position)
            }
            mSearchHistoryStr = tempHistory
        }
        SharedPreXML(this).setString(mHistoryKeyName, mSearchHistoryStr)
        setHistoryView()
    }

    //设置历史模块
    private fun setHistoryView() {
        flexboxLayoutHistory.removeAllViews()
        val historyArr = mSearchHistoryStr.split(mSplitStr)
        // Splitting an empty string yields one empty element, so emptiness is checked on the whole
        // string rather than on the list.
        if (StringUtil.isEmpty(mSearchHistoryStr)) {
            layoutHistory.visibility = View.GONE
            return
        } else {
            layoutHistory.visibility = View.VISIBLE
        }
        historyArr.forEach {
            if (StringUtil.isEmpty(it)) {
                // This return leaves setHistoryView itself, not just the current element, so no
                // tags are added after an empty segment.
                return
            }
            val view = creatTextView(it)
            flexboxLayoutHistory.addView(view)
            // Tapping a tag fills the field and searches, which also moves that keyword to the
            // front of the history.
            view.setOnClickListener { view ->
                editSearch.setText((view as TextView).text)
                search()
            }
        }
    }

    //创建标签
    private fun creatTextView(text: String): TextView {
        // Builds a single-line, end-ellipsized tag with its text size in pixels taken from a
        // dimension resource, and top and right margins from another.
        val textView = TextView(this)
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextColor(resources.getColor(R.color.color_666666))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.x24))
        textView.text = text
        textView.setBackgroundResource(R.drawable.bg_flex_item)
        val flexParams = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        flexParams.setMargins(0, resources.getDimension(R.dimen.x20).toInt(), resources.getDimension(R.dimen.x20).toInt(), 0)
        textView.layoutParams = flexParams
        return textView
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_search_project
    }
}
