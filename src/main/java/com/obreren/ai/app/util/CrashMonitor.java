/*
 * Records uncaught exceptions into an append-only log under the app's external cache directory,
 * then lets the previously installed handler finish the crash. register must run first: it stores
 * the application context weakly, remembers the prior default handler and installs this singleton
 * in its place. When a thread dies, uncaughtException gathers the app version and Build fields
 * once and caches them in mInfoMap. It appends these with the stack trace to crash/crash.log, then
 * hands off to the saved handler or kills the process. getCrashFile locates the same file for
 * other code.
 */
package com.obreren.ai.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashMonitor implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashMonitor";

    /**
     * The nested Holder class creates the single instance on the first call, relying on class
     * initialization for thread safety.
     */
    public static CrashMonitor getInstance() {
        return Holder.INSTANCE;
    }

    private static final String CRASH_FILE_NAME = "crash.log";

    private static class Holder {
        private static final CrashMonitor INSTANCE = new CrashMonitor();
    }

    // 存储崩溃时的状态信息
    private final Map<String, String> mInfoMap = new HashMap<>();

    // 默认UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    // 弱引用持有 Context
    private WeakReference<Context> mContextRef;

    /**
     * 注册全局未捕获异常监听器
     */
    public void register(Context context) {
        // The previous default handler has to be read before this instance replaces it, or it
        // could not be called later.
        mContextRef = new WeakReference<>(context.getApplicationContext());
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashMonitor为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        // 确保文件存在
        ensureCrashFileExists(context.getApplicationContext());
    }

    private void ensureCrashFileExists(Context context) {
        try {
            // Nothing is created when external storage isn't mounted, and creation errors are only
            // logged.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File(context.getExternalCacheDir(), "crash");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File crashFile = new File(dir, CRASH_FILE_NAME);
                if (!crashFile.exists()) {
                    crashFile.createNewFile();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to create crash log file", e);
        }
    }

    public static File getCrashFile(Context context) {
        // Returns null when storage isn't mounted or the file doesn't exist. register creates the
        // file empty, so a non-null result may hold no reports.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(context.getExternalCacheDir(), "crash");
            File crashFile = new File(dir, CRASH_FILE_NAME);

            if (crashFile.exists()) {
                return crashFile;
            }
        }
        return null;
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 捕获弱引用
        Context context = mContextRef.get();
        // If the weak reference has been cleared, no report is written but the handler chain still
        // runs.
        if (context != null) {
            // 收集设备参数信息
            if (mInfoMap.isEmpty()) {
                mInfoMap.putAll(collectDeviceInfo(context));
            }
            // 保存错误报告文件
            saveCrashInfo2File(collectCrashInfo(mInfoMap, ex), context);
        }
        // 如果系统提供了默认的异常处理器，则交给系统去结束我们的程序，否则就由我们自己结束自己
        if (mDefaultHandler != null) {
            // Delegating lets the earlier handler finish the crash as it would without this
            // monitor.
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            // System.exit runs only if killProcess returns.
            System.exit(0);
        }
    }

    /**
     * 收集设备参数信息
     */
    private static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> map = new HashMap<>();
        PackageInfo info;
        try {
            // If the package can't be found, the error is only logged and the map lacks the
            // version keys.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                String appVersionName = info.versionName == null ? "null" : info.versionName;
                String appVersionCode = "" + info.versionCode;
                map.put("versionName", appVersionName);
                map.put("versionCode", appVersionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occurred when collect package info", e);
        }
        // 使用反射来收集设备信息.在Build类中包含各种设备信息,
        // 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
        Field[] fields = Build.class.getDeclaredFields();
        Object o;
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                o = field.get(null);
                if (o != null) {
                    map.put(field.getName(), o.toString());
                    Log.d(TAG, field.getName() + " : " + o);
                }
            } catch (Exception e) {
                Log.e(TAG, "an error occurred when collect crash info", e);
            }
        }
        return map;
    }

    /**
     * 收集错误信息
     */
    private static String collectCrashInfo(Map<String, String> map, Throwable ex) {
        // Each entry becomes one key=value line, in HashMap iteration order, followed by the stack
        // trace text.
        StringBuilder stringBuffer = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            stringBuffer.append(key).append("=").append(value).append("\n");
        }
        stringBuffer.append(collectThrowableInfo(ex));
        return stringBuffer.toString();
    }

    /**
     * 收集错误信息
     */
    private static String collectThrowableInfo(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // After the top-level trace, the loop prints each cause in the chain as a separate trace.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        return writer.toString();
    }

    /**
     * 将捕获的导致崩溃的错误信息保存到外部文件
     *
     * @param crashInfo 错误信息字符串
     */
    private static void saveCrashInfo2File(String crashInfo, Context context) {

        // Each report starts with a banner carrying the local time, so appended reports stay
        // apart.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        crashInfo = "\n======================== " + time + " ========================\n" + crashInfo;

        // 已挂载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 创建 APP cache 文件夹; 首先获取到外部 cache 路径
            File dir = new File(context.getExternalCacheDir(), "crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 崩溃文件路径
            File crashFile = new File(dir, CRASH_FILE_NAME);
            // 打开文件流写数据
            try (FileOutputStream fos = new FileOutputStream(crashFile, true)) {
                fos.write(crashInfo.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
