/*
 * Forgot-password step that checks a phone number with an SMS code. The number is prefilled from
 * the "loginName" extra. The countdown button sends a code through sendSms, and the next button
 * submits the number and code through mobileSafeCheck. On success it opens ForgotPwdNewActivity
 * with the number and the returned statusKey, then closes this screen.
 */
package com.solrotra.hjtsupervise.my.login.forgotpwd

import android.content.Intent
import android.os.Bundle

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.TimeButton

import kotlinx.android.synthetic.main.activity_check_mobile.*

/**
 * 忘记密码：短信验证手机号，通过后凭 statusKey 进入重置密码
 */
class CheckMobileActivity : MyBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_check_mobile
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        toolbar.title = ""
        textCenterTitle.text = "验证手机号"
        setSupportActionBar(toolbar)
        // Reconfigures the immersion bar instance that BaseActivity already set up, using the
        // toolbar as the title bar with dark status bar icons.
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
        editTextMobile.setText(intent.getStringExtra("loginName") ?: "")
        butonValidateCode.setOnItemClickListener(object : TimeButton.OnTimeClickListener {
            override fun onClick() {
                sendSms()
            }
        })
        btnNextMobile.setOnClickListener {
            mobileSafeCheck()
        }
    }

    /**
     * 发送验证码
     */
    private fun sendSms() {
        val mobile = editTextMobile.text.toString().trim()
        if (!StringUtil.isPhone(mobile)) {
            // The countdown is stopped after a bad number and after a failed send, so the user can
            // press again at once.
            butonValidateCode.stopThread()
            toast("请输入正确的手机号码")
            return
        }
        showLoadingDialog()
        call(NetWorkUtil.create().sendSms(mobile), {
            dismissLoadingDialog()
            toast("发送验证码成功")
        }, {
            dismissLoadingDialog()
            // toast ignores a null or empty message, so an error without text shows nothing.
            toast(it.message)
            butonValidateCode.stopThread()
        })
    }

    /**
     * 校验验证码，成功后带上手机号和 statusKey 去重置密码
     */
    private fun mobileSafeCheck() {
        val mobile = editTextMobile.text.toString().trim()
        val code = editTextValidateCode.text.toString().trim()
        // Only the code is checked here; the number is sent as typed.
        if (StringUtil.isEmpty(code)) {
            toast("请输入验证码")
            return
        }
        showLoadingDialog()
        call(NetWorkUtil.create().mobileSafeCheck(mobile, code, "RESET_SECRET"), {
            dismissLoadingDialog()
            val intent = Intent()
            intent.putExtra("mobile", mobile)
            // A null data field is passed on as an empty statusKey.
            intent.putExtra("statusKey", it.data ?: "")
            toActivity(ForgotPwdNewActivity::class.java, intent)
            // Finishing takes this step off the back stack, so pressing back on the reset screen
            // does not return here.
            finish()
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }
}
