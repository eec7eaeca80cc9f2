/*
 * Runs the login screen. It collects an account and password, enables the login button only after
 * agreement and non-blank input, and sends the credentials to one of two login endpoints chosen by
 * build flavor. A returned token is saved and base info is then fetched; only when that succeeds
 * is the account remembered and MainActivity opened. A 40101 error instead opens a two-factor SMS
 * web page, whose outcome returns either as an activity result carrying a token or as a sticky
 * EventBus message carrying a code. A per-install UUID is sent as the device id in both flows and
 * is also passed to the notice banner.
 */
package com.solrotra.hjtsupervise.my.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.android.framework.extension.toActivity
import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.android.framework.utils.ActivityManager
import com.android.framework.utils.StartForResultManager
import com.solrotra.hjt.domain.UniCertiErrorData
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.Entity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.home.TransBarWebViewFragment
import com.solrotra.hjtsupervise.my.login.forgotpwd.CheckMobileActivity
import com.solrotra.hjtsupervise.my.login.forgotpwd.ForgotPwdActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.SharedPreXML
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog
import com.solrotra.hjtsupervise.widget.dialog.TipsOneButtonDialog
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity

import encrypt.RSAUtils

import io.reactivex.Observable

import java.net.URLEncoder
import java.util.HashMap
import java.util.UUID

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * registerEventBus is called in onInitView, so event() below receives the MessageEvents posted
 * with update and two-factor codes.
 */
