/*
 * Turns a file or content Uri into a filesystem path and reads a file fully into a Base64 string,
 * returning null or "" rather than throwing when the input cannot be used.
 */
package net.landelio.chinajoy.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class ImageUtils {

    /** Uri 对应的文件路径:file:// 直接取路径,content:// 查询媒体库的 DATA 列;取不到时为 null */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content Uris are resolved by asking the provider for the media DATA column.
            String[] proj = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(proj[0]);
                    // A provider without that column gives index -1, and the method falls through
                    // to null.
                    if (index >= 0) return cursor.getString(index);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** 图片文件内容的 Base64 文字;文件读不到时为 "" */
    public static String getImgStr(String path) {
        if (TextUtils.isEmpty(path)) return "";
        File file = new File(path);
        if (!file.isFile()) return "";
        // The whole file is read into one array sized from its length.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends.
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) break;
                offset += read;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // NO_WRAP keeps the output on a single line with no inserted line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
