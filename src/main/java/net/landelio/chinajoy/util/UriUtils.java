/*
 * Writes a bitmap as a JPEG at quality 90 into the public Pictures directory under the given file
 * name, then asks the media scanner to index it. Exactly one of the two callbacks is posted to the
 * main thread.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.landelio.chinajoy.app.AppMgr;

/**
 * 图片保存到相册
 */
public class UriUtils {

    /**
     * 把图片以 JPEG 存入 Pictures 目录并通知媒体库。
     * 成功时执行 success,失败时执行 failed(均在主线程,可为 null)。
     */
    public static void saveImageToGallery(Bitmap bitmap, String fileName, Runnable success, Runnable failed) {
        Context context = AppMgr.getContext();
        boolean ok = false;
        if (bitmap != null && context != null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // If the directory neither exists nor can be created, ok stays false and failed runs.
            if (dir.exists() || dir.mkdirs()) {
                File file = new File(dir, fileName);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // ok is true only when compress reports success; an IOException also leaves it
                    // false.
                    ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (ok) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
            }
        }
        Runnable callback = ok ? success : failed;
        if (callback != null) {
            // The callback is always posted, even when the caller is on the main thread, so it
            // runs after this method returns.
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }
}
