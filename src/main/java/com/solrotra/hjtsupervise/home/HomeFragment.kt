/*
 * Drives the supervision home screen: it loads dashboard statistics, a grid of function entries
 * and per-entry badge counts from the network, fills the statistic views, and turns taps into
 * web-page or activity launches. onInitView sets everything up in a fixed order, then loadData
 * starts the requests. Which requests run and which sections show depends on BuildConfig.FLAVOR:
 * "xj" gets its own data set and sections, and "gx" adds the AI security block. The menu reply
 * goes into mData and mAdapter, and only then does getPrompt ask for badge counts. Pull-to-refresh
 * and a login-change EventBus event both rerun loadData.
 */
package com.solrotra.hjtsupervise.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toActivity
import com.android.framework.extension.toFormat
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.Advert
import com.solrotra.hjtsupervise.domain.FuncType
import com.solrotra.hjtsupervise.domain.HomeData
import com.solrotra.hjtsupervise.domain.HomeModule
import com.solrotra.hjtsupervise.domain.HomeXjData
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.domain.TechData
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.approval.ApprovalListActivity
import com.solrotra.hjtsupervise.util.Checker
import com.solrotra.hjtsupervise.util.Constants.Cont
import com.solrotra.hjtsupervise.util.DateUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.GlideBannerImageLoader
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.ProjectTipsDialog
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.google.android.flexbox.FlexboxLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

import java.time.Instant
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Layout inflation comes through setLayoutId, and onInitView runs once the view exists, which is
 * why every lookup here can use requireView() and findViewById directly.
 */
class HomeFragment : MyBaseFragment() {
    /**
     * Menu modules from the last successful fetchHomeMenu reply. It is null until that reply
     * arrives and is replaced wholesale on each reload; a failed reload leaves the previous list
     * in place.
     */
    private var mData: MutableList<HomeModule>? = null
    /**
     * Created in initRecyclerView. Every other use goes through ?., so a call made while it is
     * still null is skipped instead of throwing.
     */
    private var mAdapter: HomeFuncListAdapter? = null
    /**
     * Help texts, one list per statistic section, filled once by initTipsData and handed to
     * ProjectTipsDialog by the help-icon listeners in initClick. Only the project-info list has
     * flavor-dependent wording.
     */
    private val mTipsPrjInfo = mutableListOf<CharSequence>()
    private val mTipsAtte = mutableListOf<CharSequence>()
    private val mTipsSalary = mutableListOf<CharSequence>()
    private val mTipsRN = mutableListOf<CharSequence>()
    private val mTipsAiSite = mutableListOf<CharSequence>()
    private val mTipsAiSecurity = mutableListOf<CharSequence>()
    private val mTipsIssueCorrective = mutableListOf<CharSequence>()
    private fun initTitle() {
        getImmersionBar()
                .barColor("#ffffff")
                .statusBarColor(R.color.TRANSPARENT)
                .flymeOSStatusBarFontColor(R.color.white)
                .statusBarDarkFont(false, 0.2f)
                .init()
        if (arrayOf("gx", "xj").contains(BuildConfig.FLAVOR)) {
            requireView().findViewById<LinearLayout>(R.id.layCopyright).visibility = View.VISIBLE
        }

    }

    /**
     * Every requireView().findViewById in this class expects its id in this layout, so removing a
     * view from the layout makes the matching lookup fail at runtime.
     */
    override fun setLayoutId(): Int {
        return R.layout.fragment_home
    }

