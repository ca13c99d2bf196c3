/*
 * Empties the app's internal and external cache folders by deleting every file and subfolder
 * beneath them depth-first, leaving the two folders themselves in place.
 */
package net.landelio.chinajoy.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存清理
 */
public class DataCleanManagerUtils {

    /** 清空应用的内部缓存和外部缓存目录(目录本身保留) */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // The external cache folder is null when external storage is unavailable, so null simply
        // returns.
        if (dir == null || !dir.isDirectory()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                // Contents go first because File.delete removes a directory only when it is empty.
                deleteContents(child);
            }
            child.delete();
        }
    }
}
