package com.solrotra.hjtsupervise

import android.app.Activity
import android.os.Looper
import backendstub.BackendStub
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the app's tests: the backend stand-in runs in-process on localhost:8765 with its seed data,
 * requests run synchronously (io and main schedulers are trampolines), and each test starts logged out
 * with a fresh EventBus.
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

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** The activity this one started last, by class name (null when none). */
    fun startedActivity(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    /** Requests the app sent to the stand-in whose path ends with [pathEnd]. */
    fun requestsTo(pathEnd: String) = BackendStub.requests.filter { it.path.endsWith(pathEnd) }
}
