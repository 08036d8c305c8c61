/*
 * Masks blocked words in user text with stars, using three separate word lists: general, chat and
 * chat fraud. Each list is kept in memory as lines under its own lock. The text between the first
 * and last double quote of every line is compiled as a case-insensitive regex, and each match
 * becomes a run of stars of the same length. Lists are read from downloaded files at construction
 * and after each download, and an empty or failing list falls back to the bundled asset of the
 * same kind. Each filter call also goes through checkAuto, which every five minutes starts a
 * download round in which CloudManager fetches the lists one after another on a background thread.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.http.client.HcDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 敏感词库(命中的关键字会被替换为等长的*,词库读取失败时返回*****) */
public class SensitiveFilter {

    /**
     * Volatile so that the double-checked creation in instance() hands other threads a fully
     * constructed filter.
     */
    private static volatile SensitiveFilter ins;

    /**
     * Only the first caller takes the class lock and builds the filter, which also reads any
     * downloaded lists from disk. Later callers return the existing object without locking.
     */
    public static SensitiveFilter instance() {

        if (ins == null) {

            synchronized (SensitiveFilter.class) {

                if (ins == null) {

                    ins = new SensitiveFilter();
                }
            }
        }

        return ins;
    }

    /**
     * Runs the downloads on a background thread and maps each ResType code to its file under the
     * private files folder.
     */
    private final CloudManager mCloudManager;

    /** 简单类 */
    private final ArrayList<String> mSimpleData;
    /**
     * Held both while filtering and while loadMemory replaces or clearMemory empties mSimpleData,
     * so a filter pass never sees a half-loaded list.
     */
    private final ReentrantLock mSimpleLocker;
    /**
     * Asset path of the bundled list that is read when the downloaded list is empty or throws.
     */
    private final String mSimplePath;
    /** 聊天 */
    private final ArrayList<String> mChatData;
    /**
     * Same role as mSimpleLocker, for mChatData.
     */
    private final ReentrantLock mChatLocker;
    private final String mChatPath;
    /** 聊天欺诈 */
    private final ArrayList<String> mChatFraudData;
    /**
     * Same role as mSimpleLocker, for mChatFraudData.
     */
    private final ReentrantLock mChatFraudLocker;
    private final String mChatFraudPath;

    SensitiveFilter() {

        mCloudManager = new CloudManager();

        mSimplePath = "s/simple";
        mSimpleData = new ArrayList<>();
        mSimpleLocker = new ReentrantLock();

        mChatPath = "s/chat";
        mChatData = new ArrayList<>();
        mChatLocker = new ReentrantLock();

        mChatFraudPath = "s/chat_fraud";
        mChatFraudData = new ArrayList<>();
        mChatFraudLocker = new ReentrantLock();

        // Reads the previously downloaded files synchronously, so the lists are ready before the
        // first filter call. A missing file leaves its list empty, and filtering for that kind
        // then uses the asset.
        loadMemory();
    }

    public static void releaseInstance() {
    }

    /**
     * Uses the application context from PelnoRenApplication, so callers without a Context still
     * reach the asset fallback when the downloaded list is empty.
     */
    public String get(String txt) {
        return get(PelnoRenApplication.getContext(), txt);
    }

    public String get(Context context, String txt) {
        // The Context is used only for the asset fallback, and a null one is allowed.
        return readSensitive(context, txt, mSimpleData, mSimpleLocker, mSimplePath);
    }

    public String getChat(String txt) {
        return getChat(PelnoRenApplication.getContext(), txt);
    }

    public String getChat(Context context, String txt) {
        return readSensitive(context, txt, mChatData, mChatLocker, mChatPath);
    }

    public String getChatFraud(String txt) {
        return getChatFraud(PelnoRenApplication.getContext(), txt);
    }

    public String getChatFraud(Context context, String txt) {
        return readSensitive(context, txt, mChatFraudData, mChatFraudLocker, mChatFraudPath);
    }

