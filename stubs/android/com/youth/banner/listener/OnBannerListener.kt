// Stand-in for Banner 1.4 (com.youth.banner, not served by any reachable registry): only the members this app calls.
package com.youth.banner.listener

/** 轮播图点击监听，position 是被点的第几张图（从 0 起） */
fun interface OnBannerListener {
    fun OnBannerClick(position: Int)
}
