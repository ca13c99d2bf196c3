/*
 * Installs itself as the process's default uncaught-exception handler, writes a text report for
 * each crash into a crash folder under the app's files directory, then hands the exception on to
 * the handler that was installed before. init() must run first: it both installs the handler and
 * supplies the context the report needs. The report holds the time, version name, device, thread
 * name and the full stack trace.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的记录:把崩溃信息写入 files/crash/ 下的日志文件,再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        // The application context is kept when available because this singleton lives as long as
        // the process and would otherwise hold on to whatever context was passed.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init again is harmless: once this instance is the default, the saved handler is
        // not replaced by this instance, which would make uncaughtException call itself endlessly.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        saveCrashInfo(thread, ex);
        // Handing on to the previous handler keeps the platform's usual crash behaviour; with none
        // saved, the method returns after logging and writing the report.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        // Before init there is no context to reach the files directory, so no report is written.
        if (context == null) return;
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Locale.US keeps the digits in the timestamp ASCII whatever the device language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        printWriter.println("time=" + time);
        printWriter.println("version=" + AppUtils.getVersionName(context));
        printWriter.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
        printWriter.println("thread=" + thread.getName());
        ex.printStackTrace(printWriter);
        printWriter.flush();

        File dir = new File(context.getFilesDir(), "crash");
        // If the folder is missing and cannot be created, the report is dropped without a message.
        if (!dir.exists() && !dir.mkdirs()) return;
        // The millisecond time in the name gives each crash its own file.
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
        try (FileWriter out = new FileWriter(file)) {
            out.write(writer.toString());
        } catch (IOException e) {
            Log.e(TAG, "cannot write crash log", e);
        }
    }
}
