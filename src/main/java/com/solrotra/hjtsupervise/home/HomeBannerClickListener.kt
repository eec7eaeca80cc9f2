/*
 * Banner click handler that ignores every clicked position.
 */
package com.solrotra.hjtsupervise.home

import com.youth.banner.listener.OnBannerListener

internal object HomeBannerClickListener : OnBannerListener {
    override fun OnBannerClick(position: Int) {
    }
}
