/*
 * Thin Glide wrappers: two overloads load an image from a string address or a resource id straight
 * into an ImageView, and download hands the decoded Drawable to a DownloadListener instead of a
 * view.
 */
package net.landelio.chinajoy.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import net.landelio.chinajoy.app.AppMgr;
import net.landelio.chinajoy.callback.DownloadListener;

/**
 * Glide 图片加载
 */
public class ImageLoaderHelper {

    /** 加载网络地址或本地路径 */
    public static void loadImage(ImageView imageView, String url) {
        // Glide is bound to the view's context, so the load follows that screen's lifecycle.
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /** 加载资源图片 */
    public static void loadImage(ImageView imageView, int resId) {
        Glide.with(imageView.getContext()).load(resId).into(imageView);
    }

    /** 下载图片,完成后在主线程回调 success,失败回调 fail */
    public static void download(String url, final DownloadListener<Drawable> listener) {
        // The request is tied to AppMgr.getContext() rather than a view, and its result reaches
        // the listener only through this target's Glide callbacks.
        Glide.with(AppMgr.getContext()).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                listener.success(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The listener gets no error detail, only the fact that loading failed.
                listener.fail();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
