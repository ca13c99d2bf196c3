/*
 * Adapts the banner library's image loader to Glide, loading whatever path object the banner
 * supplies into the given ImageView.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 轮播图的图片加载(Glide)
 */
public class ImageLoader extends com.youth.banner.loader.ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
