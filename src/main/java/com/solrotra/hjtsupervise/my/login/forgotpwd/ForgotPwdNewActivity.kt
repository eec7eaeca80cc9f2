/*
 * Resets an account's password, using the mobile number and status key from the launching intent.
 * Two password fields gate a submit button. Submitting checks the password, fills a request map
 * and sends it to the reset-password endpoint. The map is created in addListener and first written
 * by validate, which runs after every edit to either field, so submit sees an empty map until both
 * fields have once passed the length check. On success it posts an EventBus event and closes the
 * screen; on failure it shows the error message.
 */
package com.solrotra.hjtsupervise.my.login.forgotpwd

import android.os.Bundle
import android.text.Editable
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

import encrypt.RSAUtils

import kotlinx.android.synthetic.main.activity_forgot_pwd_new.*

import org.greenrobot.eventbus.EventBus

/**
 * 重置密码
 */
class ForgotPwdNewActivity : MyBaseActivity() {

    /**
     * Request parameters shared by validate and the submit handler; the map persists across
     * submits, so keys from an earlier attempt stay in it.
     */
    private lateinit var mParamsMap: HashMap<String, String>

    override fun setLayoutId(): Int {
        return R.layout.activity_forgot_pwd_new
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        addListener()

    }

    private fun addListener() {
        // Must be created before the validate call below, because validate writes into this
        // lateinit map and would otherwise throw.
        mParamsMap = HashMap()

        // Sets the button's starting state; both fields are empty, so it starts disabled.
        textSubmit.isEnabled = validate()

        editTextNewPass.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Re-checks both fields on each edit, so the button tracks whichever field changed
            // last.
            override fun afterTextChanged(s: Editable?) {
                textSubmit.isEnabled = validate()
            }

        })

        editTextConfirmNewPass.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                textSubmit.isEnabled = validate()
            }

        })

        // Checked shows the new password as plain text; unchecked masks it again.
        checkBoxNewPassEye.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                if (checkBoxNewPassEye.isChecked) {
                    editTextNewPass.transformationMethod =
                        HideReturnsTransformationMethod.getInstance() // 显示密码
                } else {
                    // 隐藏密码
                    editTextNewPass.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
            }

        })

        checkBoxConfirmPassEye.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                if (checkBoxConfirmPassEye.isChecked) {
                    editTextConfirmNewPass.transformationMethod =
                        HideReturnsTransformationMethod.getInstance() // 显示密码

                } else {
                    // 隐藏密码
                    editTextConfirmNewPass.transformationMethod =
                        PasswordTransformationMethod.getInstance()

                }
            }

        })

        textSubmit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                // Empty means validate has never passed, so the button is disabled and nothing is
                // sent.
                if (mParamsMap.isEmpty()){
                    textSubmit.isEnabled = false
                    return
                }
                // 第一步：检查密码
                val pwd = editTextNewPass.text.toString().trim()
                val confirmPwd = editTextConfirmNewPass.text.toString().trim()
                var checkPwdResult:String
                // The flavors xj, gxb, yn and yxb use the lighter rule set; any non-empty result
                // is an error message to show.
                checkPwdResult = if (listOf("xj","gxb","yn","yxb").contains(BuildConfig.FLAVOR)){
                    StringUtil.checkPwdExLess(pwd)
                }else{
                    StringUtil.checkPwdEx(pwd)
                }
                if (StringUtil.isNotEmpty(checkPwdResult)) {
                    toast(checkPwdResult)
                    return
                }

                // Compares the trimmed texts, so trailing spaces in one field do not cause a
                // mismatch.
                if (!pwd.equals(confirmPwd)) {
                    toast("两次输入的密码不一致")
                    return
                }
                showLoadingDialog()
                //判断是否有密钥
                var passwordStr = ""
                // Missing extras become empty strings rather than nulls in the request.
                mParamsMap["loginName"] = intent.getStringExtra("mobile") ?: ""
                // Overwrites the plain value validate stored with the uppercase MD5 hex of the
                // trimmed password.
                mParamsMap["password"] = StringUtil.md5ToHex(pwd).toUpperCase() //先md5加密，然后转大写32位
                mParamsMap["statusKey"] =  intent.getStringExtra("statusKey") ?: ""
                try {
                    // An empty key for this flavor leaves passwordStr empty, and that empty value
                    // is still sent.
                    val publickKey = Constants.Cont.getRsaPublickKey(BuildConfig.FLAVOR)
                    if(StringUtil.isNotEmpty(publickKey)){
                        passwordStr = RSAUtils.encrypt(pwd, publickKey)
                    }
                    mParamsMap["passwordStr"] = passwordStr
                    // For xj, gxb and yn, a successful RSA result replaces the MD5 value; yxb
                    // keeps MD5 even though it shares the lighter check.
                    if (StringUtil.isNotEmpty(passwordStr) && listOf("xj","gxb","yn").contains(BuildConfig.FLAVOR)){
                        mParamsMap["password"] = passwordStr
                    }
                }catch (e:Exception){
                    // The error is only logged; the request below still goes out with whatever the
                    // map held when the exception was thrown.
                    LogUtils.e("rsa","ras报错 + ${e.message}")
                }


                NetWorkUtil.create().getResetPassword(mParamsMap). call({
                    dismissLoadingDialog()
                    it.message = "重置密码成功"
                    toast("重置密码成功,请重新登陆")
                    // Tells other screens the reset succeeded before this one finishes.
                    EventBus.getDefault().post(MessageEvent(EventCode.FACE_RESET_PWD_SUCCESS,"",""))
                    finish()
                },{
                    dismissLoadingDialog()
                    toast(it.message)
                })
            }

        })

    }

    private fun initTitle() {
        // Blanks the toolbar's own title so only the centred text view shows the heading.
        toolbar.title = ""
        textCenterTitle.text = "重置密码"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    /**
     * Returns true only when both trimmed texts are 8 to 20 characters; for example, 7 characters
     * fails and 8 passes.
     */
    private fun validate(): Boolean {
        val pwd = editTextNewPass.text.toString().trim()
        if (pwd.length < 8 || pwd.length > 20) {
            return false
        }

        val confirmPwd = editTextConfirmNewPass.text.toString().trim()
        if (confirmPwd.length < 8 || confirmPwd.length > 20) {
            return false
        }

        // This write is what makes the map non-empty for the submit handler's early-return check.
        mParamsMap["password"] = pwd
        return true
    }

}
