/*
 * Path helpers: check that a path names an existing regular file, turn a path into a File or null,
 * and find or create an images folder under a cache directory.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具
 */
public class FileHelper {

    /** 路径是否指向一个已存在的文件 */
    public static boolean isFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.isFile();
    }

    /** 图片处理用的缓存目录 cache/images,不存在时创建 */
    public static File getImageDir(Context context) {
        // The external cache is preferred; when external storage is unavailable it is null and the
        // internal cache is used.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Null or empty path gives null rather than a File for "".
     */
    public static File getFileByPath(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }
}
