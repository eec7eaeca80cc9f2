/*
 * Drives the "my" tab: it shows the account name and followed-project count, and links to
 * projects, password change, cache clearing, about, help and logout. loadData fetches the base
 * info and stores it through LoginUtil.saveLoginData; setView then reads it back from LoginUtil,
 * so the screen renders what LoginUtil holds rather than the raw response. Loads run when the tab
 * becomes visible, on resume, on pull-to-refresh and on a login-status event, and only the last
 * two show a loading dialog. Cache clearing and logout go through one confirmation dialog keyed by
 * a type number.
 */
package com.solrotra.hjtsupervise.my

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.network.UploadUtils
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.my.setting.AboutActivity
import com.solrotra.hjtsupervise.my.setting.EditPassActivity
import com.solrotra.hjtsupervise.my.setting.help.HelpAndFeedBackActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.MyProjectActivity
import com.solrotra.hjtsupervise.util.AppUtil
import com.solrotra.hjtsupervise.util.Checker
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.FileUtil
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.dialog.TipslDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : MyBaseFragment() {

    override fun setLayoutId(): Int {
        return R.layout.fragment_my
    }


    /**
     * Every step here uses requireView(), so they run only once the root view exists.
     * registerEventBus is what lets event() below receive MessageEvent posts.
     */
    override fun onInitView(rootView: View) {
        initOnClick()
        initTitle()
        registerEventBus()
        initRefreshLayout(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout),false,true)
    }

    /**
     * Becoming visible and resuming both trigger a silent reload, so the count and name are
     * refreshed without a loading dialog.
     */
    override fun onVisible() {
        super.onVisible()
        loadData(false)
    }


    override fun onResume() {
        super.onResume()
        loadData(false)
    }

    /**
     * A pull-to-refresh reloads with the default needShowLoading = true, so the loading dialog is
     * shown as well.
     */
    override fun onRefresh() {
        super.onRefresh()
        loadData()
    }

    /**
     * needShowLoading defaults to true. Both callbacks dismiss the dialog and stop the refresh
     * whether or not these were started, so every trigger ends in the same state.
     */
    private fun loadData(needShowLoading: Boolean = true) {
        if (needShowLoading) {
            showLoadingDialog()
        }
        val call =
            NetWorkUtil.create().queryBaseInfo()
        call(call, {
            dismissLoadingDialog()
            finishRefresh()
            // The fresh data is cached first, because setView reads only from LoginUtil.
            LoginUtil.saveLoginData(data = it.data)
            setView()

        }, {
            dismissLoadingDialog()
            finishRefresh()
            // On failure setView is not called, so the previous values stay on screen and only the
            // error message is shown.
            toast(it.message)
        })
    }

    private fun setView() {
        val data = LoginUtil.getLoginData()
        // With no stored login data, both fields are blanked instead of keeping stale values.
        if (data == null) {
            requireView().findViewById<TextView>(R.id.textProjectCount).text = ""
            requireView().findViewById<TextView>(R.id.textName).text = ""
        } else {
            requireView().findViewById<TextView>(R.id.textProjectCount).text = data.followProjectNum
            // Names over 15 characters are cut to their first 15 plus "...". A 20-character name
            // becomes 15 characters and the ellipsis, 18 in total, while a name of exactly 15 is
            // shown whole.
            val name = data.accountName
            requireView().findViewById<TextView>(R.id.textName).text =
                if(name.length>15){
                    name.subSequence(0,15).toString()+"..."
                }else{
                    name
                }
        }
    }

    /**
     * Blanks the name and count when an event reports that the user is no longer logged in. Only
     * the count view is null-checked before both are cleared.
     */
    private fun initView() {
        if (requireView().findViewById<TextView>(R.id.textProjectCount) != null) {
            requireView().findViewById<TextView>(R.id.textProjectCount).text = ""
            requireView().findViewById<TextView>(R.id.textName).text = ""
        }
    }

    /**
     * Sets a white bar with a transparent status bar and light status-bar text before the flavour
     * check below.
     */
    private fun initTitle() {
        getImmersionBar()
            .barColor("#ffffff")
            .statusBarColor(R.color.TRANSPARENT)
            .flymeOSStatusBarFontColor(R.color.white)
            .statusBarDarkFont(false, 0.2f)
            .init()
        // Only the xj flavour shows layCopyright; other flavours keep the visibility set in the
        // layout.
        if(arrayOf("xj").contains(BuildConfig.FLAVOR)){
            requireView().findViewById<LinearLayout>(R.id.layCopyright).visibility = View.VISIBLE
        }
    }

    private fun initOnClick() {
        requireView().findViewById<FrameLayout>(R.id.layoutMyProject).setOnClickListener {
            toActivity(MyProjectActivity::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.layoutModifyPwd).setOnClickListener {
            toActivity(EditPassActivity::class.java)
        }
        // Cache clearing and logout share showNormalDialog, and the number passed, 1 or 2, selects
        // the action run on confirm.
        requireView().findViewById<TextView>(R.id.layoutCleanCache).setOnClickListener {
            showNormalDialog("确认要清除缓存吗？", 1)
        }
        requireView().findViewById<TextView>(R.id.layoutAppInfo).setOnClickListener {
            toActivity(AboutActivity::class.java)
        }
        // The help entry is shown in the gx flavour.
        if (arrayOf("gx").contains(BuildConfig.FLAVOR)){
            requireView().findViewById<TextView>(R.id.layoutHelp).visibility = View.VISIBLE
        }
        // The listener is attached in every flavour, so whether help can be reached depends only
        // on the entry's visibility.
        requireView().findViewById<TextView>(R.id.layoutHelp).setOnClickListener {
            toActivity(HelpAndFeedBackActivity::class.java)
        }

        requireView().findViewById<LinearLayout>(R.id.layoutLoginOut).setOnClickListener {
            showNormalDialog("确定退出登录？", 2)
        }
    }

    private fun pickFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        toActivityForResult(intent, object : StartForResultManager.StartForResultCallback {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return toast("请选择文件")
                    }
                    val uri = data.data ?: return toast("无法获得资源")
                    val filePath = FileUtil.getFilePath(context, uri)
                    if (Checker.isEmpty(filePath) ) {
                        return toast("无法获得资源")
                    }
                    val isExist = FileUtil.isFileExist(filePath)
                    if(isExist){
                        toast(filePath)
                        uploadFile(filePath)
                    }
                }
            }
        })
    }

    private fun uploadFile(filePath: String) {
        val call = NetWorkUtil.create().uploadFile(UploadUtils.buildRequestBody(filePath))
        call(
            call,
            {
                toast("上传成功 -> $it")
            },
            {
                toast("上传失败")
            }
        )
    }


    /**
     * Builds a two-button tip dialog in which cancel only dismisses it. On confirm, any type other
     * than 1 or 2 just dismisses without doing anything else.
     */
    private fun showNormalDialog(msg: String, type: Int) {
        val builder = TipslDialog.Builder(context)
        builder.setMessage(msg).setTitle("提示").setTitleVisbility(View.VISIBLE)
            .setNegativeButton(
                "取消",
                DialogInterface.OnClickListener { dialog, which ->
                    if (dialog != null)
                        dialog.dismiss()
                })
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    if (dialog != null) {
                        dialog.dismiss()
                    }

                    when (type) {
                        1 -> {
                            AppUtil.clearAllCache(context)
                            toast("清空成功")
                        }
                        2 -> {
                            LoginUtil.loginOut()
                        }
                    }

                }
            }).create().show()
    }

    /**
     * Delivered on the main thread, which the view updates in both branches need. Priority 100
     * puts it ahead of lower-priority subscribers to the same event.
     */
    @Subscribe(sticky = false, priority = 100, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        // Only LOGIN_STATUS_CHANGE is handled, and every other code is ignored. A logged-in user
        // gets a reload with the loading dialog; otherwise the fields are cleared without any
        // request.
        when (msg.code) {
            EventCode.LOGIN_STATUS_CHANGE -> {
                if (LoginUtil.isLogin()) {
                    loadData()
                } else {
                    initView()
                }
            }
        }
    }
}