    private fun initView() {}
    /**
     * The order matters. initRecyclerView must create mAdapter before loadData, because the menu
     * callback writes into it. The EventBus subscription is in place before the first load starts,
     * so a login change during that load still triggers a reload. initTipsData fills the lists the
     * help dialogs will show, and setBannerView(null) puts up the built-in banner before any data
     * arrives.
     */
    override fun onInitView(rootView: View) {
        initTitle()
        registerEventBus()
        initRefreshLayout(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
        initTipsData()
        initRecyclerView()
        initClick()
        setBannerView(null)
        loadData()
    }

    /**
     * Builds a 4-column grid. The span lookup asks the adapter for each position's view type:
     * group headers take all 4 spans and so sit on a row of their own, and every other entry takes
     * 1. For example, a header followed by 6 entries lays out as a full-width header row, a row of
     * 4 and a row of 2.
     */
    private fun initRecyclerView() {
        mAdapter = HomeFuncListAdapter()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val gridLayoutManager = GridLayoutManager(recyclerView.context, 4)
        //分组项占满整行
        gridLayoutManager.spanSizeLookup = object :
            GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // If mAdapter were null, the comparison is against null and fails, so the span
                // falls back to 1.
                return if (mAdapter?.getItemViewType(position) == HomeFuncListAdapter.cont.GROUP_ITEM_TYPE) {
                    4
                } else {
                    1
                }
            }
        }
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = mAdapter
        // Grid taps hand the tapped FuncType to onClickFuncItem, which decides the destination
        // from its resCode and link.
        mAdapter?.setMOnClickListener(object : HomeFuncListAdapter.OnClickListener {
            override fun onClickItem(bean: FuncType) {
                onClickFuncItem(bean)
            }
        })
    }

    /**
     * Routes a grid tap. An empty resCode does nothing. Each resCode listed in the when opens a
     * fixed page, or, for the three monitor codes, a page fetched through a token request, and
     * then returns. Any other code falls through to the generic path, which opens bean.link in
     * PublicWebviewActivity.
     */
    private fun onClickFuncItem(bean: FuncType) {
        if (StringUtil.isEmpty(bean.resCode)) {
            return
        }

        when (bean.resCode) {
            "SUPERV_APP_APPLICATION_WARNURGING" -> {
                // The warning-urging and project-audit lists open in ApprovalListActivity; most
                // other fixed pages open in PublicWebviewActivity. These URLs are Cont.webHost +
                // page name + Cont.BASE_WEB_HOST_SUFFIX, and every launch in this method sets
                // noTitle.
                val intent = Intent()
                intent.putExtra("url", Cont.webHost + "warnUrgingList" + Cont.BASE_WEB_HOST_SUFFIX)
                intent.putExtra("noTitle", true)
                this.toActivity(ApprovalListActivity::class.java, intent)
                return
            }
            "SUPERV_APP_APPLICATION_ACCOUNT_OPEN_APPROVAL" -> {
                // The two account-approval pages are the only fixed pages whose URL goes through
                // Cont.fixWebLink instead of a Cont.webHost prefix. They also pass
                // innerOpenWebView=false explicitly.
                val intent = Intent()
                intent.putExtra(
                    "url",
                    Cont.fixWebLink("accountOpenApproval" + Cont.BASE_WEB_HOST_SUFFIX)
                )
                intent.putExtra("noTitle", true)
                intent.putExtra("innerOpenWebView", false)
                this.toActivity(PublicWebviewActivity::class.java, intent)
                return
            }
            "SUPERV_APP_APPLICATION_ACCOUNT_CANCELLATION_APPROVAL" -> {
                val intent = Intent()
                intent.putExtra(
                    "url",
                    Cont.fixWebLink("accountCancellationApproval" + Cont.BASE_WEB_HOST_SUFFIX)
                )
                intent.putExtra("noTitle", true)
                intent.putExtra("innerOpenWebView", false)
                this.toActivity(PublicWebviewActivity::class.java, intent)
                return
            }
            "SUPERV_APP_APPLICATION_PROMISE" -> {
                val intent = Intent()
                intent.putExtra("url", Cont.webHost + "mainGoldMakeView" + Cont.BASE_WEB_HOST_SUFFIX)
                intent.putExtra("noTitle", true)
                this.toActivity(PublicWebviewActivity::class.java, intent)
                return
            }
            "SUPERV_APP_APPLICATION_PROJECTAUDIT" -> {
                val intent = Intent()
                intent.putExtra(
                    "url",
                    Cont.webHost + "projectApprovalList" + Cont.BASE_WEB_HOST_SUFFIX
                )
                intent.putExtra("noTitle", true)
                this.toActivity(ApprovalListActivity::class.java, intent)
                return
            }
            "SUPERV_APP_APPLICATION_PROJECTCHECK" -> {
                val intent = Intent()
                intent.putExtra("url", Cont.webHost + "randomSampling" + Cont.BASE_WEB_HOST_SUFFIX)
                intent.putExtra("noTitle", true)
                this.toActivity(PublicWebviewActivity::class.java, intent)
                return
            }
            "SUPERV_APP_APPLICATION_POLLING" -> {
                val intent = Intent()
                intent.putExtra("url", Cont.webHost + "pollingList" + Cont.BASE_WEB_HOST_SUFFIX)
                intent.putExtra("noTitle", true)
                this.toActivity(PublicWebviewActivity::class.java, intent)
                return
            }
            "SUPERV_APP_APPLICATION_WARN" -> {
                val intent = Intent()
                intent.putExtra("url", Cont.webHost + "warn" + Cont.BASE_WEB_HOST_SUFFIX)
                intent.putExtra("noTitle", true)
                // This fixed page is hosted by KPIActivity, the same activity that toKPIActivity
                // opens for the indicator tiles.
                this.toActivity(KPIActivity::class.java, intent)
                return
            }

            "SUPERV_APP_SAFE_MONITOR",
            "SUPERV_APP_DANGER_MONITOR",
            "SUPERV_APP_INSPECTION_SAFECHECK_MENU" -> {
                // These three codes need a token-bearing address. bean.link is appended to
                // Cont.baseHost and requested through getThirdPartyToken, and the reply's data is
                // the URL to open. With an empty link nothing happens at all, not even the
                // placeholder toast of the generic path, because the branch returns either way.
                if (Checker.isNotEmpty(bean.link)) {
                    showLoadingDialog()
                    call(
                        NetWorkUtil.create().getThirdPartyToken(Cont.baseHost + bean.link),
                        {
                            // The dialog closes on both outcomes. A reply with empty data opens
                            // nothing. Otherwise supervId is appended to the returned URL; without
                            // login data it is appended with an empty value, giving a URL ending
                            // in "&supervId=".
                            dismissLoadingDialog()
                            if (Checker.isNotEmpty(it.data)) {
                                val intent = Intent()
                                intent.putExtra(
                                    "url",
                                    it.data!! + "&supervId=" + (LoginUtil.getLoginData()?.supervId
                                        ?: "")
                                )
                                intent.putExtra("noTitle", true)
                                this.toActivity(PublicWebviewActivity::class.java, intent)
                            }
                        },
                        {
                            // On failure only the loading dialog is closed; no message is shown
                            // for this request.
                            dismissLoadingDialog()
                        })
                }
                return
            }
            else -> {}
        }

        // Generic path: an entry without a link only shows a placeholder toast.
        if (StringUtil.isEmpty(bean.link)) {
            toast("敬请期待~")
            return
        }
        // The !! is covered by the emptiness check just above; the link passes through
        // Cont.fixWebLink before any tagging.
        var url = Cont.fixWebLink(bean.link!!)
        if (!url.contains("from=app")) {
            val uri: Uri = Uri.parse(url)
            val builder = uri.buildUpon()
            builder.appendQueryParameter("from", "app")
            url = builder.build().toString()
        }
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("noTitle", true)
        // innerOpenWebView is judged on the original bean.link, not on the rewritten url. It is
        // true only for links that already carried from=app; a link tagged just above gets false.
        intent.putExtra(
            "innerOpenWebView",
            bean.link!!.contains("from=app")
        )
        this.toActivity(PublicWebviewActivity::class.java, intent)
    }

    /**
     * Fills each tip list in display order, and the item numbers are part of the text itself.
     * projectText comes from a string resource and is spliced into many items, so the wording
     * follows that resource. "yn" and "yxb" get a shorter first project-info definition, and all
     * other flavors get the one with the registration and supervising-unit conditions. The lists
     * are only ever appended to, and this runs once from onInitView.
     */
    private fun initTipsData() {
        val projectText = getString(R.string.project_text)
        if (BuildConfig.FLAVOR == "yn" || BuildConfig.FLAVOR == "yxb") {
            mTipsPrjInfo.add(
                "1．在建" + projectText + "数: " + projectText + "状态为在建的" + projectText + "总数。"
            )
        } else {
            mTipsPrjInfo.add(
                "1．在建" + projectText + "总数:注册进平台超过15天、主管单位不为空且状态为在建的" + projectText + "总数。"
            )
        }

        mTipsPrjInfo.add(
            "2．在职总人数:当前在职的建筑工人总数。"
        )

        mTipsRN.add(
            "1．人员采集完成率:采集" + projectText + "数/在建" + projectText + "总数。"
        )
        mTipsRN.add(
            "2．工资卡绑定率:工资卡绑卡数/在职工人总数。"
        )
        mTipsRN.add(
            "3．发薪专户绑定率:专户绑定" + projectText + "数/在建" + projectText + "总数。"
        )

        mTipsSalary.add(
            "1．x月工资发放人数:当月平添工资发放总人数。"
        )
        mTipsSalary.add(
            "2．x月工资发放" + projectText + "数:X月前注册的" + projectText + "中，有发薪月份为X月（发薪当月）的工资发放成功记录的" + projectText + "数。"
        )
        mTipsSalary.add(
            "3．x月工资发放率:X月工资平台发放数/X月前注册" + projectText + "数。"
        )

        mTipsAtte.add(
            "1．当日考勤人数:在职建筑工人中，有考勤的人数，只要有考勤记录即算(统计前一天考勤数据)。"
        )
        mTipsAtte.add(
            "2．月考勤合格" + projectText + "数:符合人脸考勤标准的" + projectText + "中月考勤合格的" + projectText + "数。"
        )
        mTipsAtte.add(
            "3．月考勤合格率:月考勤合格" + projectText + "数/符合考核" + projectText + "数。"
        )

        // The last three lists use a different numbering style. They feed the imgTipAiSite,
        // imgTipAiSecurity and imgTipIssueCorrective dialogs.
        mTipsAiSite.add(
            "1、" + projectText + "接入总数：开通了“智慧工地”业务的" + projectText + "总数，在正常的情况下，这些" + projectText + "至少会接入1个设备。"
        )
        mTipsAiSite.add(
            "2、设备接入总数：接入了“智慧工地”业务的设备总数。"
        )
        mTipsAiSite.add(
            "3、" + projectText + "接入率：“" + projectText + "接入总数”占“在建" + projectText + "数”的比例，"
                    + "体现实际接入数占应该接入数的比例。"
        )
        mTipsAiSite.add(
            "4、设备在线率：数据统计截止当时，在线设备占接入设备的比例。"
        )

        mTipsAiSecurity.add(
            "1、月累计巡检计划：计划截止时间在本自然月内的巡检计划总数。"
        )
        mTipsAiSecurity.add(
            "2、月累计完成巡检：巡检完成时间在本自然月内的巡检总数。"
        )
        // These texts state that rates above 100% are normal; updateTech prints the server's rates
        // as received, with no clamping.
        mTipsAiSecurity.add(
            "3、月计划执行率：“月累计完成巡检”占“月累计巡检计划”的比例，" +
                    "由于巡检可以多于计划，故此数值超过100%属于正常现象。"
        )

        mTipsIssueCorrective.add(
            "1、月累计提交隐患：生成时间在本自然月内的隐患记录总数。"
        )
        mTipsIssueCorrective.add(
            "2、月累计完成整改：隐患整改完成或隐患闭合时间在本自然月内的记录总数。"
        )
        mTipsIssueCorrective.add(
            "3、月隐患整改率：“月累计完成整改”占“月累计提交隐患”的比例，" +
                    "由于提交和完成不一定在同一月内，故此数值超过100%属于正常现象。"
        )
    }

    /**
     * Reruns the whole load, including menu and badge counts. It then posts RECEIVE_PUSH_MSG at
     * once, without waiting for the data requests to return.
     */
    override fun onRefresh() {
        super.onRefresh()
        loadData()
        //通知主界面更新消息数量
        EventBus.getDefault().post(MessageEvent(EventCode.RECEIVE_PUSH_MSG, "重新刷新未读消息数量"))
    }

    /**
     * Starts up to four requests chosen by flavor: getHomeData for every flavor except "xj",
     * getTechIndex only for "gx", getHomeXjData only for "xj", and fetchHomeMenu always. For
     * example, "gx" issues getHomeData, getTechIndex and fetchHomeMenu, while "xj" issues
     * getHomeXjData and fetchHomeMenu. Nothing here orders their replies. Each callback, on
     * success and on failure, dismisses the loading dialog and finishes the refresh, so neither is
     * left running when one request fails, and each failure toasts its message.
     */
    private fun loadData() {
        showLoadingDialog()
        if (BuildConfig.FLAVOR != "xj") {
            call(NetWorkUtil.create().getHomeData(), {
                dismissLoadingDialog()
                finishRefresh()
                setView(it.data)
            }, {
                dismissLoadingDialog()
                finishRefresh()
                toast(it.message)
            })
        }

        // The AI security block is set on every load: visible for "gx" and hidden for every other
        // flavor, "xj" included.
        if (BuildConfig.FLAVOR == "gx") {
            requireView().findViewById<LinearLayout>(R.id.layoutAiSecurity).visibility = View.VISIBLE
            call(NetWorkUtil.create().getTechIndex(), {
                dismissLoadingDialog()
                finishRefresh()
                updateTech(it.data)
            }, {
                dismissLoadingDialog()
                finishRefresh()
                toast(it.message)
            })
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutAiSecurity).visibility = View.GONE
        }

        if (BuildConfig.FLAVOR == "xj") {
            //先把不展示的控件隐藏起来
            requireView().findViewById<LinearLayout>(R.id.layoutPrjInfoBox).visibility =
                View.GONE //在建项目信息
            requireView().findViewById<LinearLayout>(R.id.layoutAtteReportTimeBox).visibility =
                View.GONE
            requireView().findViewById<FlexboxLayout>(R.id.flayoutAtteReportTimeBox).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clayoutSalary).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clayoutAtte).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.layoutAiSecurity).visibility =
                View.GONE
            //展示对应模块
            requireView().findViewById<ConstraintLayout>(R.id.clayoutCompRanking).visibility =
                View.VISIBLE //综合排名
            requireView().findViewById<ConstraintLayout>(R.id.clayoutSpecialAntSign).visibility =
                View.VISIBLE //专用账户签约
            requireView().findViewById<ConstraintLayout>(R.id.clayoutRealNameMgt).visibility =
                View.VISIBLE //实名制管理
            requireView().findViewById<ConstraintLayout>(R.id.clayoutPaySalary).visibility =
                View.VISIBLE //工资发放
            requireView().findViewById<ConstraintLayout>(R.id.clayoutDepositMgt).visibility =
                View.VISIBLE //保证金管理
            requireView().findViewById<ConstraintLayout>(R.id.clayoutRightsProtectionInfo).visibility =
                View.VISIBLE //权益保障信息


            //单独的主页数据
            call(NetWorkUtil.create().getHomeXjData(), {
                dismissLoadingDialog()
                finishRefresh()
                setViewXj(it.data)
            }, {
                dismissLoadingDialog()
                finishRefresh()
                toast(it.message)
            })
        }


        // The menu is stored and handed to the adapter before getPrompt runs, so the badge
        // requests that getPrompt gates on checkNeedPrompts are decided against the new menu. A
        // failed menu load skips getPrompt entirely.
        call(NetWorkUtil.create().fetchHomeMenu(), {
            mData = it.data
            mAdapter?.setData(mData)
            mAdapter?.notifyDataSetChanged()
            dismissLoadingDialog()
            finishRefresh()
            getPrompt()
        }, {
            finishRefresh()
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    /**
     * Requests badge counts for grid entries. "yn" and "yxb" always send three requests. The other
     * three run for any flavor, but only when mAdapter.checkNeedPrompts returns true for their
     * code; a null adapter counts as false. Every reply passes its count to the adapter, then
     * calls updatePrompts and notifyDataSetChanged to redraw. Failures only close the dialog and
     * finish the refresh, with no toast.
     */
    private fun getPrompt() {
        LogUtils.e("BuildConfig.FLAVOR = ${BuildConfig.FLAVOR} ")
        if (BuildConfig.FLAVOR == "yn" || BuildConfig.FLAVOR == "yxb") {
            showLoadingDialog()
            call(
                NetWorkUtil.create().getProjectPrompt(
                    HashMap<String, Any>().apply {
                        put("supervId", LoginUtil.getLoginData()?.supervId ?: "")
                        put("applyStatus", 2)
                        put("applyTime", "")
                        put("beginTime", "")
                        put("endTime", "")
                        put("projectName", "")
                        put("projectAreaId", "")
                        put("supervId", "")
                        put("orgType", "")
                        // All prompt queries ask for page 1 with size 100. The reply's data is
                        // used directly as the count.
                        put("current", 1)
                        put("size", 100)
                    }
                ), {
                    LogUtils.e("getProjectPrompt = $it ")
                    // it.data ?: 0 turns a missing count into 0, so the setter is still called,
                    // with 0, instead of being skipped.
                    mAdapter?.setProjectPrompts(it.data ?: 0)
                    mAdapter?.updatePrompts()
                    mAdapter?.notifyDataSetChanged()
                    dismissLoadingDialog()
                    finishRefresh()
                }, {
                    finishRefresh()
                    dismissLoadingDialog()
                }
            )

            // The same endpoint is called twice with identical filters except applyType. applyType
            // 1 feeds setPrjbankPromptsOfOpen, and applyType 2 feeds setPrjbankPromptsOfCancel.
            call(
                NetWorkUtil.create().getPrjbankPrompt(
                    HashMap<String, Any>().apply {
                        put("supervId", LoginUtil.getLoginData()?.supervId ?: "")
                        put("status", 2)
                        put("projectName", "")
                        put("current", 1)
                        put("size", 100)
                        put("applyType", 1)
                    }
                ), {
                    LogUtils.e("getPrjbankPrompt = $it ")
                    mAdapter?.setPrjbankPromptsOfOpen(it.data ?: 0)
                    mAdapter?.updatePrompts()
                    mAdapter?.notifyDataSetChanged()
                    dismissLoadingDialog()
                    finishRefresh()
                }, {
                    finishRefresh()
                    dismissLoadingDialog()
                }
            )

            call(
                NetWorkUtil.create().getPrjbankPrompt(
                    HashMap<String, Any>().apply {
                        put("supervId", LoginUtil.getLoginData()?.supervId ?: "")
                        put("status", 2)
                        put("projectName", "")
                        put("current", 1)
                        put("size", 100)
                        put("applyType", 2)
                    }
                ), {
                    LogUtils.e("getPrjbankPrompt = $it ")
                    mAdapter?.setPrjbankPromptsOfCancel(it.data ?: 0)
                    mAdapter?.updatePrompts()
                    mAdapter?.notifyDataSetChanged()
                    dismissLoadingDialog()
                    finishRefresh()
                }, {
                    finishRefresh()
                    dismissLoadingDialog()
                }
            )
        }
        // Runs only if checkNeedPrompts returns true for this code; the == true comparison also
        // covers a null adapter.
        if (mAdapter?.checkNeedPrompts("SUPERV_APP_APPLICATION_WARNURGING") == true) {
            showLoadingDialog()
            call(
                NetWorkUtil.create().getWarnUrgingPrompt(
                    HashMap<String, Any>().apply {
                        put("supervId", LoginUtil.getLoginData()?.supervId ?: "")
                        put("parentType", 0)
                        put("type", "")
                        put("projectName", "")
                        put("dealStatus", 0)
                        put("current", 1)
                        put("size", 100)
                    }
                ), {
                    mAdapter?.setWarningUrging(it.data ?: 0)
                    mAdapter?.updatePrompts()
                    mAdapter?.notifyDataSetChanged()
                    dismissLoadingDialog()
                    finishRefresh()
                }, {
                    finishRefresh()
                    dismissLoadingDialog()
                }
            )
        }


        if (mAdapter?.checkNeedPrompts("SUPERV_APP_PAYMENT_RATIO_LIST") == true) {
            showLoadingDialog()
            call(
                NetWorkUtil.create().getPaymentRatioPrompt(
                    HashMap<String, Any>().apply {
                        put("supervId", LoginUtil.getLoginData()?.supervId ?: "")
                        put("auditStatus", 1)
                        put("type", "")
                        put("projectName", "")
                        put("current", 1)
                        put("size", 100)
                    }
                ), {
                    // Unlike the earlier setters, this count goes through setPromptCount keyed by
                    // the same resCode checked above. Any new gated badge should use one code
                    // string in both places.
                    mAdapter?.setPromptCount("SUPERV_APP_PAYMENT_RATIO_LIST", it.data ?: 0)
                    mAdapter?.updatePrompts()
                    mAdapter?.notifyDataSetChanged()
                    dismissLoadingDialog()
                    finishRefresh()
                }, {
                    finishRefresh()
                    dismissLoadingDialog()
                }
            )
        }


        if (mAdapter?.checkNeedPrompts("SUPERV_APP_SPECIA_ACCOUNT_APPROVAL_LIST") == true) {
            showLoadingDialog()
            call(
                NetWorkUtil.create().getUnapprovedAccountsPrompt(
                    HashMap<String, Any>().apply {
                        put("supervId", LoginUtil.getLoginData()?.supervId ?: "")
                        put("type", "")
                        put("projectName", "")
                        put("current", 1)
                        put("size", 100)
                    }
                ), {
                    // Same pattern as the payment-ratio badge: the code passed to setPromptCount
                    // matches the one in the checkNeedPrompts guard.
                    mAdapter?.setPromptCount("SUPERV_APP_SPECIA_ACCOUNT_APPROVAL_LIST", it.data ?: 0)
                    mAdapter?.updatePrompts()
                    mAdapter?.notifyDataSetChanged()
                    dismissLoadingDialog()
                    finishRefresh()
                }, {
                    finishRefresh()
                    dismissLoadingDialog()
                }
            )
        }
    }

    /**
     * Fills the standard dashboard from HomeData. A null reply or an empty limitDate returns
     * before anything is written, so the previous figures stay on screen. limitDate is a string of
     * epoch milliseconds read with toLong, which throws NumberFormatException on non-numeric text.
     * Counts use the ",###" grouping pattern, so 1234567 shows as 1,234,567. Rates are shown as
     * the server's strings, and the rank badges are set last.
     */
    private fun setView(data: HomeData?) {
        initView()
        if (data == null || StringUtil.isEmpty(data.limitDate)) {
            return
        }
        if (StringUtil.isNotEmpty(data.limitDate)) {
            // The cutoff date is rendered with the pattern "yyyy.MM.dd" (calendar year, so the last
            // days of December keep their own year).
            val dateStr = DateUtil.parseDateToStr(Date(data.limitDate!!.toLong()), "yyyy.MM.dd")
            requireView().findViewById<TextView>(R.id.testBaseReportTime).text =
                "数据统计截止至：" + dateStr
        }
        //汇总数据
        requireView().findViewById<TextView>(R.id.textTotalProjectCount).text =
            data.buildingProjectNum?.toFormat(",###")    //在建项目总数

        // A null count from a ?. chain reaches TextView as null, which TextView displays as empty
        // text.
        requireView().findViewById<TextView>(R.id.textTotalUserZC).text =
            data.workingUserNum.toFormat(",###")          //在职人数

        requireView().findViewById<TextView>(R.id.textRYCJL).text =
            data.collectUserCompRate

        requireView().findViewById<TextView>(R.id.textBKGCS).text =
            data.bindCardRate
        requireView().findViewById<TextView>(R.id.textGZZHBDL).text =
            data.bindAcctRate
        //超过1W的，分位单位 万
        if (data.monthSalaryIssueUserNum >= 10000) {
            // Values of 10000 or more are shown in units of ten thousand with one decimal. 23456
            // becomes 2.3456, formatted "0.0" as 2.3, with the 万人 unit; 9999 stays 9999 with 人.
            // The test is inclusive, so exactly 10000 shows 1.0.
            requireView().findViewById<TextView>(R.id.textTotalFHTJProjec).text =
                (data.monthSalaryIssueUserNum / 10000.0).toFormat("0.0")
            requireView().findViewById<TextView>(R.id.textTotalFHTJProjecUnit).text = "万人"
        } else {
            requireView().findViewById<TextView>(R.id.textTotalFHTJProjec).text =
                data.monthSalaryIssueUserNum.toString()
            requireView().findViewById<TextView>(R.id.textTotalFHTJProjecUnit).text = "人"
        }
        requireView().findViewById<TextView>(R.id.textTotalKQHGProject).text =
            data.monthSalaryIssueProjectNum.toFormat(",###")
        requireView().findViewById<TextView>(R.id.textTotalDRHGAtte).text =
            data.monthSalaryIssueRate

        //本月工资代发排名 数 文言
        if (StringUtil.isNotEmpty(data.payMonth)) {
            val projectText = getString(R.string.project_text)
            // The month labels come from payMonth; a trimmed value starting with 0 loses its zero,
            // so "05" reads 5, while "11" is used as received. When payMonth is empty, both labels
            // keep their previous text.
            var payMonthJX = data.payMonth
            if (data.payMonth!!.trim().startsWith("0")) {
                payMonthJX = data.payMonth!!.trim().replace("0", "")
            }
            requireView().findViewById<TextView>(R.id.textCurrSalaryRankStr).text =
                payMonthJX + "月工资代发率"
            requireView().findViewById<TextView>(R.id.textCurrSalaryPrjCountStr).text =
                payMonthJX + "月工资代发" + projectText + "数"
        }
        //超过1W的，分位单位 万
        if (data.dayAttendUserNum >= 10000) {
            // Same ten-thousand scaling as the salary head-count: 15000 attendees show as 1.5 万人,
            // and 800 as 800 人.
            requireView().findViewById<TextView>(R.id.textTodayAtteUserNum).text =
                (data.dayAttendUserNum / 10000.0).toFormat("0.0")
            requireView().findViewById<TextView>(R.id.textTodayAtteUserNumUnit).text = "万人"
        } else {
            requireView().findViewById<TextView>(R.id.textTodayAtteUserNum).text =
                data.dayAttendUserNum.toString()
            requireView().findViewById<TextView>(R.id.textTodayAtteUserNumUnit).text = "人"
        }

        requireView().findViewById<TextView>(R.id.textMonthAttePrjNum).text =
            data.monthAttendPassProjectNum.toFormat(",###")
        requireView().findViewById<TextView>(R.id.textMonthAttePassRate).text =
            data.monthAttendPassRate
        // Rank badges are applied after the figures; setBgRateView decides whether each one shows.
        setRateView(data)
    }

    private fun setViewXj(data: HomeXjData?) {
        if (data == null || StringUtil.isEmpty(data.limitDate)) {
            return
        }
        if (StringUtil.isNotEmpty(data.limitDate)) {
            val dateStr = DateUtil.parseDateToStr(Date(data.limitDate!!.toLong()), "yyyy.MM.dd")
            requireView().findViewById<TextView>(R.id.testBaseReportTime).text =
                "数据统计截止至：" + dateStr
        }

        //一。综合排名
        requireView().findViewById<TextView>(R.id.textConstrBuildProjCount).text =
            data.projectNum?.toFormat(",###")    //建设在建项目数

        // The comprehensive rank is shown as plain text here; it is not one of the colored badges
        // set by setRateViewXj.
        requireView().findViewById<TextView>(R.id.textCompRanking).text =
            data.totalRank.toString()          //综合评价排名


        //二。专用账户签约
        requireView().findViewById<TextView>(R.id.textTotalSignProjCount).text =
            data.specialProject?.toFormat(",###")    //签约建设在建项目数
        requireView().findViewById<TextView>(R.id.textTotalSignCompRate).text =
            data.specialCompleteRate?.toDouble()?.toFormat("0.0") + '%'    //签约完成率

        //三。实名制管理
        requireView().findViewById<TextView>(R.id.textInTheWorker).text =
            data.onJobWorker?.toFormat(",###")    //在岗工人数

        requireView().findViewById<TextView>(R.id.textEnterLaborContractWorker).text =
            data.contractWorker?.toFormat(",###")    //已签劳动合同工人数

        requireView().findViewById<TextView>(R.id.textHadAttendWorker).text =
            data.attendanceWorker?.toFormat(",###")    //已出勤工人数

        requireView().findViewById<TextView>(R.id.textRealNameMgtRate).text =
            data.realNameCompleteRate?.toDouble()?.toFormat("0.0") + '%'     //工人实名制管理完成率

        //四。工资发放
        if (data.totalSalaryAmount >= 10000) {
            // Same threshold logic as the head-counts, but with 万元/元 units, because these fields
            // are money amounts.
            requireView().findViewById<TextView>(R.id.textTotalPayedSalary).text =
                (data.totalSalaryAmount / 10000.0).toFormat("0.0")
            requireView().findViewById<TextView>(R.id.textTotalPayedSalaryUnit).text = "万元"
        } else {
            requireView().findViewById<TextView>(R.id.textTotalPayedSalary).text =
                data.totalSalaryAmount.toString()
            requireView().findViewById<TextView>(R.id.textTotalPayedSalaryUnit).text = "元"
        }

        //超过1W的，分位单位 万
        if (data.monthSalaryAmount >= 10000) {
            requireView().findViewById<TextView>(R.id.textCurrMonthPayedSalary).text =
                (data.monthSalaryAmount / 10000.0).toFormat("0.0")
            requireView().findViewById<TextView>(R.id.textCurrMonthPayedSalaryUnit).text = "万元"
        } else {
            requireView().findViewById<TextView>(R.id.textCurrMonthPayedSalary).text =
                data.monthSalaryAmount.toString()
            requireView().findViewById<TextView>(R.id.textCurrMonthPayedSalaryUnit).text = "元"
        }

        //本月已支付工资
        if (StringUtil.isNotEmpty(data.salaryMonth)) {
            // Two forms of salaryMonth are handled. A trimmed value starting with 0 loses its
            // zero, as in setView. Otherwise a 13-character value is read as epoch milliseconds
            // and reduced to its month number with pattern "M", which has no leading zero, so a
            // March timestamp gives 3.
            var payMonthJX = data.salaryMonth
            if (data.salaryMonth!!.trim().startsWith("0")) {
                payMonthJX = data.salaryMonth!!.trim().replace("0", "")
            } else {
                //13位时间戳转为月份
                if (payMonthJX !=null && payMonthJX.length==13) {
                    // If the conversion throws, the exception is swallowed and the raw salaryMonth
                    // text is shown instead.
                    try {
                        payMonthJX = DateUtil.parseDateToStr(Date.from(Instant.ofEpochMilli(data.salaryMonth!!.toLong())), "M")
                    } catch (e: Exception) {
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.textCurrMonthPayedSalaryStr).text =
                payMonthJX + "月已发薪金额"
        }

        //超过1W的，分位单位 万
        if (data.targetSalaryAmount >= 10000) {
            requireView().findViewById<TextView>(R.id.textTargetPayrollAmount).text =
                (data.targetSalaryAmount / 10000.0).toFormat("0.0")
            requireView().findViewById<TextView>(R.id.textTargetPayrollAmountUnit).text = "万元"
        } else {
            requireView().findViewById<TextView>(R.id.textTargetPayrollAmount).text =
                data.targetSalaryAmount.toString()
            requireView().findViewById<TextView>(R.id.textTargetPayrollAmountUnit).text = "元"
        }

        requireView().findViewById<TextView>(R.id.textPaySalaryRate).text =
            data.salaryCompleteRate?.toDouble()?.toFormat("0.0") + '%'    //工资发放完成率

        //五。保证金管理
        requireView().findViewById<TextView>(R.id.textDepositReg).text =
            data.bondCount?.toFormat(",###")    //保证金

        requireView().findViewById<TextView>(R.id.textGuaranteeCount).text =
            data.guaranteeCount?.toFormat(",###")      //保函

        // Bond and guarantee counts use the same grouping as the other counts; the combined
        // completion rate follows the one-decimal percent rule.
        requireView().findViewById<TextView>(R.id.textBondCompleteRate).text =
            data.bondCompleteRate?.toDouble()?.toFormat("0.0") + '%' //保证金保函完成率

        //六、权益信息公示
        requireView().findViewById<TextView>(R.id.textToatlPublicizedProjCount).text =
            data.publicityProjectCount?.toFormat(",###")    //公示在建项目数

        requireView().findViewById<TextView>(R.id.textToatlPublicizedCompRate).text =
            data.legalRightsCompleteRate?.toDouble()?.toFormat("0.0") + '%'    //权益公示完成率

        // Badges for the five xj sections are set after all figures are written.
        setRateViewXj(data)
    }

    /**
     * Fills the AI security block from getTechIndex, which is requested only in the "gx" flavor.
     * dataDate is passed to Date as milliseconds and shown as yyyy.MM.dd. Counts print through
     * toString with no grouping. Rates get % appended to their toString form, so 85.5 shows as
     * 85.5% and 120.0 as 120.0%, which the tip texts describe as normal.
     */
    private fun updateTech(data: TechData?) {
        if (data == null) {
            return
        }
        val dateStr = DateUtil.parseDateToStr(Date(data.dataDate), "yyyy.MM.dd")
        requireView().findViewById<TextView>(R.id.tvAiSecurityDate).text =
            "数据统计截止至：" + dateStr
        requireView().findViewById<TextView>(R.id.tvProjectNum).text =
            data.projectNum.toString()
        requireView().findViewById<TextView>(R.id.tvEquNum).text =
            data.equNum.toString()
        requireView().findViewById<TextView>(R.id.tvProjectRate).text =
            data.projectRate.toString() + "%"

        requireView().findViewById<TextView>(R.id.tvMonthPlanNum).text =
            data.monthPlanNum.toString()
        requireView().findViewById<TextView>(R.id.tvMonthComplateNum).text =
            data.monthCompleteNum.toString()
        requireView().findViewById<TextView>(R.id.tvMonthPlanDoRate).text =
            data.monthPlanDoRate.toString() + "%"

        requireView().findViewById<TextView>(R.id.tvMonthHideDangerNum).text =
            data.monthHideDangerNum.toString()
        requireView().findViewById<TextView>(R.id.tvMonthCompleteRectNum).text =
            data.monthCompleteRectNum.toString()
        requireView().findViewById<TextView>(R.id.tvMonthHideDangerRectRate).text =
            data.monthHideDangerRectRate.toString() + "%"
    }

    /**
     * Pairs each rank/rankType field with its badge view for the five standard sections. The view
     * id is the only link between a metric and its badge, so a swapped id shows another metric's
     * rank.
     */
    private fun setRateView(data: HomeData) {
        //采集完成率和全区排名排名， rank 0的不显示
        setBgRateView(
            requireView().findViewById(R.id.textCollectUserCompRateRank),
            data.collectUserCompRateRank,
            data.collectUserCompRateRankType
        )
        //实名绑卡进度率和排名
        setBgRateView(
            requireView().findViewById(R.id.textGjtBindCardRateRank),
            data.bindCardRateRank,
            data.bindCardRateRankType
        )
        //专户绑定率和全区排名
        setBgRateView(
            requireView().findViewById(R.id.textSalaryAccountBindRateRank),
            data.bindAcctRateRank,
            data.bindAcctRateRankType
        )
        //本月代发完成率和全区排名
        setBgRateView(
            requireView().findViewById(R.id.textMonthSalarySubRateRank),
            data.monthSalaryIssueRateRank,
            data.monthSalaryIssueRateRankType
        )
        //出勤达标率和全区排名。
        setBgRateView(
            requireView().findViewById(R.id.textMonthAttePassRateRank),
            data.monthAttendPassRateRank,
            data.monthAttendPassRateRankType
        )
    }

    /**
     * xj counterpart covering five sections. The comprehensive rank is not among them, because
     * setViewXj writes totalRank as plain text.
     */
    private fun setRateViewXj(data: HomeXjData) {
        setBgRateView(requireView().findViewById(R.id.textSpecialAntSignSubRateRank),
            data.specialRank, data.specialRankType
        )

        setBgRateView(requireView().findViewById(R.id.textRealNameMgtSubRateRank),
            data.realNameRank, data.realNameRankType
        )

        setBgRateView(
            requireView().findViewById(R.id.textPaySalarySubRateRank),
            data.salaryRank, data.salaryRankType
        )

        setBgRateView(
            requireView().findViewById(R.id.textBondCompleteRateRank),
            data.bondRank, data.bondRankType
        )

        setBgRateView(requireView().findViewById(R.id.textRightsProtectionInfoSubRateRank),
            data.legalRightsRank, data.legalRightsRankType
        )
    }

    /**
     * 设置显示内容可见性
     */
    private fun setBgRateView(textView: TextView, rank: Int = 1, rankType: Int = 1) {

        // Badges are hidden when rank is 0 or negative, and always in the "gx" and "gxb" flavors
        // regardless of rank. Otherwise the rank number is shown with a background picked by
        // rankType, and any value other than 1, 2 or 3 falls back to blue: rank 4 with rankType 5
        // shows 4 on blue, and rank 0 with rankType 1 is hidden. Visibility is set in both
        // branches, so a badge hidden on one load reappears when a later load brings a positive
        // rank.
        if (rank <= 0 || arrayOf("gx", "gxb").contains(BuildConfig.FLAVOR)) {
            textView.visibility = View.GONE
        } else {
            textView.text = rank.toString()
            textView.visibility = View.VISIBLE
            when (rankType) {
                1 -> {
                    //黄色背景，rankType=1
                    textView.setBackgroundResource(R.mipmap.jgd_block_color_number_yellow)
                }
                2 -> {
                    //蓝色背景，rankType=2
                    textView.setBackgroundResource(R.mipmap.jgd_block_color_number_blue)
                }
                3 -> {
                    //深蓝色背景，rankType=3
                    textView.setBackgroundResource(R.mipmap.jgd_block_color_number_deep)
                }
                else -> {
                    //其他类型，蓝色背景
                    textView.setBackgroundResource(R.mipmap.jgd_block_color_number_blue)
                }
            }
        }

    }

    /**
     * With a null or empty list, shows one built-in image through GlideBannerImageLoader with a
     * 5000 ms delay; "gxb" gets its own image, and every other flavor shares one. onInitView is
     * the only caller and passes null.
     */
    private fun setBannerView(bannerList: MutableList<Advert>?) {
        if (bannerList == null || bannerList.isEmpty()) {
            val listImages = mutableListOf<Any>()
            if (BuildConfig.FLAVOR == "gxb") {
                listImages.add(R.mipmap.gxb_banner_jgdsx)
            } else {
                listImages.add(R.mipmap.gjt_banner_jgdsx)
            }
            requireView().findViewById<Banner>(R.id.banner)
                .setImages(listImages)
                .setImageLoader(GlideBannerImageLoader())
                .setDelayTime(5000)
                .start()
        } else {
            val listImages = mutableListOf<Any>()
            for (i in bannerList) {
            }

            requireView().findViewById<Banner>(R.id.banner).setOnBannerListener(
                OnBannerListener { }
            )
            requireView().findViewById<Banner>(R.id.banner)
                .setImages(listImages)
                .setImageLoader(GlideBannerImageLoader())
                .setDelayTime(5000)
                .start()
        }

    }

    /**
     * Wires every static tap target once, whether or not the current flavor shows that view.
     * Indicator tiles open KPIActivity with a pageType naming the indicator. The winsdom_* tiles
     * and the notification pages open PublicWebviewActivity under Cont.webHost. The paired views
     * layoutRealNameMgt1/2 and layoutPaySalary1/2 lead to the same page.
     */
    private fun initClick() {
        requireView().findViewById<LinearLayout>(R.id.layoutPrjInfo).setOnClickListener {
            toKPIActivity("prjInfo")
        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutCaiJi).setOnClickListener {
            toKPIActivity("caiji")
        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutBindCard).setOnClickListener {
            toKPIActivity("bindCard")
        }
        requireView().findViewById<ConstraintLayout>(R.id.layoutBindBank).setOnClickListener {
            toKPIActivity("bindBank")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutSalary).setOnClickListener {
            toKPIActivity("salary")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutAtte).setOnClickListener {
            toKPIActivity("atte")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutZHGD).setOnClickListener {
            toWebViewActivity("winsdom_enter")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutAQXJ).setOnClickListener {
            toWebViewActivity("winsdom_safe")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutXJWTZG).setOnClickListener {
            toWebViewActivity("winsdom_problem")
        }
        // ------------相关页面跳转 ---------------
        requireView().findViewById<LinearLayout>(R.id.layoutCompRanking).setOnClickListener {
            //综合排名, pageType=comprehensive
            toWebViewActivity("notification?pageType=comprehensive")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutSpecialAntSign).setOnClickListener {
            //专用账户签约,  pageType=account
            toWebViewActivity("notification?pageType=account")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutRealNameMgt1).setOnClickListener {
            //实名制管理,  pageType=realname
            toWebViewActivity("notification?pageType=realname")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutRealNameMgt2).setOnClickListener {
            //实名制管理,  pageType=realname
            toWebViewActivity("notification?pageType=realname")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutPaySalary1).setOnClickListener {
            //工资发放,  pageType=salary
            toWebViewActivity("notification?pageType=salary")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutPaySalary2).setOnClickListener {
            //工资发放,  pageType=salary
            toWebViewActivity("notification?pageType=salary")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutDepositMgt).setOnClickListener {
            //保证金管理,  pageType=deposit
            toWebViewActivity("notification?pageType=deposit")
        }
        requireView().findViewById<LinearLayout>(R.id.layoutRightsProtectionInfo).setOnClickListener {
            //权益保障信息,  pageType=publicize
            toWebViewActivity("notification?pageType=publicize")
        }
        // projectText is read once here and captured by the listeners to build the project-info
        // dialog title.
        val projectText = getString(R.string.project_text)
        requireView().findViewById<ImageView>(R.id.imgTIpsPriInfo).setOnClickListener {
            // Each help-icon tap builds a new ProjectTipsDialog from the host activity and the
            // matching tip list.
            ProjectTipsDialog(activity as Context).run {
                setData(mTipsPrjInfo)
                setTitle("${projectText}基础信息")
                show()
            }
        }
        requireView().findViewById<ImageView>(R.id.imgTipRN).setOnClickListener {
            ProjectTipsDialog(activity as Context).run {
                setData(mTipsRN)
                setTitle("实名制推进进度")
                show()
            }
        }
        requireView().findViewById<ImageView>(R.id.imgTIpsSalary).setOnClickListener {
            ProjectTipsDialog(activity as Context).run {
                setData(mTipsSalary)
                setTitle("工资代发")
                show()
            }
        }
        requireView().findViewById<ImageView>(R.id.imgTIpsAtte).setOnClickListener {
            ProjectTipsDialog(activity as Context).run {
                setData(mTipsAtte)
                setTitle("考勤数据")
                show()
            }
        }
        requireView().findViewById<ImageView>(R.id.imgTipAiSite).setOnClickListener {
            ProjectTipsDialog(activity as Context).run {
                setData(mTipsAiSite)
                setTitle("智慧工地接入")
                // Only the AI-site dialog sets an extra tips line; the others show just a title
                // and the list.
                setTips("为客观反映工作情况\n此系列数据于每天10:00统计")
                show()
            }
        }
        requireView().findViewById<ImageView>(R.id.imgTipAiSecurity).setOnClickListener {
            ProjectTipsDialog(activity as Context).run {
                setData(mTipsAiSecurity)
                setTitle("安全巡检")
                show()
            }
        }
        requireView().findViewById<ImageView>(R.id.imgTipIssueCorrective).setOnClickListener {
            ProjectTipsDialog(activity as Context).run {
                setData(mTipsIssueCorrective)
                setTitle("问题整改")
                show()
            }
        }
    }

    /**
     * The type strings come from initClick. For example, "salary" gives Cont.webHost +
     * "allindicators" + Cont.BASE_WEB_HOST_SUFFIX + "&pageType=salary", opened in KPIActivity
     * without a title bar.
     */
    private fun toKPIActivity(type: String) {
        val intent = Intent()
        intent.putExtra("url", Cont.webHost + "allindicators" + Cont.BASE_WEB_HOST_SUFFIX + "&pageType=" + type)
        intent.putExtra("noTitle", true)
        this.toActivity(KPIActivity::class.java, intent)
    }

    /**
     * The argument is appended to Cont.webHost as is, query included, for example
     * "notification?pageType=deposit". Unlike the generic grid path, no from=app tag and no
     * fixWebLink step are applied.
     */
    private fun toWebViewActivity(url: String) {
        val intent = Intent()
        intent.putExtra("url", Cont.webHost + url)
        intent.putExtra("noTitle", true)
        this.toActivity(PublicWebviewActivity::class.java, intent)
    }

    /**
     * Delivered on the main thread with priority 100. Because it is not sticky, only events posted
     * while this fragment is registered reach it. On LOGIN_STATUS_CHANGE it reloads only when
     * LoginUtil.isLogin() is true, so a logout leaves the old figures on screen; every other code
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100, sticky = false)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.LOGIN_STATUS_CHANGE -> {
                if (LoginUtil.isLogin()) {
                    loadData()
                }
            }
            else -> {
            }
        }
    }

}
