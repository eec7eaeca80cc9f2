/*
 * Lets the user view and change the server endpoints the app uses: the API host, the H5 web host,
 * the unified-login host and its client id. When the screen starts, the text boxes are filled from
 * the current values in Constants, and the stored token is shown. Picking an environment radio
 * button only rewrites the text boxes. Only the save button copies the boxes back into Constants,
 * persists them through NetUtil and closes the screen. A separate button opens any typed URL in
 * the in-app web view.
 */
package com.solrotra.hjtsupervise

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.util.Checker
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.NetUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity

class ChangeHostUrlActivity : MyBaseActivity() {

    /**
     * Holds the host from the latest radio choice or the startup value. The save handler reads the
     * edit box into a local of the same name, so whatever was typed last wins over this field.
     */
    var host = ""
    /**
     * Holds the login host from the latest login-host radio choice. Saving reads editUniCerti
     * instead.
     */
    var hostUniCerti = ""
    /**
     * Holds the client id from the latest client-id radio choice. Saving reads editClientId
     * instead.
     */
    var clientId = ""

    /**
     * Blanks the toolbar's own title so only the centered "设置Host" text shows. It then installs
     * the toolbar as the action bar and lets immersionBar fit it under the status bar.
     */
    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<TextView>(R.id.textCenterTitle).text = "设置Host"

