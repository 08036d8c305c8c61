/*
 * Supplies the gift list from a chain of sources: an in-memory entity on the instance, a JSON
 * string saved through HelperUtils under "gifts_cache", a bundled default from InternalData, and
 * the /api/gifts endpoint. Every successful server parse writes the version and the raw JSON to
 * local storage; instance requests also replace the memory cache, while the static version check
 * updates only storage. provideGifts chooses cache or network by its cacheFirst flag, and a failed
 * network request falls back to the cache or to an empty list. The callback may run synchronously
 * from cache or later from the network response.
 */
package com.pelnoren.chunk.model.gift;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.PresentsListEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftsPanelManager {
    /**
     * Set only by a successful server parse in requestServerGifts; the static refresh path cannot
     * reach it.
     */
    private PresentsListEntity mMemoryCache;

    /**
     * Compares the server version with the stored one, or with the bundled default's version when
     * nothing is stored yet (-1); for example stored 5 and validVersion 6 refresh, while nothing
     * stored, default 3 and validVersion 3 do not.
     */
    public static void checkVersionUpdate(final long validVersion) {
        long localStoreVersion = HelperUtils.getHelperAppInstance().getGiftsVersion(-1);
        long localDefaultVersion = InternalData.getLocalGiftsCacheVersion();
        boolean needUpdate;
        if (localStoreVersion != -1) {
            needUpdate = validVersion > localStoreVersion;
        } else {
            needUpdate = validVersion > localDefaultVersion;
        }

        if (needUpdate) {
            final Context context = BaseApplication.getContext();
            if (null != context) {
                // This refresh writes only to storage, so an instance's memory cache keeps its
                // older list until that instance fetches from the server again.
                updateGiftsCache(context);
            }
        }
    }

    private static void updateGiftsCache(Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<PresentsListEntity>() {
            @Override
            protected PresentsListEntity onParseData(JSONObject jsonObject) {
                PresentsListEntity entity = null;
                if (null != jsonObject) {
                    entity = new PresentsListEntity(jsonObject);
                    // Version and data are saved during parsing, since the success hook below does
                    // nothing.
                    updateLocalCacheVersion(entity.getVersion());
                    updateLocalCacheData(jsonObject.toString());
                }
                return entity;
            }

            @Override
            protected void onRequestSuccess(PresentsListEntity data) {
            }

            @Override
            protected void onRequestFailed(int code, String msg) {

            }
        })
                .interfaceName("/api/gifts")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }


    private static void updateLocalCacheVersion(long version) {
        HelperUtils.getHelperAppInstance().setGiftsVersion(version);
    }

    private static void updateLocalCacheData(String data) {
        // Null is stored as an empty string, which provideLocalCacheData readers treat as nothing
        // stored.
        HelperUtils.getHelperAppInstance().setValue("gifts_cache", null == data ? "" : data);
    }

    private static String provideLocalCacheData() {
        return HelperUtils.getHelperAppInstance().getSValue("gifts_cache", "");
    }

    private void callback(GiftsCallback giftsCallback, List<ImagePresentEntity> data) {
        giftsCallback.onReceivedGifts(data);
    }

    public void provideGifts(Context context, boolean cacheFirst, final GiftsCallback giftsCallback) {
        // With a null callback or context nothing happens and no callback fires.
        if (null == giftsCallback || null == context) {
            return;
        }
        boolean findCache = false;

        if (cacheFirst) {
            // A memory cache with a non-null list is returned even when that list is empty.
            if (null != mMemoryCache && null != mMemoryCache.getList()) {
                //缓存数据
                callback(giftsCallback, mMemoryCache.getList());
            } else {
                PresentsListEntity entity = requestCacheGifts();
                if (null != entity) {
                    List<ImagePresentEntity> presents = entity.getList();
                    // Only a non-empty list counts as a cache hit; a found entity with a null or
                    // empty list goes to the network instead.
                    if (null != presents && presents.size() > 0) {
                        findCache = true;
                        callback(giftsCallback, presents);
                    }
                    if (!findCache) {
                        //异步请求
                        requestServerGifts(context, cacheFirst, giftsCallback);
                    }
                }
            }
        } else {
            //异步请求
            requestServerGifts(context, cacheFirst, giftsCallback);
        }
    }


    private PresentsListEntity requestCacheGifts() {
        PresentsListEntity entity;
        // Here the memory cache is used only when its list is non-empty, a stricter test than the
        // one in provideGifts.
        if (null != mMemoryCache && null != mMemoryCache.getList() && mMemoryCache.getList().size() > 0) {
            //缓存数据
            entity = mMemoryCache;
        } else {
            String localCacheData = provideLocalCacheData();
            if (!TextUtils.isEmpty(localCacheData)) {
                try {
                    // A stored string that fails to parse yields null; the bundled default is used
                    // only when nothing is stored at all.
                    PresentsListEntity presentsListData = new PresentsListEntity(localCacheData);
                    return presentsListData;
                } catch (JSONException e) {
                }
            } else {
                JSONObject jsonObject = new InternalData().getLocalGiftsCache();
                if (null != jsonObject) {
                    return new PresentsListEntity(jsonObject);
                }
            }
            entity = null;
        }
        return entity;
    }


    private void requestServerGifts(Context context, final boolean useCache, final GiftsCallback giftsCallback) {
        if (context == null || giftsCallback == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<PresentsListEntity>() {
            @Override
            protected void onRequestSuccess(PresentsListEntity data) {
                callback(giftsCallback, data.getList());
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                boolean findCache = false;
                // Only a caller that asked for cache first gets the cached list on failure, and
                // here an empty but non-null list counts as found; otherwise an empty list is
                // sent, so the callback fires on every failure.
                if (useCache) {
                    //请求异常读取缓存数据
                    PresentsListEntity entity = requestCacheGifts();
                    if (null != entity) {
                        List<ImagePresentEntity> presents = entity.getList();
                        if (null != presents) {
                            findCache = true;
                            callback(giftsCallback, presents);
                        }
                    }
                }
                if (!findCache) {
                    callback(giftsCallback, new ArrayList<>());
                }
            }

            @Override
            protected PresentsListEntity onParseData(JSONObject jsonObject) {
                PresentsListEntity entity;
                if (null != jsonObject) {
                    entity = new PresentsListEntity(jsonObject);
                    updateLocalCacheVersion(entity.getVersion());
                    updateLocalCacheData(jsonObject.toString());
                    // The memory cache is replaced only by a successful server parse.
                    mMemoryCache = entity;
                } else {
                    entity = null;
                }
                return entity;
            }
        })
                .interfaceName("/api/gifts")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }


    public interface GiftsCallback {
        void onReceivedGifts(List<ImagePresentEntity> data);

    }
}
