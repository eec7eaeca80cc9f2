package com.solrotra.hjtsupervise

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import backendstub.BackendStub
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import encrypt.RSAUtils
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the app's tests: the backend stand-in runs in-process on localhost:8765 with its seed data,
 * requests run synchronously (io and main schedulers are trampolines), and each test starts logged out
 * with a fresh EventBus and without the process-wide state an earlier test left behind.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun setUpApp() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        BackendStub.start()
        BackendStub.reset()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        LoginUtil.loginOut(RuntimeEnvironment.getApplication())
        LoginUtil.mHistoryName = null
        App.appInitThirdSdk = false
        Constants.Cont.BASE_HOST_NEW = ""
        Constants.NET_WORK_STATUS_ABLE = true
        UpdateUtil.mApkInfo = null
        UpdateUtil.mUpdateDialog = null
        // FileProvider keeps the folders of an earlier test's application
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun tearDownApp() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** Logs in through the app's API the way LoginActivity does, and stores token and user. */
    fun login(loginName: String = "gxadmin", password: String = "Gx@12345") {
        val params = hashMapOf<String, Any>(
            "loginName" to loginName,
            "password" to StringUtil.md5ToHex(password).toUpperCase(),
            "deviceId" to "test-device",
            "passwordStr" to RSAUtils.encrypt(password, Constants.Cont.getRsaPublickKey("gx"))
        )
        LoginUtil.saveToken(token = NetWorkUtil.create().postLoginV2(params).blockingFirst().data!!)
        LoginUtil.saveLoginData(data = NetWorkUtil.create().queryBaseInfo().blockingFirst().data)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen showing tab [index] (its fragment is tagged "tab<index>"): the activity and that fragment. */
    fun mainTab(index: Int): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.showTab(index)
        idle()
        return main to main.supportFragmentManager.findFragmentByTag("tab$index")!!
    }

    /** A new login screen with [name] and [password] typed, the agreement ticked and login tapped. */
    fun signIn(name: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.editTextIdCard).setText(name)
        login.findViewById<EditText>(R.id.editTextPassword).setText(password)
        login.findViewById<View>(R.id.imgAgree).performClick()
        login.findViewById<View>(R.id.buttonLogin).performClick()
        return login
    }

    /** Robolectric lays nothing out: lays the list out and gives its row at [position]. */
    fun RecyclerView.row(position: Int): View {
        idle()
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Robolectric starts no services: FileDownloader's download service is bound in this process, once (the
     * library keeps the connection, and a second service would take over the download reports of the first).
     */
    fun bindDownloadService() {
        if (FileDownloader.getImpl().isServiceConnected) return
        val app = RuntimeEnvironment.getApplication()
        val cls = FileDownloadService.SeparateProcessService::class.java
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), Robolectric.buildService(cls).create().get().onBind(Intent()))
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** The activity this one started last, by class name (null when none). */
    fun startedActivity(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    /** Requests the app sent to the stand-in whose path ends with [pathEnd]. */
    fun requestsTo(pathEnd: String) = BackendStub.requests.filter { it.path.endsWith(pathEnd) }
}
