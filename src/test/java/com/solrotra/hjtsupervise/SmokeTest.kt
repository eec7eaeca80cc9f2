package com.solrotra.hjtsupervise

import com.solrotra.hjtsupervise.guide.GuideActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun launches() {
        val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        assertNotNull(activity)
    }
}
