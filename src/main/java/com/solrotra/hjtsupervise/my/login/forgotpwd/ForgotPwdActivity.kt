/*
 * Resets a forgotten password: the user enters a mobile number, requests an SMS code, types the
 * new password twice and submits. onInitView sets up the toolbar, wires the listeners, then fills
 * the mobile field from the launching intent. Every edit runs validate, which enables the submit
 * button only when all four fields are non-empty. Submit checks the password rules for the build
 * flavor, fills mParamsMap and calls resetPassword. On success it posts a reset event on EventBus
 * and finishes; on failure it shows the error message.
 */
package com.solrotra.hjtsupervise.my.login.forgotpwd

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.TimeButton

import encrypt.RSAUtils

import kotlinx.android.synthetic.main.activity_forgot_pwd.*

import org.greenrobot.eventbus.EventBus

/**
 * 忘记密码界面
 */

class ForgotPwdActivity : MyBaseActivity() {


    override fun setLayoutId(): Int {
        return R.layout.activity_forgot_pwd
    }

    override fun onInitView(savedInstanceState: Bundle?) {

        //标题
        initTitle()

        //初始化点击事件
        initClick()

        // Runs after initClick, so the text watchers are already attached and setText here also
        // runs validate; the button stays disabled because the other fields are still empty.
        getIntentdata()

    }

    /**
     * 接收登录页面传过来的登录名，是手机号时填入手机号输入框
     */
    private fun getIntentdata(){
        if(intent.hasExtra("loginName")){
            var loginName=  intent.getStringExtra("loginName")?.trim()
            // Only a trimmed, non-empty value that StringUtil.isPhone accepts is copied; any other
            // login name leaves the field blank.
            if(StringUtil.isNotEmpty(loginName) && StringUtil.isPhone(loginName)){
                editTextMobile.setText(loginName)
            }
        }
    }

    /**
     * Request map shared by every submit; each submit writes the same four keys again (loginName,
     * password, verifyCode, passwordStr).
     */
    private lateinit var  mParamsMap : HashMap<String, String>

    /**
     * 初始化点击事件
     */

    private   fun initClick(){
        // Created before any listener is attached, so the submit handler never reads it
        // uninitialised.
        mParamsMap=HashMap()
        addTextChangedListener()
        //获取验证码
        butonValidateCode.setOnItemClickListener(object : TimeButton.OnTimeClickListener {
            // sendSms calls stopThread on this button when it rejects the number or the request
            // fails.
            override fun onClick() {
                //发送验证码
                sendSms()
            }
        })

        //输入新密码眼睛
        checkBoxNewPassEye.setOnClickListener {
            // Checked shows the password as plain text, unchecked masks it again; the
            // confirm-field toggle below works the same way.
            if (checkBoxNewPassEye.isChecked) {
                editTextNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editTextNewPass.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
        //确认密码
        checkBoxConfirmPassEye.setOnClickListener {
            if (checkBoxConfirmPassEye.isChecked) {
                editTextConfirmNewPass.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                editTextConfirmNewPass.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }



        // Default hint; the yn flavor replaces it just below.
        editTextNewPass.hint = "8~20位密码，含数字和大小字母及特殊字符"


        // For yn the rules text is hidden and both password fields accept at most 16 characters,
        // matching the 8 to 16 length check made on submit.
        if (arrayOf("yn").contains(BuildConfig.FLAVOR)) {
            textRules.visibility=View.GONE
            editTextNewPass.hint = "8~16位密码，含数字和字母"
            editTextNewPass.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))//最大输入长度
            editTextConfirmNewPass.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))//最大输入长度
        }

