/*
 * Glide bitmap transformation that centre-crops to the requested size and then rounds the corners
 * with a radius given in dp. equals, hashCode and updateDiskCacheKey all depend only on dp, so
 * Glide treats two instances with the same dp as the same transformation in its memory and disk
 * caches.
 */
package net.landelio.chinajoy.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 圆角:先居中裁剪到目标大小,再按给定 dp 圆角。
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "net.landelio.chinajoy.util.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int dp;
    private final int radius;

    public GlideRoundTransform(int dp) {
        this.dp = dp;
        // dp is converted to pixels with the system display density and rounded half up, e.g. 8 dp
        // at density 2.75 gives 22.0 + 0.5, truncated to 22 px.
        this.radius = (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5f);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).dp == dp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + dp;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // dp is added as four big-endian bytes after the id, so different radii produce different
        // disk cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(dp).array());
    }
}
