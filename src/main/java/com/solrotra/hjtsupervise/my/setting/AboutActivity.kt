/*
 * Shows the about and settings screen: the app version, an update entry, two web pages and two
 * switches for push messages and personalized recommendations, whose states persist in
 * SharedPreXML. onInitView builds the title, loads the stored switch states, attaches listeners,
 * then flags the version row when UpdateUtil holds a package with a non-empty url. Turning a
 * switch on applies at once, while turning it off first asks for confirmation. Every applied
 * change writes its flag and then re-reads both flags into the switches through initSwitchText.
 */
package com.solrotra.hjtsupervise.my.setting

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.App
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.util.AppUtil
import com.solrotra.hjtsupervise.util.SharedPreXML
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.DialogUtil

import kotlinx.android.synthetic.main.activity_my_about.*

/**
 * describe 关于&设置 AboutActivity
 */
class AboutActivity : MyBaseActivity() {

    //持久化
    private val mSharedPre = SharedPreXML(App.app)

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initUI()
        addListener()
        // Update info counts only when it is non-null and has a non-empty url; the click handler
        // below uses the same test, inverted.
        if(UpdateUtil.mApkInfo!=null && StringUtil.isNotEmpty(UpdateUtil.mApkInfo!!.url)){
            superTextVersion.rightString = "有新版本 V ${UpdateUtil.mApkInfo!!.versionName}"
        }
    }

    private fun initUI() {
        textVersion.text = "版本号：v" + AppUtil.getVersionName(this)

        // This runs before addListener, so the stored values are applied while no change listener
        // is attached yet.
        initSwitchText()
    }

    /*
   * 初始化开关文字
   * */
    private fun initSwitchText() {
        // Both flags default to true when never written, so on a first launch both switches show
        // on.
        val pushMessage = mSharedPre.getBoolean(
            "PUSH_MESSAGE_SWITCH_XML", true)
        stvClosePushMessage.setSwitchIsChecked(pushMessage)
        val recommend = mSharedPre.getBoolean(
            "PERSONALIZED_RECOMMEND_SWITCH_XML", true)
        stvCloseRecommend.setSwitchIsChecked(recommend)
    }

    private fun initTitle() {
        toolbar.setTitle("")
        textCenterTitle.text = "关于桂建通"
        setSupportActionBar(toolbar)

        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    private fun addListener() {
        superTextVersion.setOnClickListener {
            // With no downloadable package, the user gets a toast and no dialog.
            if(!(UpdateUtil.mApkInfo!=null && !StringUtil.isEmpty(UpdateUtil.mApkInfo!!.url))){//若没有最新安装包则提示
                toast("当前已是最新版本")
                return@setOnClickListener
            }
            // The update dialog is shown only when a package url exists, and the second argument
            // is passed as true.
            UpdateUtil.showUpdateDialog(this, true)
        }
        superTextAbout.setOnClickListener {
            val intent = Intent()
            intent.putExtra("url", "https://portal.example/static/about/about.html")
            intent.putExtra("title", "桂建通介绍")
            toActivity(WebWiewActivity::class.java, intent)
        }
        // The row is hidden, but its click listener is still attached below.
        superTextAboutUser.visibility = View.GONE
        superTextAboutUser.setOnClickListener {
            val intent = Intent()
            intent.putExtra("url", "https://portal.example/static/legal-agreement.html")
            intent.putExtra("title", "桂建通用户协议")
            toActivity(WebWiewActivity::class.java, intent)
        }
        stvClosePushMessage.setSwitchCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                openPushMessage()
            } else {
                confirmAgain()
            }
        }
        stvCloseRecommend.setSwitchCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                openRecommend()
            } else {
                confirmAgainRecommend()
            }
        }
    }

    /**
     * 再次确认是否关闭消息推送
     */
    private fun confirmAgain() {

        DialogUtil.showConfirmDialog(this,
                "关闭消息推送",
                "若关闭消息推送，您将无法接收到系统消息，确认关闭吗",
                "取消","确定"){which ->
            if(which==1){//确定
                closePushMessage()
            }else{//取消
                // The switch already shows off, so cancelling flips it back to on; the stored flag
                // was never changed and stays true.
                stvClosePushMessage.setSwitchIsChecked(true)
            }
        }
    }

    /**
     * 打开推送
     */
    private fun openPushMessage() {
        // The push service is resumed first, and the flag is then saved so the switch keeps this
        // state on the next visit.
        JPushInterface.resumePush(App.app)
        mSharedPre.setBoolean(
            "PUSH_MESSAGE_SWITCH_XML", true)
        initSwitchText()
    }

    /**
     * 关闭推送
     */
    private fun closePushMessage() {
        // The push service is stopped, and false is stored so the switch reloads as off.
        JPushInterface.stopPush(App.app)
        mSharedPre.setBoolean(
            "PUSH_MESSAGE_SWITCH_XML", false)
        initSwitchText()
    }

    /**
     * 再次确认是否关闭个性化推荐
     */
    private fun confirmAgainRecommend() {
        DialogUtil.showConfirmDialog(this,
                "关闭个性化推荐",
                "关闭个性化推荐，您将无法接收到内容推荐，确认关闭吗",
            "取消","确定"){which ->
            if(which==1){//确定
                closeRecommend()
            }else{//取消
                stvCloseRecommend.setSwitchIsChecked(true)
            }
        }
    }

    /**
     * 打开个性化推荐
     */
    private fun openRecommend() {
        // Unlike push, this switch only stores a flag; no service is called here.
        mSharedPre.setBoolean(
            "PERSONALIZED_RECOMMEND_SWITCH_XML", true)
        initSwitchText()
    }

    /**
     * 关闭个性化推荐
     */
    private fun closeRecommend() {
        mSharedPre.setBoolean(
            "PERSONALIZED_RECOMMEND_SWITCH_XML", false)
        initSwitchText()
    }

    override fun setLayoutId(): Int {
        // The views used above through the synthetic imports come from this layout.
        return R.layout.activity_my_about
    }
}