    /**
     * Shared by all three public filter pairs. Null or empty text comes back untouched but still
     * triggers checkAuto. With a non-empty list the in-memory words are applied. With an empty
     * list and a non-null context the asset is read. With an empty list and a null context the
     * text is returned unchanged.
     */
    private String readSensitive(Context context, String txt, ArrayList<String> data, ReentrantLock locker,
            String path) {

        if (!TextUtils.isEmpty(txt)) {
            if (data.size() > 0) {
                boolean invalid = false;
                locker.lock();
                try {
                    // Checked again under the lock because loadMemory or clearMemory on another
                    // thread can empty the list between the first size check and lock().
                    if (data.size() > 0) {
                        txt = readSensitive(data, txt);
                    } else {
                        invalid = true;
                    }
                } catch (Exception e) {
                    invalid = true;
                    // An invalid regex in a downloaded line throws out of readSensitive(data, txt)
                    // before txt is reassigned. The asset pass therefore runs on the original,
                    // unmasked text.
                    BuglyManager.report(new IllegalStateException("服务器屏蔽词库错误", e));
                } finally {
                    locker.unlock();
                }

                // A bad pattern in the downloaded list, or a list emptied before the lock was
                // taken, falls back to the bundled asset. If no context can be found at all, the
                // whole text becomes five stars.
                if (invalid) {// 内置兜底
                    if (context != null) {
                        txt = readSensitive(context.getApplicationContext(), txt, path);
                    } else {
                        context = BaseApplication.getContext();
                        if (context != null) {
                            txt = readSensitive(context, txt, path);
                        } else {
                            txt = "*****";
                        }
                    }
                }

            } else if (context != null) {
                txt = readSensitive(context.getApplicationContext(), txt, path);
            }
        }

        // Runs on every call, so filtering is what drives the periodic update. The caller's thread
        // only reads the helper and starts the loads; the downloads themselves run on
        // CloudManager's executor.
        checkAuto();

        return txt;
    }

    /**
     * Opens the asset and compiles every keyword again on each call. Any failure, such as a
     * missing asset, a read error or an invalid regex, turns the whole text into five stars
     * instead of returning it partly masked. A null context returns the text unchanged.
     */
    private String readSensitive(Context context, String txt, String path) {

        if (context != null) {

            InputStreamReader isr = null;
            BufferedReader bfr = null;

            try {

                isr = new InputStreamReader(context.getResources().getAssets().open(path));
                bfr = new BufferedReader(isr);

                String line = bfr.readLine();

                while (line != null) {

                    // Example: the line "abc", with its quotes, yields the keyword abc, so xAbCy
                    // becomes x***y. A line with fewer than two quotes gives end <= start and is
                    // skipped.
                    int start = line.indexOf("\"");
                    int end = line.lastIndexOf("\"");

                    if (start >= 0 && end > start) {

                        String keyword = line.substring(start + 1, end);

                        Pattern p = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
                        txt = maskMatches(p.matcher(txt));// 先找关键字
                    }
                    line = bfr.readLine();
                }

                bfr.close();
            } catch (Exception e) {
                BuglyManager.report(new IllegalStateException("内置屏蔽词库错误", e));
                txt = "*****";
            } finally {
                SDCardUtils.closeSafely(isr);
                SDCardUtils.closeSafely(bfr);
            }
        }

        return txt;
    }

    /**
     * Uses the same quote parsing as the asset path, but skips null and empty lines. A
     * PatternSyntaxException is not caught here; it reaches the caller, which still holds the lock
     * and switches to the fallback.
     */
    private String readSensitive(ArrayList<String> data, String txt) {

        for (String line : data) {
            if (line != null && line.length() != 0) {
                int start = line.indexOf("\"");
                int end = line.lastIndexOf("\"");

                if (start >= 0 && end > start) {

                    String keyword = line.substring(start + 1, end);

                    Pattern p = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
                    txt = maskMatches(p.matcher(txt));// 先找关键字
                }
            }
        }

        return txt;
    }

    /**
     * A null file, as getResourceFile returns for an unknown type, or a missing file leaves the
     * current list untouched.
     */
    void loadMemorySimple(File res) {

        if (res != null && res.exists()) {
            loadMemory(res, mSimpleData, mSimpleLocker);
        }
    }