class LoginActivity : MyBaseActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    private var mFirstTime: Long = 0
    /**
     * Rebuilt on each login click and read by toLogin; it is only initialised there, so toLogin
     * must not run before a click.
     */
    private lateinit var mParamsMap: HashMap<String, String>
    /**
     * Trimmed account from the last login click, reused by fetchBaseInfo to store the history user
     * name after whichever login path succeeds.
     */
    private var mLoginName: String = ""
    /**
     * These three fields are filled from the error data of a 40101 login response, each falling
     * back to empty when that data is missing or could not be cast, and are passed to the SMS
     * page.
     */
    private var towFactorAccount: String = ""
    private var towFactorPhone: String = ""
    private var towFactorToken: String = ""
    /**
     * Verification code from the SMS page, set either by the activity result or by a "ResultCode"
     * event, and sent by checkMessageOfDeviceMark.
     */
    private var towFactorSmsCode: String = ""
    /**
     * Device id loaded in onInitView from preferences, or generated and stored once when absent.
     */
    private var towFactorUuid = ""
    /**
     * Set by isFirstLaunch() when the stored version name differs from the installed one or when
     * the check throws.
     */
    private var isFirstLaunch: Boolean = false
    /**
     * Agreement checkbox state toggled by imgAgree; while false, validate() keeps the login button
     * disabled.
     */
    private var mAgreeStatus = false;

    /**
     * Created at most once by initNoticeWebView after its delay; showNoticeWebView does nothing
     * while this is still null.
     */
    internal var mNoticeFragment: MyBaseFragment? = null  // 公示信息单位横幅

    override fun enabledImmersionBar(): Boolean {
        return false
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)

        // The uuid must be ready before initNoticeWebView and any login click, because both read
        // it.
        towFactorUuid = getTowFactorUuid()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        LogUtils.d("open")
        initTitle()
        addListener()
        registerEventBus()
        initChangeUrl()
        initNoticeWebView()
    }

    /**
     * 切换服务地址的按钮始终隐藏
     */
    private fun initChangeUrl() {
        val btnChangeUrl = findViewById<TextView>(R.id.btnChangeUrl)
        btnChangeUrl.visibility = View.GONE
    }


    override fun onStart() {
        super.onStart()
        // Runs the version check on every start; only the first call after an install or version
        // change sets isFirstLaunch to true, because that call stores the new version name.
        requetPermission()

        val historyUserName = LoginUtil.getHistoryUserName(this)
        // Prefills the remembered account only when the field is empty, so returning to this
        // screen does not overwrite what the user has typed.
        if (StringUtil.isNotEmpty(historyUserName)
            && StringUtil.isEmpty(findViewById<EditText>(R.id.editTextIdCard).text.toString())
        ) {
            findViewById<EditText>(R.id.editTextIdCard).setText(historyUserName)
        }
    }

    private fun isFirstLaunch() {
        try {
            // The last seen version name is stored under the package name itself as the key.
            val localVersion = SharedPreXML(this).getString(packageName, "")
            val packageInfo = packageManager.getPackageInfo(packageName, 0)

            // Example: stored A and installed B makes this store B and yield true; the next call
            // then finds them equal and yields false.
            isFirstLaunch = if (packageInfo.versionName == localVersion) {
                false
            } else {
                SharedPreXML(this).setString(packageName, packageInfo.versionName);
                true;
            }
        } catch (e: Exception) {
            // Any failure, such as the package lookup throwing, counts as a first launch.
            isFirstLaunch = true
        }
    }

    private fun requetPermission() {
        isFirstLaunch()
    }

    /**
     * After a permission is granted the version check runs again, as it does in onStart.
     */
    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        isFirstLaunch()
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        showDialogForPermission()
    }

    private fun showDialogForPermission() {
        NormalDialog.Builder(this@LoginActivity)
                .setMessage("该应用需要读取手机信息的权限才能使用")
                .setNegativeButton(
                        "取消",
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog?.dismiss()
                            // Declining leaves the screen by finishing this activity.
                            finish()
                        })
                .setPositiveButton("去授权",
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog?.dismiss()
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", packageName, null)
                            // Opens this app's system settings page; the same request code is
                            // matched in onActivityResult to rerun the check on return.
                            startActivityForResult(intent, 10004)
                        }).create()
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the settings round trip started by showDialogForPermission is handled here; other
        // results go only to the superclass.
        if (requestCode == 10004) {
            requetPermission()
        }
    }

    private fun initTitle() {
        // Clears the toolbar title and navigation icon, so the login screen shows no title text
        // and no back arrow.
        toolbar.title = ""
        textCenterTitle.text = ""
        toolbar.navigationIcon = null

        immersionBar
            .titleBar(findViewById<Toolbar>(R.id.toolbar))
            .keyboardEnable(true)
            .navigationBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f)
            .init()

        setSwipeBackEnable(false)

        // The offsets passed to setSpan below index into this exact string, so any change to its
        // wording requires updating them.
        val text = "我已阅读并同意" + "《用户协议》" + "和" + "《隐私政策》"
        val spanText = SpannableString(text)
        val context = this@LoginActivity
        val userAgreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                LogUtils.d("fontClick", "设置部分文字点击事件")
                WebWiewActivity.toActivity(
                        context,
                        "https://h5.example/const-h5-static/legal-agreement.html",
                        "桂建通用户协议",
                        false
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false // 去除下划线
                ds.setARGB(0xFF, 0x00, 0x79, 0xFE)//设置字体颜色
            }
        }
        // Styled the same way as the agreement span, but opens the privacy policy page instead.
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                LogUtils.d("fontClick", "设置部分文字点击事件")
                WebWiewActivity.toActivity(
                        context,
                        "https://h5.example/const-h5-static/mobile-agreement.html",
                        "桂建通隐私政策",
                        false
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false // 去除下划线
                ds.setARGB(0xFF, 0x00, 0x79, 0xFE)//设置字体颜色
            }
        }

        // Ends are exclusive. 我已阅读并同意 occupies indexes 0–6, so 《用户协议》 covers 7–12 (end 13), 和 sits
        // at 13, and 《隐私政策》 covers 14–19 (end 20, the full text length).
        spanText.setSpan(userAgreementSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanText.setSpan(privacySpan, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textXX.text = spanText
        // Without LinkMovementMethod the ClickableSpans would still be drawn but would never
        // receive taps.
        textXX.movementMethod = LinkMovementMethod.getInstance()
        // Both links live inside textXX, so the separate textXY entry is hidden even though it
        // still has a click listener.
        textXY.visibility = View.GONE
    }

    /**
     * Final step of every login path, called after a token has been saved by toLogin, by
     * checkMessageOfDeviceMark or by the SMS page result.
     */
    private fun fetchBaseInfo(loginName: String) {
        call(
                NetWorkUtil.create().queryBaseInfo(),
                { result ->
                    dismissLoadingDialog()
                    // Login data and the remembered account are stored only once base info
                    // arrives, so a failed fetch leaves the previous history name untouched.
                    LoginUtil.saveLoginData(data = result.data)
                    LoginUtil.saveHistoryUserName(this, loginName)
                    // Finishing before starting MainActivity means pressing back on the main
                    // screen does not return here.
                    finish()
                    toActivity(MainActivity::class.java)
                },
                { error ->
                    dismissLoadingDialog()
                    // Resets the saved token to empty, undoing the step that stored it just before
                    // this call.
                    LoginUtil.saveToken(token = "")
                    toast(error.message)
                }
        )
    }

    private fun addListener() {
        // Sets the initial checkbox image and disables the login button, because mAgreeStatus
        // starts false.
        updateLoginEable()
        buttonLogin.setOnClickListener {
            // The password is trimmed before hashing and encryption, so leading or trailing spaces
            // are never sent.
            val password = editTextPassword.text.toString().trim()
            val idCard = editTextIdCard.text.toString().trim()
            val md5 = StringUtil.md5ToHex(password)
            // By default the password field carries the uppercase hex MD5 of the trimmed password.
            val md5Upper = md5.toUpperCase()

            mParamsMap = HashMap()
            mParamsMap["loginName"] = idCard
            mParamsMap["password"] = md5Upper
            // deviceId carries the stored per-install uuid, the same value the two-factor check
            // sends later.
            mParamsMap["deviceId"] = towFactorUuid

            mLoginName = idCard

            try {
                // The key is looked up per build flavor; when no key is found, passwordStr is sent
                // empty.
                val rsaPublickKey = Constants.Cont.getRsaPublickKey(BuildConfig.FLAVOR)
                val encryptedPassword = if (StringUtil.isEmpty(rsaPublickKey)) {
                    ""
                } else {
                    RSAUtils.encrypt(password, rsaPublickKey)
                }
                mParamsMap["passwordStr"] = encryptedPassword
                // For flavors xj and gxb, a non-empty ciphertext also replaces the MD5 password.
                // Example: gxb with a key sends the ciphertext in both fields, while yn sends MD5
                // in password and the ciphertext in passwordStr.
                if (encryptedPassword.isNotEmpty() && arrayOf("xj","gxb").contains(BuildConfig.FLAVOR)){
                    mParamsMap["password"] = encryptedPassword
                }
            } catch (e: Exception) {
                // An encryption failure is only logged: passwordStr stays unset and the MD5
                // password is still sent.
                LogUtils.e("rsa","ras报错 + ${e.message}")
            }

            toLogin()
        }


        editTextIdCard.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each edit re-evaluates validate(), so the button tracks both fields and the
                // agreement state.
                buttonLogin.isEnabled = validate()
                // The clear icon is shown only while the field has text; the password watcher
                // below follows the same rule.
                if (StringUtil.isEmpty(editTextIdCard.text.toString())) {
                    ivClearUsername.visibility = View.GONE
                } else {
                    ivClearUsername.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        editTextPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                buttonLogin.isEnabled = validate()
                if (StringUtil.isEmpty(editTextPassword.text.toString())) {
                    ivClearPassword.visibility = View.GONE
                } else {
                    ivClearPassword.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        ivClearUsername.setOnClickListener {
            editTextIdCard.setText("")
            editTextIdCard.requestFocus()
        }
        ivClearPassword.setOnClickListener {
            editTextPassword.setText("")
            editTextPassword.requestFocus()
        }

        textViewForgot.setOnClickListener {
            // Only the gxb flavor offers self-service recovery through CheckMobileActivity; every
            // other flavor shows a dialog telling the user to contact staff.
            if (arrayOf("gxb").contains(BuildConfig.FLAVOR)) {
                var intent = Intent()
                var loginName = editTextIdCard.text.toString().trim()
                // A non-empty account shorter than 11 characters is replaced with empty, so only
                // input of 11 or more characters is prefilled. For example, "abc" is passed as ""
                // and an 11-character entry is passed as typed.
                intent.putExtra("loginName", if (loginName.isNotEmpty() && loginName.length < 11) "" else loginName)
                toActivity(CheckMobileActivity::class.java,intent)
            } else {
                TipsOneButtonDialog.Builder(this)
                        .setTitle("提示")
                        .setTitleVisbility(View.VISIBLE)
                        .setMessage("请联系桂建通平台工作人员重置密码")
                        .setPositiveButton(
                                "知道了", DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss();
                        }
                        )
                        .create().show()
            }
        }

        imgAgree.setOnClickListener {
            // Toggling also refreshes the checkbox image and the login button state.
            mAgreeStatus = !mAgreeStatus
            updateLoginEable()
        }


        textXY.setOnClickListener {
            var intent = Intent()
            intent.putExtra("url", "https://h5.example/const-h5-static/mobile-agreement.html")
            intent.putExtra("title", "桂建通用户协议与隐私政策")
            toActivity(WebWiewActivity::class.java, intent)
        }

        textRegister.setOnClickListener {
            // This button never opens registration; it only shows an informational dialog.
            TipsOneButtonDialog.Builder(this)
                    .setTitle("提示")
                    .setTitleVisbility(View.VISIBLE)
                    .setMessage("监管端APP暂不开放账号注册，相关账号已按照组织架构分配至各主管部门。如需新增账号，请在各市桂建通微信工作群中联系客服处理。")
                    .setPositiveButton(
                            "知道了", DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss();
                    }
                    )
                    .create().show()
        }
    }

    private fun toLogin() {
        // On success the loading dialog stays open until fetchBaseInfo finishes; only the error
        // branch dismisses it here.
        showLoadingDialog()
        // Flavors yn and gx use postLoginV2 and all others use postLogin, both with the same
        // parameter map.
        val observe: Observable<Entity<String>> =
                if (arrayOf("yn", "gx").contains(BuildConfig.FLAVOR))
                    NetWorkUtil.create().postLoginV2(mParamsMap)
                else NetWorkUtil.create().postLogin(mParamsMap)
        // On success the returned data is saved as the token, and fetchBaseInfo then continues the
        // login.
        call(
                observe,
                { result ->
                    LoginUtil.saveToken(token = result.data!!)
                    fetchBaseInfo(mLoginName)
                },
                { throwable ->
                    dismissLoadingDialog()
                    var beanError: UniCertiErrorData? = null
                    try {
                        // A failed cast is only logged and leaves beanError null, so the 40101
                        // branch then uses empty strings for account, phone and token.
                        beanError = throwable.errorData as UniCertiErrorData?

                    } catch (e: Exception) {
                        Log.i("转实体类错误", e.message ?: "")
                    }
                    // Codes are compared as strings. 40014 opens the change-password dialog with
                    // the server message, 40101 starts two-factor verification, and any other code
                    // is shown as a toast.
                    if (throwable.code.toString() == "40014") {
                        showDialogModifyPwd(throwable.message)
                    } else if (throwable.code.toString() == "40101") {
                        towFactorAccount = beanError?.userAccount ?: ""
                        towFactorPhone = beanError?.phone ?: ""
                        towFactorToken = beanError?.token ?: ""
                        jumpTowFactorSms()
                    } else {
                        toast(throwable.message)
                    }
                }
        )
    }

    /*
    进行双因子认证，并返回结果
     */
    private fun checkMessageOfDeviceMark() {

        // Uses the token from the 40101 response, the stored uuid and the code delivered by the
        // SMS page.
        val token: String = towFactorToken

        val deviceId: String = towFactorUuid

        val checkSmsCode: String = towFactorSmsCode

        // Because these posts are sticky, a subscriber that registers later still receives the
        // latest state posted for this code.
        EventBus.getDefault().postSticky(MessageEvent(EventCode.TOW_FACETOR_SMS, "ShowLoading", ""))
        showLoadingDialog()

        val observe: Observable<Entity<String>> =
            NetWorkUtil.create().checkMessageOfDeviceMark(token, deviceId, checkSmsCode)

        call(
            observe,
            { result ->
                EventBus.getDefault().postSticky(MessageEvent(EventCode.TOW_FACETOR_SMS, "CloseTwoFacetorSms", ""))
                // The SMS page is told to close first; then the new token is saved and the shared
                // base info step completes the login.
                LoginUtil.saveToken(token = result.data!!)

                fetchBaseInfo(mLoginName)
            },
            { error ->
                EventBus.getDefault().postSticky(MessageEvent(EventCode.TOW_FACETOR_SMS, "DismissLoading", ""))
                // On failure the SMS page is told to hide its loading state and the error is
                // toasted; the two-factor fields keep their values, so another code can be
                // checked.
                dismissLoadingDialog()
                toast(error.message)
            }
        )
    }

    private fun regist() {
        toActivity(RegisterActivity::class.java)
    }

    private fun updateLoginEable() {
        if (mAgreeStatus) imgAgree.setImageResource(R.mipmap.gjt_ico_yz_check)
        else imgAgree.setImageResource(R.mipmap.gjt_ico_yz_uncheck)
        buttonLogin.isEnabled = validate()
    }

    /**
     * Login is allowed only when the agreement is checked and both fields contain non-whitespace
     * text; for example, a password of three spaces keeps the button disabled.
     */
    private fun validate(): Boolean {
        if (!mAgreeStatus) return false

        val userName = editTextIdCard.text.toString()
        if (StringUtil.isEmpty(userName.trim())) return false
        val password = editTextPassword.text.toString()
        if (StringUtil.isEmpty(password.trim())) return false
        return true
    }

    /**
     * Being sticky, this subscriber also receives the last sticky MessageEvent when it registers;
     * delivery on the main thread lets the handlers touch the UI directly.
     */
    @Subscribe(priority = 100, sticky = true, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.UPDATE_APP -> {
                LogUtils.d("update ->", "收到更新 -> 3")
                // The update dialog is skipped while the activity is finishing, so no dialog is
                // shown on a closing screen.
                if (!isFinishing) {
                    LogUtils.e("更新", "登录显示")
                    UpdateUtil.showUpdateDialog(this)
                }
            }
            EventCode.TOW_FACETOR_SMS -> {
                // Only a "ResultCode" message triggers verification; its data becomes the SMS
                // code, or empty when the data is null.
                if (msg.message === "ResultCode") {
                    towFactorSmsCode = msg.data?.toString() ?: ""
                    checkMessageOfDeviceMark()
                }
            }
            else -> {
                //do nothing
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the release of the back key is handled; other keys go straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
            val secondTime = System.currentTimeMillis()
            // Two presses within 2000 ms exit the app. A press at 0 ms shows the toast and is
            // consumed; a second press at 1500 ms posts EXIT_GUIDE_ACTIVIE and finishes all
            // activities, while one at 2500 ms just shows the toast again.
            if (secondTime - mFirstTime > 2000) {
                toast(getString(R.string.exit_app))
                mFirstTime = secondTime
                return true
            } else {
                EventBus.getDefault().post(MessageEvent(EventCode.EXIT_GUIDE_ACTIVIE, "", ""))
                // This path does not return early, so the key event also reaches super.onKeyUp.
                ActivityManager.getInstance().finishActivitys()
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onDestroy() {
        // Posted on every destroy, not only on the double-back exit, before the superclass tears
        // the activity down.
        EventBus.getDefault().post(MessageEvent(EventCode.EXIT_GUIDE_ACTIVIE, "", ""))
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Checks for an app update every time the screen resumes.
        UpdateUtil.checkUpdate(this)
    }

    private fun showDialogModifyPwd(msg: String?) {
        NormalDialog.Builder(this)
            .setTitle("密码强度过低")
            .setMessage(msg)
            .setMsgGravityCenter(false)
            .setPositiveButton("修改密码", DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                var intent = Intent()
                var loginName = editTextIdCard.text.toString().trim()
                // Same rule as the forgot-password link: non-empty input shorter than 11
                // characters is not prefilled.
                intent.putExtra("loginName", if (loginName.isNotEmpty() && loginName.length < 11) "" else loginName)

                //gxb跳转到选择手机号页面，其余跳转到忘记密码页面
                if (arrayOf("gxb").contains(BuildConfig.FLAVOR)) {
                    toActivity(CheckMobileActivity::class.java, intent)
                } else {
                    toActivity(ForgotPwdActivity::class.java, intent)
                }

            })
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .create().show()
    }

    /*** 读取已保存的uuid，没有则生成并保存*/
    private fun getTowFactorUuid(): String {
        var uuid = SharedPreXML(this).getString(packageName.plus(".TowFactorUuid"), "")

        // A random UUID is generated only when none is stored and is saved at once, so later calls
        // return the same value.
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString()
            SharedPreXML(this).setString(packageName.plus(".TowFactorUuid"), uuid)
        }
        return uuid
    }

    private fun jumpTowFactorSms() {
        // The page address comes from the certification host, while the send-code endpoint comes
        // from the app's base host.
        val url: String = Constants.Cont.uniCertiHost + "ent-approve-h5/#/pages/tow-factor/sms"
        val businessUrl: String = Constants.Cont.baseHost + "app/superv/account/V2/sendMessageOfDeviceMark"

        // Building on an empty Uri yields only a query string of the form "?uuid=…&phone=…".
        // appendQueryParameter encodes each value, so businessUrl, which has already passed
        // through URLEncoder, ends up encoded twice.
        val sbUrl = Uri.parse("").buildUpon()

        //uuid
        sbUrl.appendQueryParameter("uuid", towFactorUuid)
        //手机号
        sbUrl.appendQueryParameter("phone", towFactorPhone)
        //账号
        sbUrl.appendQueryParameter("account", towFactorAccount)
        //数据来源
        sbUrl.appendQueryParameter("dataFrom", Constants.Cont.comCertiDataFrom)
        //发送接口标志
        sbUrl.appendQueryParameter("plat", "SUPERV_APP")
        //发送验证码业务地址 编码传递
        sbUrl.appendQueryParameter("businessUrl", URLEncoder.encode(businessUrl, "UTF-8"))
        sbUrl.appendQueryParameter("token", towFactorToken)

        // The query string is appended directly after the page path, with no separator added.
        val targerUrl = "${url}${sbUrl.build()}"

        val intent = Intent()
        intent.putExtra("url", targerUrl)
        // The uuid and token are also passed as extras alongside the URL.
        intent.putExtra("noTitle", true)
        intent.putExtra("uuid", towFactorUuid)
        intent.putExtra("token", towFactorToken)
        intent.setClass(this, PublicWebviewActivity::class.java)

        //二次校验短信
        toActivityForResult(intent, StartForResultManager.StartForResultCallback { resultCode, dataIntent ->

            if (resultCode == Activity.RESULT_OK) {
                // The returned code is stored even when no token comes back. Login continues only
                // on RESULT_OK with a non-empty appToken; any other outcome leaves the user on
                // this screen.
                towFactorSmsCode = dataIntent?.getStringExtra("code") ?: ""
                //数据返回回来，设置返回的TOKEN，无token，那就验证失败
                val authToken: String = dataIntent?.getStringExtra("appToken") ?: ""

                //有token
                if (StringUtil.isNotEmpty(authToken)) {
                    //保存token
                    LoginUtil.saveToken(token = authToken)

                    // Same final step as the password login: fetch base info, then open
                    // MainActivity.
                    fetchBaseInfo(mLoginName)
                }
            }
        })
    }

    /**
     * 公示信息单位横幅
     */
    private fun initNoticeWebView() {
        // Waits 300 ms before adding the banner; the delay runs under the IO dispatcher but
        // suspends rather than blocks, and the rest of the block resumes on the main thread.
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // 延迟300毫秒后再添加横幅
                delay(300)
            }
            // The activity may be destroyed during the wait, so no fragment transaction is
            // attempted in that case.
            if (isDestroyed) return@launch
            // This guard keeps a single banner fragment even if the setup runs again.
            if (mNoticeFragment == null) {
                mNoticeFragment = setFragmentLoadingDialogListener(
                    TransBarWebViewFragment.newNoticeFragment(
                        this@LoginActivity, towFactorUuid
                    )
                )

                (mNoticeFragment as TransBarWebViewFragment).cbSetNoticeDialog = {
                   showNoticeWebView(it)
                }

                // The fragment is added hidden and shows itself only by calling back through
                // cbSetNoticeDialog into showNoticeWebView. commitAllowingStateLoss lets the
                // commit go through even if state was saved during the delay.
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(
                    R.id.noticeFragment_container,
                    mNoticeFragment!!,
                    "NoticeFragment"
                ).hide(mNoticeFragment!!)
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * 显示/隐藏横幅fragment
     */
     fun showNoticeWebView(show_Hide: Boolean) {
        // Ignored when the activity is destroyed or before initNoticeWebView has created the
        // banner.
        if (isDestroyed) return
        if (mNoticeFragment == null) return
        val transaction = supportFragmentManager.beginTransaction()
        if (show_Hide) transaction.show(mNoticeFragment!!).commitAllowingStateLoss()
        else transaction.hide(mNoticeFragment!!).commitAllowingStateLoss()
        // The container is hidden together with the fragment, so a hidden banner takes no layout
        // space.
        noticeFragment_container.visibility = if (show_Hide) View.VISIBLE else View.GONE
    }

}
