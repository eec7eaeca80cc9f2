/*
 * Tests MessageDetialActivity against the backend stub. Opening an unread message sends
 * queryMessageDetails and then updateMessageStatus for the same eaf_id. It fills the title, time,
 * HTML body and recipient list, and shows the sign button. A private progress method is called by
 * reflection to check the percent text. Tapping an attachment downloads it, and a second tap opens
 * it with an ACTION_VIEW intent through the app's FileProvider. Without an id the screen toasts
 * and finishes; a message opened without is_read gets only the detail query and, here, no sign
 * button.
 */
package com.solrotra.hjtsupervise.message.detail

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import com.solrotra.hjtsupervise.AppTest
import com.solrotra.hjtsupervise.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class MessageDetialActivityTest : AppTest() {

    @Test
    fun detailMarksReadShowsRecipientsAndOpensDownloadedAttachment() {
        login()
        // Bound before the activity is built, so the attachment download below has its service.
        bindDownloadService()
        val intent = Intent().putExtra("eaf_id", "MSG0001").putExtra("is_read", 0)
        val a = Robolectric.buildActivity(MessageDetialActivity::class.java, intent).setup().get()
        // The details are fetched first; the mark-read call follows because is_read is 0.
        assertEquals(listOf("queryMessageDetails", "updateMessageStatus"), requestsTo("MessageShare").map { it.query["action"] })
        assertTrue(requestsTo("MessageShare").all { it.body.contains("\"eaf_id\":\"MSG0001\"") })
        assertEquals("关于开展2024年第25批农民工工资支付专项检查工作的通知", a.findViewById<TextView>(R.id.textTitle).text)
        assertEquals("2024-05-28 08:00", a.findViewById<TextView>(R.id.textTime).text)
        val web = a.findViewById<FrameLayout>(R.id.layoutContent).getChildAt(0) as WebView
        // The body goes through loadDataWithBaseURL, so the check searches the HTML data rather
        // than a URL.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("联系电话：0771-0000000"))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnSign).visibility)
        // 收件人及状态：nnadmin 已确认，本人未启封
        val signs = a.findViewById<RecyclerView>(R.id.recyclerViewSign)
        assertEquals(4, signs.adapter!!.itemCount)
        assertEquals("未启封", signs.row(0).findViewById<TextView>(R.id.textStatus).text)
        assertEquals("已确认", signs.row(1).findViewById<TextView>(R.id.textStatus).text)

        val files = a.findViewById<RecyclerView>(R.id.recyclerViewFile)
        // 下载进度按百分比显示
        MessageDetialActivity::class.java.getDeclaredMethod("updataFileDownView", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
            .apply { isAccessible = true }.invoke(a, 0, 512, 1024, 1)
        // The reflected call passes 0, 512, 1024 and 1, and the row shows 512 out of 1024 as
        // "50%".
        assertEquals("50%", files.row(0).findViewById<TextView>(R.id.textStatus).text)

        files.row(0).performClick()
        // The download completes outside the test thread, so the loop alternates real sleeps with
        // idling the main looper for up to 100 rounds of 50 ms, about 5 s, until the read label
        // appears.
        for (i in 0 until 100) {
            if (files.row(0).findViewById<View>(R.id.textRead).visibility == View.VISIBLE) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertEquals(View.VISIBLE, files.row(0).findViewById<View>(R.id.textRead).visibility)
        // The stub must have served the attachment file itself.
        assertTrue(backendstub.BackendStub.requests.any { it.path == "/aigx/files/msg/site-photo.png" })
        files.row(0).performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("image/png", open.type)
        assertEquals("com.solrotra.hjtsupervise.fileprovider", open.data!!.authority)
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The saved name joins the attachment title and the message id and keeps the .png
        // extension.
        assertEquals("现场照片_MSG0001.png", open.data!!.lastPathSegment)
        val file = File(a.getExternalFilesDir(null), "download/现场照片_MSG0001.png")
        // The saved file must match the stub's resource byte for byte.
        assertEquals(javaClass.getResourceAsStream("/backendstub/files/msg/site-photo.png")!!.readBytes().toList(), file.readBytes().toList())
    }

    @Test
    fun missingIdClosesAndReadMessageIsNotMarkedAgain() {
        login()
        val bad = Robolectric.buildActivity(MessageDetialActivity::class.java, Intent()).setup().get()
        // With no eaf_id the screen toasts and finishes instead of querying.
        assertTrue(ShadowToast.showedToast("参数错误，请重试"))
        assertTrue(bad.isFinishing)

        val a = Robolectric.buildActivity(MessageDetialActivity::class.java, Intent().putExtra("eaf_id", "MSG0002")).setup().get()
        // distinct() over every MessageShare action shows that no updateMessageStatus was sent for
        // MSG0002, which was opened without is_read.
        assertEquals(listOf("queryMessageDetails"), requestsTo("MessageShare").mapNotNull { it.query["action"] }.distinct())
        // 非回执消息不显示签收
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnSign).visibility)
        assertFalse(a.isFinishing)
    }
}