    void loadMemoryChat(File res) {

        if (res != null && res.exists()) {
            loadMemory(res, mChatData, mChatLocker);
        }
    }

    void loadMemoryChatFraud(File res) {

        if (res != null && res.exists()) {
            loadMemory(res, mChatFraudData, mChatFraudLocker);
        }
    }

    private void loadMemory() {

        loadMemorySimple(mCloudManager.getResourceFile(ResType.SIMPLE));
        loadMemoryChat(mCloudManager.getResourceFile(ResType.CHAT));
        loadMemoryChatFraud(mCloudManager.getResourceFile(ResType.CHAT_FRAUD));
    }

    /**
     * Holds the list's lock for the whole read, so filter calls wait instead of seeing part of the
     * list. The list is cleared first, so the file replaces the old words rather than adding to
     * them. After any read failure the list ends up empty, so filtering falls back to the asset.
     */
    private void loadMemory(File txtFile, ArrayList<String> data, ReentrantLock locker) {

        InputStreamReader insr = null;
        FileInputStream inputStream = null;
        BufferedReader bfr = null;
        locker.lock();

        try {

            if (data.size() > 0) {
                data.clear();
            }

            inputStream = new FileInputStream(txtFile);
            insr = new InputStreamReader(inputStream);
            bfr = new BufferedReader(insr);

            if (data.size() > 0) {
                data.clear();
            }

            String line;
            while ((line = bfr.readLine()) != null) {
                data.add(line);
            }

        } catch (Exception ignored) {
            // 读取失败时不保留残缺的词库
            if (data.size() > 0) {
                data.clear();
            }
        } finally {
            locker.unlock();
            SDCardUtils.closeSafely(bfr);
            SDCardUtils.closeSafely(inputStream);
        }
    }

    void clearMemorySimple() {
        clearMemory(mSimpleData, mSimpleLocker);
    }

    void clearMemoryChat() {
        clearMemory(mChatData, mChatLocker);
    }

    void clearMemoryChatFraud() {
        clearMemory(mChatFraudData, mChatFraudLocker);
    }

    /**
     * Called by check when a list's URI is empty, so filtering for that kind returns to the
     * bundled asset.
     */
    private void clearMemory(ArrayList<String> data, ReentrantLock locker) {

        if (!CollectionUtils.isEmpty(data)) {
            locker.lock();
            try {
                data.clear();
            } finally {
                locker.unlock();
            }
        }
    }

    /**
     * Start time of the latest check. It begins at 0, so the first filter call after construction
     * always starts a check.
     */
    private long mLastCheckTime = 0L;