        //提交
        textSubmit.setOnClickListener {
            val mobile = editTextMobile.text.toString().trim()
            val validateCode = editTextValidateCode.text.toString().trim()
            val newPass = editTextNewPass.text.toString().trim()
            val confirmNewPass = editTextConfirmNewPass.text.toString().trim()

            // A non-empty str is an error message to show; an empty one means the password passed.
            // xj and gxb use checkPwdExLess, every other flavor uses checkPwdEx.
            var str = if (arrayOf("xj", "gxb").contains(BuildConfig.FLAVOR)) {
                StringUtil.checkPwdExLess(newPass)
            } else {
                StringUtil.checkPwdEx(newPass)
            }
            // yn discards the result above: a 12-character password that checkPWD accepts gives
            // "", while a 7- or 17-character one gives the 8~16 message.
            if (arrayOf("yn").contains(BuildConfig.FLAVOR)) {
                str = if (StringUtil.checkPWD(newPass) && newPass.length >= 8 && newPass.length <= 16) {
                    ""
                } else {
                    "请输入8~16位新密码，含数字和英文"
                }
            }

            when {

                // Rule errors are checked first, so a password that breaks the rules is reported
                // even when the two entries also differ.
                StringUtil.isNotEmpty(str) ->{
                    toast(str)
                }
                newPass!=confirmNewPass -> {
                    toast("两次输入的密码不一致")
                }
                else -> {
                    showLoadingDialog()
                    mParamsMap["loginName"]=mobile
                    // By default the server gets the upper-case hex MD5 of the new password; the
                    // RSA step below may replace it.
                    mParamsMap["password"]=StringUtil.md5ToHex(newPass).toUpperCase()
                    mParamsMap["verifyCode"]=validateCode


                    // An exception from key lookup or encryption is only logged, and the request
                    // is still sent with password holding its MD5 value.
                    try {
                        val publickKey = Constants.Cont.getRsaPublickKey(BuildConfig.FLAVOR)
                        var actualPwdStr =""
                        // With no public key for the flavor, passwordStr is sent as an empty
                        // string.
                        if (StringUtil.isNotEmpty(publickKey)) {
                            actualPwdStr = RSAUtils.encrypt(newPass, publickKey)
                        }
                        mParamsMap["passwordStr"] = actualPwdStr
                        // Only xj, gxb and yn also put the RSA ciphertext into password. Other
                        // flavors keep MD5 there and carry the ciphertext only in passwordStr.
                        if (StringUtil.isNotEmpty(actualPwdStr) && arrayOf("xj", "gxb", "yn").contains(BuildConfig.FLAVOR)) {
                            mParamsMap["password"]=actualPwdStr //用RSA加密后的密码替换password
                        }
                    } catch (e: Exception) {
                        LogUtils.e("rsa", "ras报错 + " + e.message)
                    }

                    // Both callbacks dismiss the loading dialog shown above. On success
                    // FACE_RESET_PWD_SUCCESS is posted with empty strings for EventBus
                    // subscribers, then this screen closes.
                    call(NetWorkUtil.create().resetPassword(mParamsMap),{
                        dismissLoadingDialog()
                        toast("重置密码成功")
                        EventBus.getDefault()
                            .post(MessageEvent(EventCode.FACE_RESET_PWD_SUCCESS, "", ""))
                        finish()

                    },{
                        dismissLoadingDialog()
                        toast(it.message)
                    })
                }

            }
        }


    }

    /**
     * 监听事件
     */
    private fun addTextChangedListener(){

        // All four watchers call validate after each change, so the submit button reflects every
        // field, not just the one edited.
        editTextMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        editTextValidateCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        editTextNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        editTextConfirmNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }
    /**
     * 发送验证码
     */
    private fun sendSms(){
        val mobile = editTextMobile.text.toString().trim()

        // Rejects only an empty number or one shorter than 11 characters; longer input is sent as
        // typed. stopThread runs here and on request failure, but not on success.
        if (StringUtil.isEmpty(mobile)||mobile.length<11){
            butonValidateCode.stopThread()

            toast("请输入正确的手机号码")

        } else {
            showLoadingDialog()
            call(NetWorkUtil.create().sendSms(mobile), {
                dismissLoadingDialog()
                toast("发送验证码成功")


            }, {
                dismissLoadingDialog()
                toast(it.message)
                butonValidateCode.stopThread()

            })

        }

    }

    /**
     * 标题
     */
    private  fun initTitle(){

        // The toolbar's own title is cleared, and the heading is shown in textCenterTitle instead.
        toolbar.title=""
        textCenterTitle.text="重置密码"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init()


    }

    /**
     * 验证
     */
    private fun validate(){


        val username = editTextMobile.text.toString().trim()
        val validateCode = editTextValidateCode.text.toString().trim()
        val newPass = editTextNewPass.text.toString().trim()
        val confirmNewPass = editTextConfirmNewPass.text.toString().trim()

        // Checks emptiness only, after trimming: three filled fields and a blank confirm field
        // keep the button disabled. Format and rule checks wait for submit.
        if(StringUtil.isEmpty(username)|| StringUtil.isEmpty(validateCode)||StringUtil.isEmpty(newPass)||StringUtil.isEmpty(confirmNewPass)){
            enableBtnMobile(false)
        }else{

            enableBtnMobile(true)
        }


    }

    /**
     * 设置button状态
     */
    private fun enableBtnMobile(isEnable:Boolean){
        // The enabled state and the text color change together: white when enabled, color_B9B9B9
        // when disabled.
        textSubmit.isEnabled=isEnable
        if(isEnable){
            textSubmit.setTextColor(resources.getColor(R.color.white))
        }else{
            textSubmit.setTextColor(resources.getColor(R.color.color_B9B9B9))
        }
    }
    /**
     * Returns false while initTitle still sets up immersionBar for the toolbar directly.
     */
    override fun enabledImmersionBar(): Boolean {

        return false
    }

}
