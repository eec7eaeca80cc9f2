// Stand-in for Banner 1.4 (com.youth.banner, not served by any reachable registry): only the members this app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 轮播图的图片加载器：Banner 为每张图建一个 ImageView，再交给 displayImage 显示 path 指向的图片。
 * 用 Java 写，子类覆写 displayImage 时参数可写成可空或非空。
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
