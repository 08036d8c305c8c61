/*
 * Supplies the chat-room gift list in up to two steps: any non-empty cached list is delivered at
 * once, then /api/gifts is fetched and its list delivered again when the version changed. The
 * cache has two layers: an in-memory PresentsListEntity on this instance, and a JSON string plus
 * version number persisted through the helper app instance. onParseData refreshes both. On a
 * failed fetch the cached copy may be offered instead; otherwise the caller is told the fetch
 * failed.
 */
package com.pelnoren.chunk.model.gift;

import android.content.Context;
import android.util.Pair;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.PresentsListEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatGiftsPanelManager {

    public interface GiftsCallback {
        void onReceivedGifts(List<ImagePresentEntity> gifts);

        void onReceivedGiftsFailed();
    }

    /**
     * Set only after a successful server parse, so it stays null until the first fetch on this
     * instance completes.
     */
    private PresentsListEntity mMemoryCache; // 缓存礼物信息

    public VoiceChatGiftsPanelManager() {

    }

    private void updateLocalCacheVersion(long version) {
        HelperUtils.getHelperAppInstance().setVoiceChatGiftsVersion(version);
    }

    private void updateLocalCacheData(String data) {
        HelperUtils.getHelperAppInstance().setVoiceChatGiftsData(data != null ? data : "");
    }

    private String provideLocalCacheData() {
        return HelperUtils.getHelperAppInstance().getVoiceChatGiftsData();
    }

    public void provideGifts(Context context, boolean loadingCache, GiftsCallback callback) {
        if (callback == null || context == null) {
            return;
        }

        List<ImagePresentEntity> imagePresentEntities = null;

        // A non-null but empty in-memory list is taken here and then not delivered, and in that
        // case the persisted copy is not consulted.
        if (mMemoryCache != null && mMemoryCache.getList() != null) {
            imagePresentEntities = mMemoryCache.getList();
        } else {
            PresentsListEntity presentsListEntity = requestCacheGifts();
            if (presentsListEntity != null) {
                List<ImagePresentEntity> tmps = presentsListEntity.getList();
                if (tmps != null && tmps.size() > 0) {
                    imagePresentEntities = tmps;
                }
            }
        }
        if (!CollectionUtils.isEmpty(imagePresentEntities)) {
            callback(callback, imagePresentEntities);
        }

        // Runs even after a cached delivery, so the callback can fire twice. With loadingCache
        // false, a cached delivery can also be followed by onReceivedGiftsFailed.
        requestServerGifts(context, loadingCache, callback);
    }

    private PresentsListEntity requestCacheGifts() {
        PresentsListEntity result = null;
        if (mMemoryCache != null && mMemoryCache.getList() != null
                && mMemoryCache.getList().size() > 0) {
            result = mMemoryCache;
        } else {
            String data = provideLocalCacheData();
            try {
                // Malformed persisted JSON is swallowed and yields null, which callers treat as no
                // cache.
                result = new PresentsListEntity(data);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    private void requestServerGifts(Context context, final boolean loadingCache, GiftsCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder<Pair<PresentsListEntity, Boolean>>(context, new OwnRequest.OwnRequestCallback<Pair<PresentsListEntity, Boolean>>() {

            @Override
            protected void onRequestSuccess(Pair<PresentsListEntity, Boolean> data) {
                // Delivers when the version changed or the server list is empty; an unchanged,
                // non-empty list is not delivered again.
                if (data.second || CollectionUtils.isEmpty(data.first.getList())) {
                    callback(callback, data.first.getList());
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                boolean loaded = false;
                // The fallback reads memory first, then the persisted JSON, and counts as loaded
                // only when the resulting list is non-empty.
                if (loadingCache) {
                    PresentsListEntity presentsListEntity = requestCacheGifts();
                    if (presentsListEntity != null) {
                        List<ImagePresentEntity> presentsList = presentsListEntity.getList();
                        if (presentsList != null && !CollectionUtils.isEmpty(presentsList)) {
                            callback(callback, presentsList);
                            loaded = true;
                        }
                    }
                }

                if (!loaded) {
                    callback.onReceivedGiftsFailed();
                }
            }

            @Override
            protected Pair<PresentsListEntity, Boolean> onParseData(JSONObject jsonData) {
                if (jsonData == null) {
                    return null;
                }
                PresentsListEntity presentsListEntity = new PresentsListEntity(jsonData);
                boolean dataUpdated = false;
                // -1 is the default when no version was ever stored, so the first response with
                // any other version, for example 5, counts as updated and is persisted.
                long version = HelperUtils.getHelperAppInstance().getVoiceChatGiftsVersion(-1L);
                long version2 = presentsListEntity.getVersion();
                if (version != version2) {
                    dataUpdated = true;
                    updateLocalCacheVersion(version2);
                    updateLocalCacheData(jsonData.toString());
                }
                // Replaced on every successful parse, whether or not the version changed.
                mMemoryCache = presentsListEntity;
                return new Pair<>(presentsListEntity, dataUpdated);
            }
        })
                .interfaceName("/api/gifts")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("scene", "chatRoom")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    private void callback(GiftsCallback callback, List<ImagePresentEntity> data) {
        callback.onReceivedGifts(data);
    }

}