        setSupportActionBar(findViewById(R.id.toolbar))

        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar)).statusBarDarkFont(true, 0.2f).init()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_change_host_url
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        // Shows the token for inspection only. The save handler never reads evToken back.
        findViewById<EditText>(R.id.evToken).setText(LoginUtil.getToken(this))

        // Falls back to the built-in Constants.BASE_HOST when StringUtil.isEmpty reports no saved
        // override. For example, BASE_HOST_NEW = "" displays BASE_HOST instead.
        host = if (StringUtil.isEmpty(Constants.Cont.BASE_HOST_NEW)) {
            Constants.BASE_HOST
        } else {
            Constants.Cont.BASE_HOST_NEW
        }
        findViewById<EditText>(R.id.edit).setText(host)

        // The web host, login host and client id are shown exactly as held in Constants, with no
        // fallback like the API host has.
        val webHost: String = Constants.Cont.webHost
        findViewById<EditText>(R.id.editWebHost).setText(webHost)
        hostUniCerti = Constants.Cont.uniCertiHost

        findViewById<EditText>(R.id.editUniCerti).setText(hostUniCerti)
        clientId = Constants.Cont.baseUniCertiClientId
        findViewById<EditText>(R.id.editClientId).setText(clientId)

        // Reads all four boxes, trimmed, into Constants, then passes those same Constants values
        // to NetUtil. This keeps the in-memory and stored copies equal. Nothing is validated here,
        // so a blank box is stored as an empty string. The web host goes to
        // Constants.BASE_WEB_HOST_NEW, while the other three go under Constants.Cont.
        findViewById<Button>(R.id.btnHost).setOnClickListener {
            val host = findViewById<EditText>(R.id.edit).text.toString().trim()

            Constants.Cont.BASE_HOST_NEW = host

            val webHost = findViewById<EditText>(R.id.editWebHost).text.toString().trim()
            Constants.BASE_WEB_HOST_NEW = webHost

            val hostUniCerti = findViewById<EditText>(R.id.editUniCerti).text.toString().trim()
            Constants.Cont.UNI_CERTI_HOST_NEW = hostUniCerti

            val clientId = findViewById<EditText>(R.id.editClientId).text.toString().trim()
            Constants.Cont.BASE_UNI_CERTI_CLIENT_ID_NEW = clientId

            NetUtil.saveApiHost(Constants.Cont.BASE_HOST_NEW)
            NetUtil.saveH5Host(Constants.BASE_WEB_HOST_NEW)
            NetUtil.saveUniCertiApiHost(Constants.Cont.UNI_CERTI_HOST_NEW)
            NetUtil.saveBaseUniCertiClientId(Constants.Cont.BASE_UNI_CERTI_CLIENT_ID_NEW)
            finish()
        }

        // Each radio label holds an environment prefix followed by a URL. The selected label is
        // reduced to the URL and becomes the new host. Any id not listed yields "". That empty
        // host still overwrites the host box and sets the web host box to just the path.
        findViewById<RadioGroup>(R.id.radioGroupHost).setOnCheckedChangeListener { group, checkedId ->

            var s = when (checkedId) {
                R.id.RadioButton1 -> {
                    findViewById<RadioButton>(R.id.RadioButton1).text.toString().trim()
                }
                R.id.RadioButton3 -> {
                    findViewById<RadioButton>(R.id.RadioButton3).text.toString().trim()
                }
                R.id.RadioButton4 -> {
                    findViewById<RadioButton>(R.id.RadioButton4).text.toString().trim()
                }
                R.id.RadioButton6 -> {
                    findViewById<RadioButton>(R.id.RadioButton6).text.toString().trim()
                }
                R.id.RadioButton8 -> {
                    findViewById<RadioButton>(R.id.RadioButton8).text.toString().trim()
                }
                R.id.RadioButton10 -> {
                    findViewById<RadioButton>(R.id.RadioButton10).text.toString().trim()
                }
                R.id.RadioButton2 -> {
                    findViewById<RadioButton>(R.id.RadioButton2).text.toString().trim()
                }
                R.id.RadioButton5 -> {
                    findViewById<RadioButton>(R.id.RadioButton5).text.toString().trim()
                }
                R.id.RadioButton7 -> {
                    findViewById<RadioButton>(R.id.RadioButton7).text.toString().trim()
                }
                R.id.RadioButton9 -> {
                    findViewById<RadioButton>(R.id.RadioButton9).text.toString().trim()
                }
                else -> {
                    ""
                }
            }

            s = s.replace("生产环境:", "")
            s = s.replace("测试环境:", "")

            host = s

            findViewById<EditText>(R.id.edit).setText(host)
            findViewById<EditText>(R.id.editWebHost).setText(host + "const-supervisor-app-h5/")
            // Fills the matching login host and client id for each known host by exact string
            // comparison. A host missing from this list, including "", leaves both boxes as they
            // were.
            when (host) {
                "https://prod-f.example/" -> {
                    // For this host the login host is set, but the client id box is cleared to an
                    // empty string.
                    findViewById<EditText>(R.id.editUniCerti).setText("https://login-prod.example/")
                    findViewById<EditText>(R.id.editClientId).setText("")
                }

                "http://10.96.200.175/" -> {
                    findViewById<EditText>(R.id.editUniCerti).setText("http://login-test.example:18080/")
                    findViewById<EditText>(R.id.editClientId).setText("YOUR_CLIENT_ID_3")
                }

                "http://10.96.200.176/" -> {
                    findViewById<EditText>(R.id.editUniCerti).setText("http://login-test.example:18080/")
                    findViewById<EditText>(R.id.editClientId).setText("YOUR_CLIENT_ID_4")
                }
                "http://10.208.8.39:8080/" -> {
                    findViewById<EditText>(R.id.editUniCerti).setText("http://login-test.example:18080/")
                    findViewById<EditText>(R.id.editClientId).setText("YOUR_CLIENT_ID_8")
                }
                "http://10.96.200.178/" -> {
                    findViewById<EditText>(R.id.editUniCerti).setText("http://login-test.example:18080/")
                    findViewById<EditText>(R.id.editClientId).setText("YOUR_CLIENT_ID_5")
                }
                "http://10.96.200.189/" -> {
                    findViewById<EditText>(R.id.editUniCerti).setText("http://login-test.example:18080/")
                    findViewById<EditText>(R.id.editClientId).setText("YOUR_CLIENT_ID_6")
                }

                "https://prod-a.example/" -> {
                    findViewById<EditText>(R.id.editUniCerti).setText("https://login-prod.example/")
                    findViewById<EditText>(R.id.editClientId).setText("YOUR_CLIENT_ID_1")
                }
                "https://prod-d.example/" -> {
                    findViewById<EditText>(R.id.editUniCerti).setText("https://login-prod.example/")
                    findViewById<EditText>(R.id.editClientId).setText("YOUR_CLIENT_ID_9")
                }
                "https://prod-c.example/" -> {
                    findViewById<EditText>(R.id.editUniCerti).setText("https://login-prod.example/")
                    findViewById<EditText>(R.id.editClientId).setText("YOUR_CLIENT_ID_7")
                }
                "https://prod-b.example/" -> {
                    findViewById<EditText>(R.id.editUniCerti).setText("https://login-prod.example/")
                    findViewById<EditText>(R.id.editClientId).setText("YOUR_CLIENT_ID_2")
                }
                "https://prod-e.example/" -> {
                    findViewById<EditText>(R.id.editUniCerti).setText("https://login-prod.example/")
                    findViewById<EditText>(R.id.editClientId).setText("YOUR_CLIENT_ID_10")
                }

            }

        }


        // Works the same way as the host group but replaces only the login-host box. Because it
        // runs separately, choosing here after a host choice overrides the login host that the
        // host group filled in.
        findViewById<RadioGroup>(R.id.radioGroupHostUniCerti).setOnCheckedChangeListener { group, checkedId ->

            var s = when (checkedId) {
                R.id.RadioButtonUniCerti1 -> {
                    findViewById<RadioButton>(R.id.RadioButtonUniCerti1).text.toString().trim()
                }
                R.id.RadioButtonUniCerti2 -> {
                    findViewById<RadioButton>(R.id.RadioButtonUniCerti2).text.toString().trim()
                }
                else -> {
                    ""
                }
            }

            // Uses the same prefix stripping as the host labels, so only the URL part lands in the
            // box.
            s = s.replace("生产环境:", "")
            s = s.replace("测试环境:", "")

            hostUniCerti = s

            findViewById<EditText>(R.id.editUniCerti).setText(hostUniCerti)
        }



        // Replaces only the client-id box, again overriding any id set by the host group. An
        // unlisted id writes "".
        findViewById<RadioGroup>(R.id.radioGroupClientId).setOnCheckedChangeListener { group, checkedId ->

            var s = when (checkedId) {
                R.id.RadioButtonClientId1 -> {
                    findViewById<RadioButton>(R.id.RadioButtonClientId1).text.toString().trim()
                }
                R.id.RadioButtonClientId2 -> {
                    findViewById<RadioButton>(R.id.RadioButtonClientId2).text.toString().trim()
                }
                else -> {
                    ""
                }
            }

            s = s.replace("生产环境:", "")
            s = s.replace("测试环境:", "")

            clientId = s

            findViewById<EditText>(R.id.editClientId).setText(clientId)
        }

        // Trims the typed URL and does nothing unless Checker reports it non-empty. Otherwise the
        // URL is passed through Constants.Cont.fixWebLink and sent to PublicWebviewActivity under
        // the "url" extra, with "noTitle" set to true.
        findViewById<Button>(R.id.btnOpenUrl).setOnClickListener {
            //跳转到网络h5界面
            val intent = Intent()
            var webUrl: String = findViewById<EditText>(R.id.evUrl).getText().toString()
            webUrl = webUrl.trim()
            if (Checker.isNotEmpty(webUrl)) {
                val link = Constants.Cont.fixWebLink(webUrl)

                intent.putExtra("url", link)
                intent.putExtra("noTitle", true)
                toActivity(this, PublicWebviewActivity::class.java, intent)
            }
        }
    }

}
