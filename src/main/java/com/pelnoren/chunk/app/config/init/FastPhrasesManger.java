/*
 * Keeps one in-memory list of chat quick phrases, taken from a stored JSON copy or from data
 * bundled with the app, and refreshed online when the remote version number is newer or no local
 * copy parses. init picks the source. getAsync returns the cached list, or runs init when none is
 * held. onAsyncOnlineData fetches the list, saves its version and JSON, and replaces the cache. A
 * callback can therefore fire twice: once with local data, then again after the fetch.
 */
package com.pelnoren.chunk.app.config.init;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.gift.InternalData;
import com.pelnoren.chunk.model.init.FastPhrasesInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class FastPhrasesManger {

    public interface IAsyncResult {
        void onResult(FastPhrasesInfo info);
    }

    /**
     * Lazily created by ins(); volatile so the double-checked lock publishes a fully built
     * instance.
     */
    private static volatile FastPhrasesManger mAppConfigManager;

    /**
     * Version (a long) and data (a JSON string) are written together in onParseData, so a positive
     * version implies stored data.
     */
    private final String KEY_VERSION = "fast_phrases_manger_data_version";
    private final String KEY_DATA = "fast_phrases_manger_data";

    /**
     * Null until a source parses; volatile because onParseData replaces it from a worker thread.
     */
    private volatile FastPhrasesInfo cacheInfo = null;

    public FastPhrasesManger() {
    }

    public static FastPhrasesManger ins() {
        if (mAppConfigManager == null) {
            synchronized (BaseUserConfig.class) {
                if (mAppConfigManager == null) {
                    mAppConfigManager = new FastPhrasesManger();
                }
            }
        }
        return mAppConfigManager;
    }

    public void init() {
        init(null);
    }

    /**
     * Does nothing to the cache once it is set. Example: stored version 5 and remote version 7
     * means the stored copy is parsed and a fetch follows. Stored version 0 means the bundled copy
     * is used, and a fetch follows if the remote version beats the bundled one or the bundled data
     * fails to parse.
     */
    private void init(IAsyncResult listener) {
        boolean isNeedRequestOnlineData = false;

        if (cacheInfo == null) {
            long onlineVersion = AppConfigManager._ins().getPhrasesVersion();
            long cacheVersion = HelperUtils.getHelperAppInstance().getLValue(KEY_VERSION, 0);
            if (cacheVersion > 0) {
                cacheInfo = parseCacheFastPhrasesInfo();
                if (onlineVersion > cacheVersion || cacheInfo == null) {
                    isNeedRequestOnlineData = true;
                }
            } else {
                // No stored copy yet: fall back to the phrases bundled with the app
                if (onlineVersion > InternalData.getLocalPharseCacheVersion()) {
                    isNeedRequestOnlineData = true;
                    // The bundled list is still loaded so callers have something while the fetch
                    // runs.
                    cacheInfo = parseFastPhrasesInfo(new InternalData().getLocalPhrasesCache());
                } else {
                    cacheInfo = parseFastPhrasesInfo(new InternalData().getLocalPhrasesCache());
                    if (cacheInfo == null) {
                        isNeedRequestOnlineData = true;
                    }
                }
            }
        }
        // Gives the local result first; if a fetch starts, the listener may be called again with
        // newer data.
        if (listener != null && cacheInfo != null) {
            listener.onResult(cacheInfo);
        }
        if (isNeedRequestOnlineData) {
            onAsyncOnlineData(listener);
        }
    }

    private FastPhrasesInfo parseCacheFastPhrasesInfo() {
        FastPhrasesInfo returnValue = null;
        // An empty default means nothing was saved. Bad JSON is swallowed and yields null, which
        // makes init request online data.
        String content = HelperUtils.getHelperAppInstance().getSValue(KEY_DATA, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                returnValue = parseFastPhrasesInfo(new JSONObject(content));
            } catch (JSONException e) {
            }
        }
        return returnValue;
    }

    private FastPhrasesInfo parseFastPhrasesInfo(JSONObject json) {
        FastPhrasesInfo returnValue = null;
        // Objects with zero or one key are rejected and yield null.
        if (json != null && json.length() > 1) {
            try {
                returnValue = new FastPhrasesInfo(json);
            } catch (JSONException e) {
            }
        }
        return returnValue;
    }

    /**
     * A null listener is ignored entirely, so no loading or fetch starts in that case.
     */
    public void getAsync(IAsyncResult listener) {
        if (listener != null) {
            if (cacheInfo == null) {
                init(listener);
            } else {
                listener.onResult(cacheInfo);
            }
        }
    }

    private void onAsyncOnlineData(IAsyncResult listener) {
        OwnRequest.OwnRequestBuilder builder;
        // Failures are ignored, so with no local data and a failed request the listener is never
        // called.
        builder = new OwnRequest.OwnRequestBuilder(BaseApplication.getContext(), new OwnRequest.OwnRequestCallback<FastPhrasesInfo>() {
            @Override
            protected void onRequestStart() {

            }

            @Override
            protected void onRequestSuccess(@NonNull FastPhrasesInfo info) {
                if (listener != null) {
                    listener.onResult(info);
                }
            }

            @Override
            protected void onRequestFailed(int errno, String errMsg) {

            }

            @Override
            @WorkerThread
            protected FastPhrasesInfo onParseData(JSONObject json) {
                // Runs on a worker thread before onRequestSuccess. Only a successful parse is
                // saved. A missing "version" is stored as 0, which sends the next init down the
                // bundled-data path.
                FastPhrasesInfo returnValue = parseFastPhrasesInfo(json);
                if (returnValue != null) {
                    HelperUtils.getHelperAppInstance().setValue(KEY_VERSION, json.optLong("version"));
                    HelperUtils.getHelperAppInstance().setValue(KEY_DATA, json.toString());
                    cacheInfo = returnValue;
                }
                return returnValue;
            }
        });
        // Silent GET request: no loading indicator and no toast.
        builder.httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName("/api/chat/phrases")//获取固定短语
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
}
