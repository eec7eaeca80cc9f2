/*
 * Lets the user bind a new phone number to the account by entering the number, a 6-character SMS
 * code and accepting the agreement. Pressing the code button first asks the server whether the
 * number is already bound; if it is, a dialog must be confirmed before sendSms starts the
 * countdown and requests the code. The Next button is re-evaluated by checkBtnEnable after every
 * edit or agreement toggle. toBindMobile submits number, code and mType, plus mToken when mType is
 * 0. On success it updates the cached login data, posts an EventBus event and closes the screen.
 */
package com.solrotra.hjtsupervise.my.setting.bindmobile

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.TimeButton
import com.solrotra.hjtsupervise.widget.dialog.TipslDialog
import kotlinx.android.synthetic.main.activity_bind_mobile.*
import org.greenrobot.eventbus.EventBus

class BindMobileActivity : MyBaseActivity() {

    /**
     * Stays empty unless the intent has a "token" extra; it is only sent when mType is 0, the
     * value CheckSafeActivity passes along with its token.
     */
    private var mToken: String = ""
    /**
     * Defaults to 1 when the "type" extra is missing and is sent unchanged in the bind request.
     */
    private var mType: Int = 1
    /**
     * Starts checked, so only the two fields gate the Next button at launch.
     */
    private var mAgreeStatus: Boolean = true

    override fun setLayoutId(): Int {
        return R.layout.activity_bind_mobile
    }


    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        // Must run before the listeners are set so that toBindMobile sees the intent's type and
        // token.
        getIntentData()
        initEditView()
        // Both fields are empty at launch, so Next starts disabled.
        enableBtnMobile(false)
    }

    private fun getIntentData() {
        mType = intent.getIntExtra("type", 1)
        if (intent.hasExtra("token")) {
            // The string template turns a null extra into the text "null" rather than leaving
            // mToken empty.
            mToken = "${intent.getStringExtra("token")}"
        }
    }

    private fun initEditView() {

        imgAgree.setOnClickListener {
            // Re-running checkBtnEnable after the toggle means unchecking disables Next at once,
            // even when both fields are valid.
            mAgreeStatus = !mAgreeStatus
            if (mAgreeStatus) {
                imgAgree.setImageResource(R.mipmap.gjt_ico_yz_check)
            } else {
                imgAgree.setImageResource(R.mipmap.gjt_ico_yz_uncheck)
            }
            checkBtnEnable()
        }
        editTextCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkBtnEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })



        editTextMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkBtnEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        btnNextMobile.setOnClickListener {
            toBindMobile()
        }

        butonValidateCode.setOnItemClickListener(object : TimeButton.OnTimeClickListener {
            override fun onClick() {
                // stopThread is called before validating; the countdown is only started again by
                // run() inside sendSms.
                butonValidateCode.stopThread()
                val resultMobile = editTextMobile.text.toString()
                // Only the length is checked here, so "1234567890" is rejected while any text of
                // 11 or more characters passes.
                if (StringUtil.isEmpty(resultMobile) || resultMobile.length < 11) {
                    toast("请输入正确的手机号码")
                } else {
                    checkBindMobile(resultMobile)
                }
            }
        })

        textXY.setOnClickListener {
            WebWiewActivity.toActivity(
                this,
                "https://app.example/const-h5-static/legal-agreement.html",
                "桂建通用户协议",
                false
            )

        }
    }

    // Asks the server whether the number is already bound to another account before sending the code
    private fun checkBindMobile(bindPhone: String) {
        showLoadingDialog()
        val bodyMaps = HashMap<String, Any>()
        bodyMaps["bindPhone"] = bindPhone
        NetWorkUtil.create().checkBindPhone(bodyMaps)
            .call({
                // The data is compared as the string "true", so any other value, including null,
                // goes straight to sendSms. In that case the loading dialog stays open and sendSms
                // dismisses it when its own request finishes.
                if ("true" == it.data) {
                    dismissLoadingDialog()
                    showBindMobileDialog()
                } else {
                    sendSms()
                }
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    private fun showBindMobileDialog() {
        TipslDialog.Builder(this)
            .setMessage("您输入的手机号码已被绑定，确定要重新将该手机号绑定至当前账号？")
            .setTitle("号码已被绑定")
            .setTitleVisbility(View.VISIBLE)
            .setNegativeButton(
                "取消"
            ) { dialog, _ -> dialog?.dismiss() }
            .setPositiveButton("确定",
                DialogInterface.OnClickListener { dialog, which -> dialog?.dismiss();sendSms(); })
            .create().show()
    }

    private fun sendSms() {
        val resultMobile = editTextMobile.text.toString()
        // The number is read again because the dialog path runs later and the field may have
        // changed since the click.
        if (StringUtil.isEmpty(resultMobile) || resultMobile.length < 11) {
            butonValidateCode.stopThread()
            toast("请输入正确的手机号码")
        } else {
            // The countdown starts before the request, and the failure branch stops it so the user
            // can ask again.
            butonValidateCode.run()
            showLoadingDialog()
            NetWorkUtil.create().sendSms(resultMobile)
                .call({
                    dismissLoadingDialog()
                    toast("发送验证码成功")
                }, {
                    dismissLoadingDialog()
                    toast(it.message)
                    butonValidateCode.stopThread()
                })
        }
    }

    private fun toBindMobile() {
        showLoadingDialog()
        val resultMobile = editTextMobile.text.toString()
        val resultCode = editTextCode.text.toString()
        val bodyMaps = HashMap<String, Any>()
        bodyMaps["sendPhone"] = resultMobile
        bodyMaps["verificationCode"] = resultCode
        bodyMaps["type"] = mType
        // Only the type-0 flow, reached after CheckSafeActivity verifies the old number, carries
        // the token.
        if (mType == 0) {
            bodyMaps["token"] = mToken
        }
        NetWorkUtil.create().bindMobile(bodyMaps)
            .call({
                dismissLoadingDialog()
                toast("绑定手机号成功")
                // 记下新号码，通知我的信息页刷新
                LoginUtil.getLoginData()?.let { it.mobile = resultMobile; LoginUtil.saveLoginData(data = it) }
                // Subscribers to BIND_MOBILE_CHANGE receive the new number as the event payload.
                EventBus.getDefault().post(MessageEvent(EventCode.BIND_MOBILE_CHANGE, "绑定手机号成功", resultMobile))
                finish()
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }


    private fun checkBtnEnable() {
        var resultMobile = editTextMobile.text.toString()
        var resultAuthCode = editTextCode.text.toString()
        // Example: agreement checked, 11-character number and 6-character code enables Next; a
        // 5-character code or a 12-character number disables it. Lengths count characters, not
        // digits.
        if (mAgreeStatus && StringUtil.isNotEmpty(resultAuthCode) && StringUtil.isNotEmpty(
                resultMobile
            ) && resultMobile.length == 11 && resultAuthCode.length == 6
        ) {
            enableBtnMobile(true)
        } else {
            enableBtnMobile(false)
        }
    }

    private fun enableBtnMobile(isEnable: Boolean) {
        btnNextMobile.isEnabled = isEnable
        if (isEnable) {
            btnNextMobile.setTextColor(resources.getColor(R.color.white))
        } else {
            btnNextMobile.setTextColor(resources.getColor(R.color.color_B9B9B9))
        }
    }

    private fun initTitle() {
        toolbar.setTitle("")
        textCenterTitle.text = "绑定手机号"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

}
