/*
 * Verifies the currently bound number before a number change is allowed. The code button sends an
 * SMS to the mobile stored in LoginUtil. Next stays usable once the entered code has at least 6
 * characters. mobileSafeCheck submits the stored mobile, the code and "RESET_SECRET". On success,
 * the returned data is forwarded as the token, with type 0, to BindMobileActivity.
 */
package com.solrotra.hjtsupervise.my.setting.bindmobile

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.TimeButton
import kotlinx.android.synthetic.main.activity_check_safe.*

class CheckSafeActivity : MyBaseActivity() {
    override fun setLayoutId() = R.layout.activity_check_safe
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        setView()
        initCheckMobileView()
    }

    private fun initCheckMobileView() {
        butonValidateCode.setOnItemClickListener(object : TimeButton.OnTimeClickListener {
            override fun onClick() {
                sendSms()
            }
        })
        btnNextMobile.setOnClickListener {
            mobileSafeCheck()
        }

        editTextValidateCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null text or fewer than 6 characters disables Next; 6 or more enables it, with
                // no upper limit checked.
                if (s == null ||s.length < 6) {
                    enableBtnMobile(false)
                } else {
                    enableBtnMobile(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /** 向当前绑定的手机号发送验证码 */
    private fun sendSms() {
        showLoadingDialog()
        // With no login data an empty number is sent; the failure branch stops the countdown so
        // the button can be pressed again.
        call(NetWorkUtil.create().sendSms(LoginUtil.getLoginData()?.mobile ?: ""), {
            dismissLoadingDialog()
            toast("发送验证码成功")
        }, {
            dismissLoadingDialog()
            toast(it.message)
            butonValidateCode.stopThread()
        })
    }

    /** 校验验证码，通过后凭返回的 token 去换绑（type 0） */
    private fun mobileSafeCheck() {
        showLoadingDialog()
        // Trimmed so that spaces around the code are not sent.
        val code = editTextValidateCode.text.toString().trim()
        call(NetWorkUtil.create().mobileSafeCheck(LoginUtil.getLoginData()?.mobile ?: "", code, "RESET_SECRET"), {
            dismissLoadingDialog()
            val intent = Intent()
            intent.putExtra("type", 0)
            // A null result becomes an empty token, but BindMobileActivity is still opened with
            // type 0.
            intent.putExtra("token", it.data ?: "")
            toBindMobileActivity(intent)
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    private fun enableBtnMobile(isEnable: Boolean) {
        btnNextMobile.isEnabled = isEnable
        if (isEnable) {
            btnNextMobile.setTextColor(resources.getColor(R.color.white))
        } else {
            btnNextMobile.setTextColor(resources.getColor(R.color.color_B9B9B9))
        }
    }


    private fun toBindMobileActivity(intent: Intent) {
        toActivity(this, BindMobileActivity::class.java, intent)
        // Finishing after the start removes this screen from the back stack, so Back from the bind
        // screen skips it.
        finish()
    }

    private fun initTitle() {
        toolbar.setTitle("")
        textCenterTitle.text = "手机号码已绑定"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    private fun setView() {}

}
