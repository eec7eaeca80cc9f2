/*
 * Runs the registration screen, where the user enters a mobile number, an SMS code and a password,
 * must tick the agreement, and can then register. Every text edit and every agreement toggle goes
 * through verifyParams, which is the single place that enables the register button and shows the
 * clear-password icon. The verification-code button sends the SMS. Registering first checks the
 * password against rules that depend on the build flavor. It then posts an MD5 hash of the
 * password and, for some flavors, an RSA-encrypted copy as well.
 */
package com.solrotra.hjtsupervise.my.login

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.TimeButton

import encrypt.RSAUtils

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : MyBaseActivity() {
    override fun enabledImmersionBar(): Boolean {
        return false
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_register
    }

    // initTitle runs before initClick, so textXY is already hidden when initClick attaches its
    // listener.
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initClick()
    }

    //同意协议状态
    var mAgreeStatus = false
    // updateLoginEable runs before any listener is attached, so the button starts disabled and the
    // agreement icon starts unchecked, matching mAgreeStatus = false.
    private fun initClick() {
        updateLoginEable()
        textXY.setOnClickListener { WebWiewActivity.toActivity(this, "https://portal.example/const-h5-static/mobile-agreement.html", "桂建通用户协议与隐私政策", false) }
        //获取验证码
        butonValidateCode.setOnItemClickListener(object : TimeButton.OnTimeClickListener {
            override fun onClick() {
                val mobile = editTextMobile.text.toString().trim()
                // Only a minimum length is checked: a trimmed entry of 11 or more characters is
                // accepted as a mobile number, and anything shorter calls stopThread and shows a
                // toast instead of sending.
                if (StringUtil.isEmpty(mobile) || mobile.length < 11) {
                    butonValidateCode.stopThread()
                    toast("请输入正确的手机号码")
                } else {
                    sendSms()
                }
            }
        })

        //立即注册
        btnNextMobile.setOnClickListener {
            register()
        }
        //是否显示密码
        checkBoxEye.setOnClickListener {
            // The checkbox state decides whether the password field shows plain text or masked
            // characters.
            if (checkBoxEye.isChecked){
                editTextPasswd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                editTextPasswd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        //清除密码
        imgClear.setOnClickListener {
            editTextPasswd.setText("")
        }
        //是否同意协议
        imgAgree.setOnClickListener {
            // Flipping the flag and then calling updateLoginEable keeps the icon and the button's
            // enabled state in step with the new agreement value.
            mAgreeStatus = !mAgreeStatus
            updateLoginEable()
        }
        addTextChangedListener()
    }

    // All three fields use the same watcher, so any edit in any of them re-evaluates the register
    // button and the clear icon.
    private fun addTextChangedListener() {
        editTextMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                verifyParams()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        editTextValidateCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                verifyParams()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        editTextPasswd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                verifyParams()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun updateLoginEable() {
        if (mAgreeStatus) {
            imgAgree.setImageResource(R.mipmap.gjt_ico_yz_check)
        } else {
            imgAgree.setImageResource(R.mipmap.gjt_ico_yz_uncheck)
        }
        verifyParams()
    }

    // Each value is trimmed first, so a field holding only spaces is read as an empty string. The
    // button is enabled only when all three fields have content and the agreement is ticked.
    private fun verifyParams() {
        val mobile = editTextMobile.text.toString().trim()
        val code = editTextValidateCode.text.toString().trim()
        val password = editTextPasswd.text.toString().trim()
        if (!StringUtil.isEmpty(mobile) && !StringUtil.isEmpty(code) && !StringUtil.isEmpty(password) && mAgreeStatus) {
            enableBtnMobile(true)
        } else {
            enableBtnMobile(false)
        }
        if (StringUtil.isEmpty(password)) {
            imgClear.visibility = View.GONE
        } else {
            imgClear.visibility = View.VISIBLE
        }
    }

    // The loading dialog is dismissed in both callbacks. On failure, stopThread is also called on
    // the code button.
    private fun sendSms() {
        showLoadingDialog()
        var mobile = editTextMobile.text.toString().trim()
        NetWorkUtil.create().sendSms(mobile)
                .call({
                    dismissLoadingDialog()
                    toast("发送验证码成功")
                }, {
                    dismissLoadingDialog()
                    toast(it.message)
                    butonValidateCode.stopThread()
                })
    }

    private fun register() {
        val mobile = editTextMobile.text.toString().trim()
        val code = editTextValidateCode.text.toString().trim()
        val password = editTextPasswd.text.toString().trim()
        var checkPwd: String
        // The flavors xj, gxb, yn and yxb use checkPwdExLess, and every other flavor uses
        // checkPwdEx. A non-empty result is an error message; it is shown, and the method returns
        // before the loading dialog appears.
        if (arrayOf("xj", "gxb", "yn", "yxb").contains(BuildConfig.FLAVOR)) {
            checkPwd = StringUtil.checkPwdExLess(password)
        } else {
            checkPwd = StringUtil.checkPwdEx(password)
        }
        if (StringUtil.isNotEmpty(checkPwd)) {
            toast(checkPwd)
            return
        }
        showLoadingDialog()
        val param = HashMap<String, String>()
        param["phone"] = mobile
        param["code"] = code
        // By default the server receives the uppercase hex MD5 of the trimmed password.
        param["password"] = StringUtil.md5ToHex(password).toUpperCase()
        try {
            var pwd = ""
            // The RSA key is looked up per flavor. If it is empty, pwd stays empty and passwordStr
            // is sent as an empty string.
            val key = Constants.Cont.getRsaPublickKey(BuildConfig.FLAVOR)
            if (StringUtil.isNotEmpty(key)) {
                pwd = RSAUtils.encrypt(password, key)
            }
            param["passwordStr"] = pwd
            if (StringUtil.isNotEmpty(pwd)) {
                // Only xj, gxb and yn replace the MD5 password with the RSA ciphertext. yxb keeps
                // the hash, even though it shares the looser password check.
                if (arrayOf("xj", "gxb", "yn").contains(BuildConfig.FLAVOR)) {
                    param["password"] = pwd
                }
            }
        } catch (e: Exception) {
            // If encryption throws, passwordStr is never set, password keeps its MD5 value, and
            // the request is still sent.
            LogUtils.e("rsa", "ras报错 + ${e.message}")
        }
        // On success the server's message is shown and the screen closes. On failure the screen
        // stays open so the user can retry.
        call(NetWorkUtil.create().register(param), {
            dismissLoadingDialog()
            toast(it.message)
            finish()
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    private fun enableBtnMobile(isEnable: Boolean) {
        // The text color is white in both states, so only isEnabled tells the two states apart.
        btnNextMobile.isEnabled = isEnable
        if (isEnable) {
            btnNextMobile.setTextColor(resources.getColor(R.color.white))
        } else {
            btnNextMobile.setTextColor(resources.getColor(R.color.white))
        }
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "注册"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar)
                .statusBarDarkFont(true, 0.2f)
                .init()
        // The text is 20 characters long: 7 for the prefix, 6 for 《用户协议》, 1 for 和 and 6 for
        // 《隐私政策》. The first span therefore covers 7 to 13 (20 − 7), and the second covers 14 (20 −
        // 6) to 20. Changing any piece of the text shifts these offsets.
        val alreadyXY = "我已阅读并同意" + "《用户协议》" + "和" + "《隐私政策》"
        val ssb = SpannableString(alreadyXY)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                LogUtils.d("fontClick", "设置部分文字点击事件")
                WebWiewActivity.toActivity(this@RegisterActivity, "https://portal.example/const-h5-static/legal-agreement.html", "桂建通用户协议", false)
            }

            // Each link is drawn without an underline, in an opaque blue.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.setARGB(255, 0, 121, 254)
            }
        }

        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                LogUtils.d("fontClick", "设置部分文字点击事件")
                WebWiewActivity.toActivity(this@RegisterActivity, "https://portal.example/const-h5-static/mobile-agreement.html", "桂建通隐私政策", false)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.setARGB(255, 0, 121, 254)
            }
        }
        // spans cover 《用户协议》 and 《隐私政策》
        ssb.setSpan(clickableSpan, 0 + 7, alreadyXY.length - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(clickableSpan2, alreadyXY.length - 6, alreadyXY.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textXX.text = ssb
        // Without LinkMovementMethod, the ClickableSpans would be drawn but would not receive
        // taps.
        textXX.movementMethod = LinkMovementMethod.getInstance()
        // textXX takes over the agreement links, so textXY is hidden and its click listener cannot
        // be reached while it stays hidden.
        textXY.visibility = View.GONE
    }
}
