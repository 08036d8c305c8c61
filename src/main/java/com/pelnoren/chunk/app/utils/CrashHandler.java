/*
 * Installs itself as the process-wide default uncaught exception handler. When a thread dies, it
 * writes a crash report to storage, then either notifies a listener or passes the exception to the
 * handler that was installed before it. A report holds device info, gathered once from fixed app
 * fields and by reflection over Build and sorted by key, followed by the stack trace of the
 * exception and of each cause. init must run before any exception is handled, because path
 * selection reads the stored Context.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.permission.PermissionModel;
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 描述：程序默认捕获异常信息
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * This string constant is also the monitor for init and uncaughtException. A string literal is
     * shared, so the lock is common to all instances.
     */
    public final String TAG = "CrashHandler";

    private ICrashHandlerListener mICrashHandlerListener;
    /**
     * Filled on the first collection and never cleared, so device info is gathered once per
     * instance.
     */
    private final HashMap<String, String> mDeviceInfoMap = new HashMap<>();

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    //程序的Context对象
    private Context mContext;

    //CrashHandler实例
    private static final ReentrantLock insLocker;
    /**
     * Held only weakly. Until init registers the instance with Thread, ins() may build a fresh one
     * once the previous one has been collected.
     */
    private static WeakReference<CrashHandler> instance;

    private CrashHandler() {
        LogUtil.w(TAG, "INIT");
    }

    static {
        insLocker = new ReentrantLock();
    }

    public static CrashHandler ins() {
        CrashHandler ins = null;
        try {
            insLocker.lock();
            // Creates an instance when none exists yet or the old one was garbage collected. The
            // lock stops two threads from both creating one.
            if (instance == null || (ins = instance.get()) == null) {
                ins = new CrashHandler();
                instance = new WeakReference<>(ins);
            }
        } finally {
            insLocker.unlock();
        }
        return ins;
    }

    /**
     * 初始化,多线程安全
     *
     * @param context 初始化
     */
    public void init(Context context, ICrashHandlerListener listener) {
        synchronized (TAG) {
            this.mContext = context;
            this.mICrashHandlerListener = listener;

            // The previous default handler is kept so a crash can fall back to it when no report
            // gets written.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        HandleExceptionResult result = onHandleException(e);
        // A written report, or having no earlier handler, leads to the listener callback.
        // Otherwise the earlier handler receives the exception. When nothing was written and there
        // is no earlier handler, the listener is still called.
        if (result != null || mDefaultHandler == null) {
            synchronized (TAG) {
                if (mICrashHandlerListener != null) {
                    mICrashHandlerListener.onAfterCaughtException();
                }
            }
        } else {
            mDefaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * 收集异常日志
     *
     * @param t 异常
     */
    public void uncaughtException(Throwable t) {
        if (t == null) {
            return;
        }
        // Manual reporting path: the save result is ignored, and neither the listener nor the
        // earlier handler is involved.
        collectDeviceInfo(mContext); //收集设备信息
        saveCatchInfo2File(t, SDCardConfig.FILE_CACHE + "/crash/"); //保存错误报告文件
    }

    /**
     * 处理程序异常
     *
     * @param throwable : 异常
     * @return HandleExceptionResult
     */
    private HandleExceptionResult onHandleException(Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        //收集设备参数信息
        collectDeviceInfo(mContext);

        //保存错误报告文件
        String crashFileName = "crash";

        // The directory is the parent of the external cache dir plus "crash". Only when the
        // external cache dir is null does it fall back to FILE_CACHE plus "crash", and then only
        // with storage permission and an available card. If the cache dir exists but its parent
        // does not, the path stays empty, so nothing is saved and the earlier handler takes over.
        String path = "";
        File externalCacheDir = mContext.getExternalCacheDir();
        if (externalCacheDir != null) {
            File extCacheDirParent = externalCacheDir.getParentFile();
            if (extCacheDirParent != null && extCacheDirParent.exists()) {
                path = new File(extCacheDirParent, File.separator + crashFileName + File.separator).toString();
            }
        } else if (PermissionsDispatcher.hasSelfPermissions(mContext, PermissionModel.PermissionGroupModel.STORAGE)) {
            boolean isAvailable = SDCardUtils.isAvailable();
            if (isAvailable) {
                String fileName = SDCardConfig.FILE_CACHE + crashFileName + File.separator;
                path = fileName;
            }
        }
        return saveCatchInfo2File(throwable, path);
    }

    //收集设备参数信息
    private void collectDeviceInfo(Context ctx) {
        // Returns at once after the first fill.
        if (mDeviceInfoMap.size() > 0) {
            return;
        }
        mDeviceInfoMap.put("versionName", "3.6.0");
        mDeviceInfoMap.put("versionCode", String.valueOf(271));
        mDeviceInfoMap.put("versionNameQA", "3.6.0.70");
        mDeviceInfoMap.put("channelName", "play.google.com");
        // Reads every declared field of Build statically. String arrays go through
        // Arrays.toString, other values through toString, and null becomes the text "null". Any
        // field whose read throws, such as a non-static one, is skipped.
        Class<?> clazz = Build.class;
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            try {
                f.setAccessible(true);
                Object obj = f.get(null);
                if (obj instanceof String) {
                    mDeviceInfoMap.put(f.getName(), (String) obj);
                } else if (obj instanceof String[]) {
                    mDeviceInfoMap.put(f.getName(), Arrays.toString((String[]) obj));
                } else if (obj != null) {
                    mDeviceInfoMap.put(f.getName(), obj.toString());
                } else {
                    mDeviceInfoMap.put(f.getName(), "null");
                }
            } catch (Exception ignored) {
            }
        }
    }

    private HandleExceptionResult saveCatchInfo2File(Throwable ex, String path) {
        // An empty path returns null, which callers treat as not saved.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        HandleExceptionResult result = new HandleExceptionResult();
        final Set<Map.Entry<String, String>> entries = getDeviceInfoEntries();//保证排序
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value).append("\n");
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the main trace, each cause's trace is printed in turn, walking getCause until it
        // returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());

        FileOutputStream fos = null;
        try {
            //创建保存文件的目录
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss-SSS", Locale.ENGLISH);
            String time = format.format(result.getTime());
            // The name is "crash-" plus the result's start time in yyyy.MM.dd-HH.mm.ss-SSS form
            // plus ".txt".
            String fileName = String.format(Locale.ENGLISH, "crash-%1$s.txt", time);

            final File destFilePath = new File(path);
            // The no-media marker is created only when this call makes the directory.
            if (!destFilePath.exists()) {
                destFilePath.mkdirs();
                SDCardUtils.createNoMedia(destFilePath);
            }
            final File destFile = new File(destFilePath, fileName);
            result.setPath(destFile.getAbsolutePath());
            fos = new FileOutputStream(destFile);
            // getBytes encodes the report in the platform default charset.
            fos.write(sb.toString().getBytes());
            fos.flush();
            fos.close();
            result.setTagOfSaveDone();
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
            // Any failure in naming, creating or writing discards the result, so the caller treats
            // the report as unsaved.
            result = null;
        } finally {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            sb.setLength(0);
        }
        return result;
    }

    private Set<Map.Entry<String, String>> getDeviceInfoEntries() {
        Set<Map.Entry<String, String>> ret;
        // With one entry or none there is nothing to sort, so the map's own entries are returned.
        if (mDeviceInfoMap.size() > 1) {
            ArrayList<Map.Entry<String, String>> list = new ArrayList<>(mDeviceInfoMap.entrySet());
            //排序
            Collections.sort(list, (o1, o2) -> {
                // Null entries and then null keys sort first. Other keys compare with
                // String.compareTo, so an uppercase key such as "BOARD" comes before
                // "versionName".
                if (o1 == null && o2 != null) {
                    return -1;
                } else if (o1 != null && o2 == null) {
                    return 1;
                } else if (o1 == o2 && o1 == null) {
                    return 0;
                }

                String key1 = o1.getKey();
                String key2 = o2.getKey();
                if (key1 == null && key2 != null) {
                    return -1;
                } else if (key1 != null && key2 == null) {
                    return 1;
                } else if (key1 == null) {
                    return 0;
                }

                return key1.compareTo(key2);
            });

            // The LinkedHashMap keeps the sorted order when it is iterated during the write.
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            for (Map.Entry<String, String> mapping : list) {
                linkedHashMap.put(mapping.getKey(), mapping.getValue());
            }
            ret = linkedHashMap.entrySet();
        } else {
            ret = mDeviceInfoMap.entrySet();
        }
        return ret;
    }

    /**
     * Reads the file as GBK text and logs each line under the tag "info". A missing file returns
     * at once, and IO errors are logged.
     */
    private void sendCrashLog2PM(String fileName) {
        if (!new File(fileName).exists()) {
            return;
        }
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(fileName);
            reader = new BufferedReader(new InputStreamReader(fis, "GBK"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                Log.e("info", line);
            }
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
    }

    public interface ICrashHandlerListener {
        /**
         * 当捕获到系统的异常后，并处理完成后的回调
         */
        void onAfterCaughtException();
    }

    /**
     * Timing and path of one save. The start time taken at construction names the file. The end
     * time is set only after a completed write, so getConsumedTime gives the write duration, and a
     * negative value before setTagOfSaveDone runs.
     */
    private static class HandleExceptionResult {
        private final long millisecondsBegin;
        private long millisecondsEnd;

        private String path;

        HandleExceptionResult() {
            millisecondsBegin = System.currentTimeMillis();
        }

        public long getTime() {
            return millisecondsBegin;
        }

        void setTagOfSaveDone() {
            this.millisecondsEnd = System.currentTimeMillis();
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getConsumedTime() {
            return this.millisecondsEnd - this.millisecondsBegin;
        }
    }
}
