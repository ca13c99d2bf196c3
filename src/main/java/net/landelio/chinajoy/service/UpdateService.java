/*
 * Downloads a file from a server address and saves it as an .apk in the app's download folder,
 * reporting progress with toasts. download builds the target file and the request on the caller's
 * thread. OkHttp then runs the call on its own thread and invokes the callback there. Every toast
 * is posted to the main looper so it can be shown from that callback.
 */
package net.landelio.chinajoy.service;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本安装包到应用的外部文件目录 Download/(没有外部存储时用内部 files/),
 * 开始和结束时用 Toast 提示。
 */
public class UpdateService {

    private static final String TAG = "UpdateService";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();

    public UpdateService(Context context) {
        // Keeps the application Context when there is one, so a pending download does not hold on
        // to an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 下载 url 指向的文件,保存为 "name.apk" */
    public void download(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            toast("下载失败:没有下载地址");
            return;
        }
        // An empty name falls back to "update", e.g. name "" gives update.apk; FileOutputStream
        // overwrites an existing file of the same name.
        final File file = new File(downloadDir(), (TextUtils.isEmpty(name) ? "update" : name) + ".apk");
        Request request = new Request.Builder().url(OkHttpReleaseUtil.serverUrl(url)).build();
        toast("开始下载 " + file.getName());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "download failed", e);
                toast("下载失败,请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return
                // after an HTTP error.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        toast("下载失败:" + response.code());
                        return;
                    }
                    save(body.byteStream(), file);
                    toast("下载完成:" + file.getAbsolutePath());
                } catch (IOException e) {
                    Log.w(TAG, "download failed", e);
                    // Deletes the partly written file so an incomplete .apk is not left behind.
                    file.delete();
                    toast("下载失败,请检查网络");
                }
            }
        });
    }

    private File downloadDir() {
        // Returns null when external storage is unavailable; the internal files/Download folder is
        // used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void save(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1, writing only the bytes actually read in
            // each pass.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void toast(final String msg) {
        // Callbacks arrive on OkHttp's worker threads, which have no looper for a Toast, so
        // showing the toast is posted to the main thread.
        handler.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }
}