    /**
     * Records the time before anything else, so a slow or failing download is not started again by
     * checkAuto within the next five minutes.
     */
    final void check() {

        mLastCheckTime = System.currentTimeMillis();

        final XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();

        // An empty URI here makes check clear the matching in-memory list below.
        final String simpleUri = helper.getContentFilter();
        final String chatUri = helper.getContentFilterChat();
        final String chatFraudUri = helper.getContentFilterChatFraud();

        // Chains the downloads in the order SIMPLE, CHAT, CHAT_FRAUD. When one type finishes,
        // whether it succeeded or failed, the callback tries to start the next type. CHAT_FRAUD
        // ends the chain. The callbacks run on the download thread.
        CloudManager.ILoadCallbackListener callback = new CloudManager.ILoadCallbackListener() {
            @Override
            public void onCompleted(@ResType.Def int type, boolean success, File txt) {

                if (type == ResType.SIMPLE) {
                    if (success && txt != null && txt.exists()) {
                        onLoadSuccessOfSimple(simpleUri, txt);
                    } else {
                        downloadChat();
                    }
                } else if (type == ResType.CHAT) {
                    if (success && txt != null && txt.exists()) {
                        onCompletedOfChat(chatUri, txt);
                    } else {
                        downloadChatFraud();
                    }
                } else if (type == ResType.CHAT_FRAUD) {
                    if (success && txt != null && txt.exists()) {
                        onCompletedOfChatFraud(chatFraudUri, txt);
                    }
                }
            }

            void downloadChatFraud() {
                // Starts only for an http or https URL that the helper reports as new. Otherwise
                // the chain stops at this point.
                if (URLUtil.isNetworkUrl(chatFraudUri) && helper.hasContentFilterChatFraudNew(chatFraudUri)) {
                    mCloudManager.load(ResType.CHAT_FRAUD, chatFraudUri, this);
                }
            }

            void downloadChat() {
                if (URLUtil.isNetworkUrl(chatUri) && helper.hasContentFilterChatNew(chatUri)) {
                    mCloudManager.load(ResType.CHAT, chatUri, this);
                }
            }

            // Deletes the stored file and copies the download in its place. Only when both the
            // copy and the helper's done-mark succeed is the temp file removed and the in-memory
            // list reloaded. The next type is attempted either way.
            void onLoadSuccessOfSimple(String uri, File txt) {

                File target = mCloudManager.getResourceFile(ResType.SIMPLE);

                SDCardUtils.delete(target);
                if (SDCardUtils.copyFile(txt, target)) {
                    if (helper.setContentFilterDone(uri)) {
                        SDCardUtils.delete(txt);
                        loadMemorySimple(target);
                    }
                }

                downloadChat();
            }

            void onCompletedOfChat(String uri, File txt) {

                File target = mCloudManager.getResourceFile(ResType.CHAT);

                SDCardUtils.delete(target);
                if (SDCardUtils.copyFile(txt, target)) {
                    if (helper.setContentFilterChatDone(uri)) {
                        SDCardUtils.delete(txt);
                        loadMemoryChat(target);
                    }
                }

                downloadChatFraud();
            }

            void onCompletedOfChatFraud(String uri, File txt) {

                File target = mCloudManager.getResourceFile(ResType.CHAT_FRAUD);

                SDCardUtils.delete(target);
                if (SDCardUtils.copyFile(txt, target)) {
                    if (helper.setContentFilterChatFraudDone(uri)) {
                        SDCardUtils.delete(txt);
                        loadMemoryChatFraud(target);
                    }
                }
            }

        };

        if (TextUtils.isEmpty(simpleUri)) {
            clearMemorySimple();
        }
        if (TextUtils.isEmpty(chatUri)) {
            clearMemoryChat();
        }
        if (TextUtils.isEmpty(chatFraudUri)) {
            clearMemoryChatFraud();
        }

        // path works as a flag: once one type has started, the later types are not started here
        // but by the callback chain, so the lists download one after another. Example: if SIMPLE
        // is new, path becomes 1 and both later checks are skipped. If SIMPLE is not new, CHAT may
        // start here instead.
        int path = 0;
        if (URLUtil.isNetworkUrl(simpleUri) && helper.hasContentFilterNew(simpleUri)) {
            path += ResType.SIMPLE;
            mCloudManager.load(ResType.SIMPLE, simpleUri, callback);
        }
        if (path == 0 && URLUtil.isNetworkUrl(chatUri) && helper.hasContentFilterChatNew(chatUri)) {
            path += ResType.CHAT;
            mCloudManager.load(ResType.CHAT, chatUri, callback);
        }
        if (path == 0 && URLUtil.isNetworkUrl(chatFraudUri) && helper.hasContentFilterChatFraudNew(chatFraudUri)) {
            mCloudManager.load(ResType.CHAT_FRAUD, chatFraudUri, callback);
        }
    }

    /** Replaces each match with as many stars as it has characters. */
    private static String maskMatches(Matcher m) {
        // The replacement string is only stars, with no $ or \, so appendReplacement copies it
        // literally. Example: with the pattern ll, hello becomes he**o. A zero-length match gets
        // an empty replacement.
        StringBuffer masked = new StringBuffer();
        while (m.find()) {
            StringBuilder star = new StringBuilder();
            for (int i = m.start(); i < m.end(); i++) {
                star.append("*");
            }
            m.appendReplacement(masked, star.toString());
        }
        m.appendTail(masked);
        return masked.toString();
    }

