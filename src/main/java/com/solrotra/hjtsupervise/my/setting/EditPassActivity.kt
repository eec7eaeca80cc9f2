/*
 * Lets the user change their password. The three text fields only enable the submit button once
 * their lengths pass validate(). The submit click then applies password rules chosen by
 * BuildConfig.FLAVOR and checks that the two new entries match. It hashes both passwords to
 * uppercase MD5 hex, or RSA-encrypts them for some flavors, and sends them through modifyPassword.
 * When the screen is opened with the "isFirst" extra, the back button and back icon are disabled,
 * so leaving depends on a successful submit calling finish().
 */
package com.solrotra.hjtsupervise.my.setting

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.StringUtil

import encrypt.RSAUtils

import kotlinx.android.synthetic.main.activity_editpass.*

class EditPassActivity : MyBaseActivity() {

    // Read from the intent in initTitle. When true, no navigation icon is set and onKeyDown
    // swallows the back key.
    private var mIsFirst = false

    override fun setLayoutId(): Int {
        return R.layout.activity_editpass
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        addListener()
    }

    private fun addListener() {
        // All three watchers call the same validate(), which checks every field. Editing any one
        // field re-evaluates the button. For example, lengths 6/8/7 stay disabled until the
        // confirm field reaches 8.
        editTextOldPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val isValid = validate()
                textSubmit.isEnabled = isValid
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        editTextNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val isValid = validate()
                textSubmit.isEnabled = isValid
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        editTextConfirmNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val isValid = validate()
                textSubmit.isEnabled = isValid
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // This toggles plain versus masked display for the new-password field only; the
        // old-password field has no eye toggle.
        checkBoxNewPassEye.setOnClickListener {
            val isChecked = checkBoxNewPassEye.isChecked
            if (isChecked) {
                editTextNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editTextNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        checkBoxConfirmPassEye.setOnClickListener {
            val isChecked = checkBoxConfirmPassEye.isChecked
            if (isChecked) {
                editTextConfirmNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editTextConfirmNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        // The flavor name picks both the password rule set and the RSA key used at submit time.
        val provinceName = BuildConfig.FLAVOR
        if (provinceName in arrayOf("yn")) {
            textRules.visibility = View.GONE
            editTextNewPass.hint = "8~16位密码，含数字和字母"
            // Assigning filters replaces the field's whole filter array, so for "yn" the only
            // filter left is a 16-character cap.
            editTextNewPass.filters = arrayOf(InputFilter.LengthFilter(16))
            editTextConfirmNewPass.filters = arrayOf(InputFilter.LengthFilter(16))
        }
        textSubmit.setOnClickListener {
            var oldPass = editTextOldPass.text.toString().trim()
            var newPass = editTextNewPass.text.toString().trim()
            var newPassAgain = editTextConfirmNewPass.text.toString().trim()
            var msg: String
            // A non-empty message from the checker means the new password broke a rule; that
            // message becomes the toast.
            if (provinceName in arrayOf("xj", "gxb")) {
                msg = StringUtil.checkPwdExLess(newPass)
            } else {
                msg = StringUtil.checkPwdEx(newPass)
            }
            //yn 密码规则
            if (provinceName in arrayOf("yn")) {
                // For "yn" the earlier result is discarded. The password passes only if checkPWD
                // accepts it and its length is 8–16. Otherwise msg is replaced with a fixed
                // message.
                if (StringUtil.checkPWD(newPass) && newPass.length >= 8 && newPass.length <= 16) {
                    msg = ""
                } else {
                    msg = "请输入8~16位新密码，含数字和英文"
                }
            }
            if (StringUtil.isNotEmpty(msg)) {
                toast(msg)
                return@setOnClickListener
            }

            // This runs after the rule check, so a rule failure is reported before a mismatch.
            if (newPass != newPassAgain) {
                toast("两次输入的密码不一致")
                return@setOnClickListener
            }

            // Shown only after the local checks pass; both network callbacks dismiss it.
            showLoadingDialog()

            // The default payload is the uppercase MD5 hex of each password.
            var submitOldPass = StringUtil.md5ToHex(oldPass).toUpperCase()
            var submitNewPass = StringUtil.md5ToHex(newPass).toUpperCase()
            // Stays empty if the flavor has no RSA key or encryption throws; it is sent as the
            // third argument either way.
            var encryptNewPass = ""
            try {
                var rsaPublickKey = Constants.Cont.getRsaPublickKey(provinceName)
                if (StringUtil.isNotEmpty(rsaPublickKey)) {
                    encryptNewPass = RSAUtils.encrypt(newPass, rsaPublickKey)
                }
                // xj、gxb 的密码以rsa加密后提交
                if (StringUtil.isNotEmpty(encryptNewPass) && provinceName in arrayOf("xj", "gxb")) {
                    submitOldPass = RSAUtils.encrypt(oldPass, rsaPublickKey)
                    submitNewPass = RSAUtils.encrypt(newPass, rsaPublickKey)
                }
            } catch (e: Exception) {
                // An exception is only logged; the request still goes out with whatever values
                // were assigned before the throw.
                LogUtils.e("rsa", "ras报错 + " + e.message)
            }
            NetWorkUtil.create()
                    .modifyPassword(submitNewPass, submitOldPass, encryptNewPass)
                    .call({
                        dismissLoadingDialog()
                        toast("修改密码成功")
                        // Result code 1001 lets the calling screen know the password was changed.
                        setResult(1001)
                        finish()
                    }, {
                        dismissLoadingDialog()
                        toast(it.message)
                    })
        }
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "修改密码"
        // onKeyDown depends on this value being set here.
        mIsFirst = intent.getBooleanExtra("isFirst", false)
        // 首次修改密码时不显示返回键
        if (!mIsFirst) {
            toolbar.setNavigationIcon(R.mipmap.icon_freeback_white)
            setSupportActionBar(toolbar)
        }
        immersionBar.titleBar(toolbar)
                .statusBarDarkFont(true, 0.2f)
                .init()
    }

    private fun validate(): Boolean {
        val oldPass = editTextOldPass.text.toString().trim()
        // Only lengths of the trimmed text are checked here: old 6–20, new and confirm 8–20.
        // Content rules are checked at submit.
        if (oldPass.length in 6..20) {
            val newPass = editTextNewPass.text.toString().trim()
            if (newPass.length in 8..20) {
                val confirmNewPass = editTextConfirmNewPass.text.toString().trim()
                if (confirmNewPass.length in 8..20) {
                    return true
                }
            }
        }

        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back press, so a first-time change cannot be dismissed this
        // way.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsFirst) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
