/*
 * Runs the launch screen, first asking for consent to the privacy terms when none is stored, then
 * counting down to the main or login screen. onInitView reads a stored flag and either shows the
 * consent dialog or calls initView directly. Agreeing stores the flag, initializes third-party
 * SDKs and then calls initView, so the countdown starts only after consent. The skip button and
 * the countdown timer both end in jumpActivity, which the isJump flag lets navigate only once. An
 * EventBus message can also close the screen.
 */
package com.solrotra.hjtsupervise.guide

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.App
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.RxTimerUtil
import com.solrotra.hjtsupervise.util.SharedPreXML
import com.solrotra.hjtsupervise.widget.WebkitActivity
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog

import java.util.Calendar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 启动页
 */
class GuideActivity : MyBaseActivity() {
    private var isFirstLaunch = false
    /**
     * Set on the first jumpActivity call, so a skip tap and a timer tick cannot both start
     * navigation.
     */
    private var isJump = false
    private val REQUEST_READ_PHONE_STATE = 1

    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        // Registration lets the event method below receive MessageEvent while this screen is
        // alive.
        registerEventBus()
        val sp = SharedPreXML(this)
        // 未同意隐私指引时先弹出指引对话框
        if (sp.getBoolean("$packageName.PrivacyGuidance", true) && isShowPrivacyGuidanceDlg) {
            showPrivacyGuidance()
            // Returning here holds back initView until the user agrees; declining finishes the
            // activity instead.
            return
        }
        initView()
    }

    private fun initView() {
        val flags = intent.flags
        // This flag is set when an existing task is brought forward, so the splash closes rather
        // than showing again over the running app; the code below still runs, but jumpActivity
        // then returns early because isFinishing is true.
        if (flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT > 0) {
            LogUtils.d("GuideActivity", "非初次启动")
            finish()
        } else {
            LogUtils.d("GuideActivity", "初次启动")
        }
        findViewById<TextView>(R.id.btnBreak).setOnClickListener { v: View? ->
            RxTimerUtil.cancel()
            jumpActivity()
        }
        // When the global setting is absent the default 0 leaves the layout unchanged; only the
        // value 1 moves the skip button.
        if (Settings.Global.getInt(contentResolver, "force_black", 0) == 1) {
            val btnBreak = findViewById<TextView>(R.id.btnBreak)
            val layoutParams = btnBreak.layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin = 180
            findViewById<TextView>(R.id.btnBreak).layoutParams = layoutParams
        }
        onCreateImmersionBar()
        postDelayed()
    }

    private fun getCalendar(): Calendar {
        return Calendar.getInstance()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_guide
    }

    fun onCreateImmersionBar() {
        immersionBar.statusBarDarkFont(false, 0.2f)
                .init()
    }

    override fun onStart() {
        super.onStart()
    }

    private fun postDelayed() {
        // Counts down by 1000 per tick and jumps on the first negative value; for example, a start
        // value of 3000 gives 2000, 1000 and 0, so the jump happens on the fourth tick.
        var appLaunchTime = Constants.APP_LAUNCH_TIME
        RxTimerUtil.interval(1000, object : RxTimerUtil.IRxNext {
            override fun doNext(aLong: Long) {
                appLaunchTime -= 1000
                if (appLaunchTime < 0) {
                    RxTimerUtil.cancel()
                    jumpActivity()
                }
            }
        })
    }

    private fun jumpActivity() {
        // Skips navigation from an activity that is already closing or destroyed.
        if (!isFinishing && !isDestroyed) {
            if (!isJump) {
                isJump = true
                //开始之前，初始化所有第三方SDK
                if (!App.appInitThirdSdk)
                    App.appLike.initThirdSdk()
                RxTimerUtil.cancel()
                // The stored login state picks the destination.
                if (LoginUtil.isLogin())
                    this.toActivity(MainActivity::class.java)
                else
                    this.toActivity(LoginActivity::class.java)
                // Finishing takes the splash off the back stack, so Back does not return to it.
                finish()
            }
        }
    }

    /**
     * Cleared the first time the dialog is shown, so a later onInitView call on this same instance
     * goes straight to initView.
     */
    private var isShowPrivacyGuidanceDlg: Boolean = true

    private fun showPrivacyGuidance() {
        isShowPrivacyGuidanceDlg = false
        // The span offsets below index into this exact string, so any change to the text means
        // recomputing both ranges.
        val message = "为了保障您的个人信息安全，桂建通平台根据有关部门要求，按照最新法律法规约定，" +
                "对平台用户相关协议进行了更新。在开始使用之前，请仔细阅读该协议，并确保您已完全理解和同意其中条款。如您同意" +
                "《桂建通用户协议》" + "和" + "《桂建通隐私政策》" + "，请点击【同意】按钮。"
        val spannableString = SpannableString(message)
        // Kept so the span callbacks, where this is the span, can start an activity.
        val activityWk = this
        // 《桂建通用户协议》
        spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        LogUtils.d("fontClick", "设置部分文字点击事件")
                        WebkitActivity.toActivity(activityWk,
                                "https://portal.example/const-h5-static/legal-agreement.html",
                                "桂建通用户协议", false)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                        ds.setARGB(255, 0, 121, 239)
                    }
                },
                91,
                100,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 《桂建通隐私政策》
        spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        LogUtils.d("fontClick", "设置部分文字点击事件")
                        WebkitActivity.toActivity(activityWk,
                                "https://portal.example/const-h5-static/mobile-agreement.html",
                                "桂建通隐私政策", false)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                        ds.setARGB(255, 0, 121, 239)
                    }
                },
                101,
                110,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Because the dialog cannot be cancelled or closed by an outside touch, only its two
        // buttons can close it.
        NormalDialog.Builder(this)
                .setTitle("桂建通个人信息保护指引")
                .setMessage(spannableString)
                .setPositiveButton("同意") { dialog, _ ->
                    val sp = SharedPreXML(this)
                    // Storing false makes onInitView skip the dialog on later launches.
                    sp.setBoolean("$packageName.PrivacyGuidance", false)
                    dialog?.dismiss()
                    App.appLike.initThirdSdk()
                    initView()
                }.setNegativeButton("暂不同意") { dialog, which ->
                    dialog?.dismiss()
                    // Declining stores nothing, so the dialog appears again on the next launch.
                    finish()
                }
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .create()
                .show()
    }

    //优先级高
    @Subscribe(priority = 100, sticky = false, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        // EXIT_GUIDE_ACTIVIE closes this screen. Priority 100 gets the event before lower-priority
        // subscribers.
        when (msg.code) {
            EventCode.EXIT_GUIDE_ACTIVIE -> finish()
            else -> {
            }
        }
    }
}