    /** 每隔5分钟检测网络上是否有更新过的敏感词词库 */
    final synchronized void checkAuto() {

        // 5 * 60 * 1000 = 300000 ms. The method is synchronized, so only one thread at a time can
        // find the window expired and start a check.
        if ((System.currentTimeMillis() - mLastCheckTime) > 5 * 60 * 1000L) {
            check();
        }
    }

    /**
     * Type codes of the three lists. Their values are nonzero, which lets check add one to path as
     * a flag. Def only marks where a code is expected; nothing checks the value.
     */
    interface ResType {

        int SIMPLE = 1;
        int CHAT = 2;
        int CHAT_FRAUD = 3;

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {

        }
    }

    static class CloudManager {

        /**
         * Each load calls shutdown on the previous executor, which lets a running task finish, and
         * then creates a new one. The new executor has no core threads and at most one worker, so
         * its thread ends once the queued task is done.
         */
        public void load(@ResType.Def int type, String uri, ILoadCallbackListener listener) {

            stop();

            executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {

                        private final AtomicInteger mCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "pa-sf-" + mCount.getAndIncrement());
                        }
                    });

            // Adds the type to the task's result, so the ILoadCallbackListener can tell which list
            // finished.
            executor.execute(new LoadTask(uri, (success, res) -> listener.onCompleted(type, success, res)));
        }

        private void stop() {
            if (executor != null) {
                executor.shutdown();
            }
        }

        ThreadPoolExecutor executor;

        interface ILoadCallbackListener {

            void onCompleted(@ResType.Def int type, boolean success, File txt);
        }

        private static class LoadTask implements Runnable {

            private final String mUrl;
            private final ILoadTaskListener mListener;

            LoadTask(String url, ILoadTaskListener listener) {
                mUrl = url;
                mListener = listener;
            }

            @Override
            public void run() {

                // Without a cache folder the task reports failure with a null file, and the chain
                // handles that like a failed download.
                if (SDCardConfig.PRIVATE_APP_CACHE != null) {

                    // The file is named after the URL's hash code, and any leftover file from an
                    // earlier attempt is deleted before the download.
                    File res = new File(SDCardConfig.PRIVATE_APP_CACHE, mUrl.hashCode() + ".filter");

                    SDCardUtils.delete(res);

                    HcDownloader.ins().getBySync(mUrl, res, new HcDownloader.IRequest() {
                        @Override
                        public void onSuccess() {
                            mListener.onCompleted(true, res);
                        }

                        @Override
                        public void onFail() {
                            SDCardUtils.delete(res);
                            mListener.onCompleted(false, res);
                        }
                    });

                } else {
                    mListener.onCompleted(false, null);
                }
            }
        }

        interface ILoadTaskListener {

            void onCompleted(boolean success, File res);
        }

        private File rootFolder;

        /**
         * Each type maps to a fixed file name in the root folder, which is created on first use.
         * An unknown code returns null, which the loadMemory methods ignore.
         */
        final File getResourceFile(@SensitiveFilter.ResType.Def int type) {

            switch (type) {
                case ResType.SIMPLE: {
                    return new File(generateRootResourcesFolder(), "simple");
                }
                case ResType.CHAT: {
                    return new File(generateRootResourcesFolder(), "chat");
                }
                case ResType.CHAT_FRAUD: {
                    return new File(generateRootResourcesFolder(), "chat_fraud");
                }
            }

            return null;
        }

        /**
         * Builds the tcf folder under the private files folder only once, behind a null check
         * repeated inside this object's monitor.
         */
        final File generateRootResourcesFolder() {

            if (rootFolder == null) {
                synchronized (this) {
                    if (rootFolder == null) {
                        rootFolder = new File(SDCardConfig.PRIVATE_APP_FILES, "tcf");
                        if (!rootFolder.exists()) {
                            rootFolder.mkdirs();
                        }
                    }
                }
            }
            return rootFolder;
        }
    }
}
