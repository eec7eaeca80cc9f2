/*
 * Loads images into ImageViews with Glide. Relative paths are first turned into absolute URLs
 * under Constants.BASE_HOST, then passed through FileUrlRsaUtil signing. Both load methods follow
 * the same path: getloadImageUrl, then fixAttachmentRsaUrl, then Glide. The class is a singleton
 * created on first access through the nested Holder object and reached as instance or
 * getInstance().
 */
package com.solrotra.hjtsupervise.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solrotra.hjtsupervise.R

class GlideImageLoadUtil private constructor() {

    private object Holder {

        val INSTANCE = GlideImageLoadUtil()

    }

    companion object {

        /**
         * The JvmName keeps the property getter from clashing with the explicit getInstance()
         * function, since both would otherwise compile to getInstance().
         */
        @get:JvmName("instanceValue")
        val instance: GlideImageLoadUtil
            get() = Holder.INSTANCE

        fun getInstance() = instance

    }

    fun loadImageFromUrl(
        url: String?,
        view: ImageView,
        defaultImg: Int = R.mipmap.img_80x80,
        errorImg: Int = R.mipmap.img_80x80,
        fallbackImg: Int = R.mipmap.img_80x80): Unit {
        val loadUrl = FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(getloadImageUrl(url))
        // Glide is bound to the view's context, so the request follows that context's lifecycle.
        Glide.with(view.context)
            .load(loadUrl)
            .apply(getOption(defaultImg,errorImg,fallbackImg))
            .into(view)
    }

    fun getloadImageUrl(url: String?): String? {

        // Null, empty and any http or https URL are returned unchanged. A leading slash is
        // dropped, so /img/a.png and img/a.png both become BASE_HOST followed by img/a.png.
        if(url != null && StringUtil.isNotEmpty(url) && !url.startsWith("http")){
            if(url.startsWith("/")){
                return "${Constants.BASE_HOST}${url.substring(1)}"
            } else {
                return "${Constants.BASE_HOST}${url}"
            }
        }
        return url
    }

    fun getOption(    defaultImg: Int = R.mipmap.img_80x80,
                      errorImg: Int = R.mipmap.img_80x80,
                      fallbackImg: Int = R.mipmap.img_80x80) : RequestOptions {
        return RequestOptions()
            .placeholder(defaultImg)
            .error(errorImg)
            .fallback(fallbackImg)
    }

    fun loadImage(context: Context,url: String?,view: ImageView,options: RequestOptions?) : Unit {

        val loadUrl = FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(getloadImageUrl(url))
        // When options is null, plain RequestOptions are used, so no placeholder, error or
        // fallback image is set.
        Glide.with(context)
            .load(loadUrl)
            .apply(options ?: RequestOptions())
            .into(view)

    }
}
