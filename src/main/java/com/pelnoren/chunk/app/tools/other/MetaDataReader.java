/*
 * Reads, off the main thread, a code carried in the app's own APK as the name of a META-INF entry
 * that starts with key_. AsyncReadMetaCode posts a background Task that calls readMetaCode. That
 * Task then posts a second Task to the UI thread, which hands the result, possibly null, to the
 * callback.
 */
package com.pelnoren.chunk.app.tools.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;

import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MetaDataReader {
    /**
     * Searched for anywhere in an entry name, ignoring case; the text left after removing the
     * first match is the code.
     */
    private static final String REGEX = "META-INF/key_";
    public static final String SP_KEY = "meta_inf_share_code_used";

    /**
     * 在后台线程读取APK中META-INF下的key_标记, 并在主线程回调结果
     * @param context
     * @param callback
     */
    public static void AsyncReadMetaCode(final Context context, final MetaCodeReadCallback callback){
        // Without a callback no one would receive the result, so no work is queued.
        if (callback == null){
            return;
        }

        final Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(final Task task, int taskNo, Object[] args) {
                // The context and callback travel as Task arguments, and the background handler
                // expects exactly those two in that order; the UI Task likewise expects the
                // callback and then the code.
                if (args != null && args.length == 2){
                    final Context context = (Context) args[0];
                    final MetaCodeReadCallback callback = (MetaCodeReadCallback) args[1];

                    String metaCode = readMetaCode(context);

                    new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int taskNo, Object[] args) {
                            if (args != null && args.length == 2){
                                MetaCodeReadCallback callback = (MetaCodeReadCallback) args[0];
                                String metaCode = (String) args[1];

                                if (callback != null){
                                    callback.onReadCompleted(metaCode);
                                }
                            }
                        }
                    }, callback, metaCode).postToUI();
                }
            }
        }, context, callback);
        task.postToBackground();
    }

    /**
     * Runs on the background thread. Returns null when no entry matches, when the APK cannot be
     * opened or read, or when an entry name containing "../" appears before a match.
     */
    private static String readMetaCode(Context context) {
        String metaCode = null;
        ApplicationInfo appInfo = context.getApplicationInfo();
        String sourceDir = appInfo.sourceDir;
        ZipFile zip = null;
        try {
            zip = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> eu = zip.entries();
            ZipEntry ze = null;
            String name = null;
            while (eu.hasMoreElements()) {
                ze = eu.nextElement();
                name = ze.getName();
                if (name.contains("../")) {
                    return null;
                }
                Pattern p = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(name);
                if (m.find()) {
                    // Removes only the first match, so an entry named "META-INF/KEY_abc" gives
                    // "abc"; the loop stops at the first matching entry in zip order.
                    metaCode = m.replaceFirst("");
                    break;
                }
            }
        } catch (IOException e) {
            //ignored
        } finally {
            // The finally block runs on every exit, including the early return inside the loop, so
            // the zip is always closed once it was opened.
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                //ignored
            }
        }
        return metaCode;
    }

    public interface MetaCodeReadCallback{
        void onReadCompleted(String metaCode);
    }
}
