/*
 * Adapts the banner library's ImageLoader to Glide: each banner page loads its path, which can be
 * anything Glide.load accepts, into that page's ImageView.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

/**
 * Banner 用 Glide 加载图片（path 可为资源 id 或地址）
 */
class GlideBannerImageLoader : ImageLoader() {

    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}
