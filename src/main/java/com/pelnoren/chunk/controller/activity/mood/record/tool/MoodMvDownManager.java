/*
 * Downloads one configuration file into a directory under its md5 name, checks the file's md5, and
 * reports progress, success or failure to a weakly held callback. The state for the current
 * request lives in a lazily created singleton. A verified success records the md5 through
 * HelperUtils and drops the singleton. A failure keeps the url and md5 so that retryDown can
 * repeat the request.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.http.client.HcDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.Call;

/**
 * 下载Mv配置文件，设计为单例
 */
public class MoodMvDownManager {
    /**
     * Set only when the downloader calls onPrepare, so before that point the duplicate checks
     * cannot see the request.
     */
    private Call lastCall;
    private String lastMd5;
    private String lastUrl;
    private static MoodMvDownManager ins;
    /**
     * Locale.ROOT keeps '.' as the decimal mark so Float.parseFloat can read the text back; for
     * example, 0.12367 is formatted as "0.124".
     */
    final DecimalFormat df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
    /**
     * Held weakly, so a callback whose owner is no longer strongly reachable receives no further
     * events; callers must keep their own reference.
     */
    private WeakReference<OnDownloadCallBack> cacheCallBack;

    private MoodMvDownManager() {
    }

    public static MoodMvDownManager getIns() {
        if (null == ins) {
            ins = new MoodMvDownManager();
        }
        return ins;
    }

    /**
     * After this, the next getIns call builds a fresh instance with empty state.
     */
    private void cleanIns() {
        cleanLastCall();
        ins = null;
    }

    public void cleanLastCall() {
        cacheCallBack = null;
        lastMd5 = "";
        lastUrl = "";
        if (null != lastCall) {
            lastCall.cancel();
            lastCall = null;
        }
    }

    private boolean isSameMd5(String currMd5) {
        if (TextUtils.isEmpty(lastMd5)) {
            return false;
        }
        return TextUtils.equals(currMd5, lastMd5);
    }

    public boolean checkIsDowning() {
        // isSameMd5 is given lastMd5 itself, so that part is true whenever lastMd5 is non-empty.
        return null != lastCall && lastCall.isExecuted() && isSameMd5(lastMd5) && !TextUtils.isEmpty(lastUrl);
    }

    private OnDownloadCallBack getCacheCallBack() {
        return null == cacheCallBack ? null : cacheCallBack.get();
    }

    /**
     * Reuses the last url and md5; the failure paths keep them, so a retry after a failure
     * downloads the same file again.
     */
    public void retryDown(File file, OnDownloadCallBack callBack) {
        cacheCallBack = new WeakReference<>(callBack);
        downloadMvConfigFile(lastUrl, lastMd5, file, callBack);
    }

    public void downloadMvConfigFile(final String url, final String md5, final File patch, final OnDownloadCallBack callBack) {
        // A repeat request for the md5 already running returns here without registering the new
        // callback, so only the first caller hears the result.
        if (null != lastCall && lastCall.isExecuted() && isSameMd5(md5)) {
            return;
        }
        // Cancels any earlier call and clears its state before the new request starts.
        cleanLastCall();
        df.setMaximumFractionDigits(3);
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.HALF_DOWN);
        lastUrl = url;
        lastMd5 = md5;
        cacheCallBack = new WeakReference<>(callBack);
        HcDownloader.ins().getByAsync(url, new File(patch, md5), new HcDownloader.IRequest() {
            @Override
            public void onSuccess() {
                final File file = new File(patch, md5);
                final OnDownloadCallBack temp = getCacheCallBack();
                boolean result = false;
                // A missing file or an md5 mismatch counts as failure, and the whole target
                // directory is then deleted.
                if (SDCardUtils.isFileExist(file)) {
                    HashUtils hashUtils = new HashUtils();
                    String fileMd5 = hashUtils.md5File(file);
                    if (TextUtils.equals(md5, fileMd5)) {
                        result = true;
                        HelperUtils.getHelperAppInstance().setMvConfigFileMd5(md5);
                    }
                }
                if (!result) {
                    SDCardUtils.deleteDirectory(patch);
                    if (temp != null) {
                        temp.onFail();
                    }
                    // cleanLastCall blanks the url and md5, so they are restored right after for
                    // retryDown.
                    cleanLastCall();
                    lastUrl = url;
                    lastMd5 = md5;
                } else {
                    if (temp != null) {
                        temp.onSuccess(file);
                    }
                    cleanIns();
                }
            }

            @Override
            public void onProgress(float v) {
                String progressStr = df.format(v);
                OnDownloadCallBack temp = getCacheCallBack();
                if (null != temp) {
                    temp.onProgress(Float.parseFloat(progressStr));
                }
            }

            @Override
            public void onPrepare(Call call) {
                lastCall = call;
            }

            @Override
            public void onFail() {
                OnDownloadCallBack temp = getCacheCallBack();
                if (null != temp) {
                    temp.onFail();
                }
                // Same restore as the verification-failure path, so a retry can follow a network
                // failure.
                cleanLastCall();
                lastUrl = url;
                lastMd5 = md5;
            }
        });
    }

    public interface OnDownloadCallBack {
        void onProgress(float progress);

        void onSuccess(File file);

        void onFail();
    }
}
