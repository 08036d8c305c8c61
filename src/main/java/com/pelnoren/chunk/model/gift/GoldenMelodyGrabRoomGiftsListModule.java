/*
 * Supplies the grab-room gift list from three layers: a memory field, a persisted JSON string with
 * its version, and a GET request to /api/gifts with scene "grab". provideGifts tries these layers
 * in order and answers through GiftsCallback. checkVersionUpdate starts a refetch with no callback
 * when the server reports a newer version. Each successful parse in onParseData writes the stored
 * version, the stored JSON and the memory field together, so later reads see the new list.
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

public class GoldenMelodyGrabRoomGiftsListModule {

    /**
     * Set only by a successful server parse, and read by provideGifts and requestCacheGifts.
     */
    private PresentsListEntity mMemoryCache;

    public void checkVersionUpdate(long serverVersion) {
        // -1 is the default returned when no version was ever stored.
        long localVersion = provideLocalCacheVersion();
        // Without a stored version, the comparison uses InternalData's version instead. For
        // example, server 7 against local 5 refetches, while server 5 against 5 does not.
        boolean needUpdate = localVersion != -1 ? serverVersion > localVersion
                              : serverVersion > InternalData.getLocalGoldenMelodyGrabRoomGiftsCacheVersion();
        if (needUpdate) {
            Context context = BaseApplication.getContext();
            if(context != null){
                // No callback is passed, so the response only refreshes the caches.
                requestServerGifts(context,false,null);
            }
        }
    }

    public void provideGifts(Context context, boolean permitCache, GiftsCallback callback) {
        // Without a callback or a context nothing happens, not even a refresh.
        if (callback == null || context==null) {
            return;
        }
        // Callers that forbid the cache always go to the network, and a failed request then yields
        // an empty list.
        if (!permitCache) {
            requestServerGifts(context,false, callback);
            return;
        }
        // The memory list is used even when it is empty, as long as it is not null.
        if (mMemoryCache != null && mMemoryCache.getList()!=null) {
            callback.onReceivedGifts(mMemoryCache.getList());
            return;
        }
        PresentsListEntity cacheEntity = requestCacheGifts();
        if(cacheEntity !=null){
            List<ImagePresentEntity> cacheList = cacheEntity.getList();
            // A persisted list is used only when it has at least one gift; an empty one falls
            // through to the network.
            if (cacheList != null && cacheList.size() > 0) {
                callback.onReceivedGifts(cacheList);
                return;
            }
        }
        // permitCache is true here, so a failed request tries the local layers again before giving
        // up.
        requestServerGifts(context,permitCache, callback);
    }

    private PresentsListEntity requestCacheGifts() {
        // Unlike the check in provideGifts, this one needs a non-empty memory list.
        if (mMemoryCache != null && mMemoryCache.getList() != null && mMemoryCache.getList().size() > 0) {
            return mMemoryCache;
        }
        String localJsonString = provideLocalCacheData(); // 实际业务 拿到String json数据
        // A stored string takes priority. A JSON parse error returns null below without trying
        // InternalData.
        if (!TextUtils.isEmpty(localJsonString)) {
            try {
                return new PresentsListEntity(localJsonString);
            } catch (JSONException e) {
            }
        } else {
            // InternalData is consulted only when nothing has been persisted yet.
            InternalData internalData = new InternalData();
            JSONObject localJsonObject = internalData.getLocalGoldenMelodyGrabRoomGiftsCache();
            if (localJsonObject != null) {
                return new PresentsListEntity(localJsonObject);
            }
        }
        return null;
    }

    private void requestServerGifts(Context context,final boolean permitCache,final GiftsCallback callback) {
        if (context == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder( context
                , new OwnRequest.OwnRequestCallback<PresentsListEntity>() {
            @Override
            protected void onRequestSuccess(PresentsListEntity entity) {
                if (callback != null) {
                    callback.onReceivedGifts(entity.getList());
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String msg) {
                // Without a callback a failure is silent.
                if (callback != null) {
                    boolean isError = true;
                    if(permitCache){
                        PresentsListEntity cacheEntity = requestCacheGifts();
                        if(cacheEntity != null){
                            List<ImagePresentEntity> cacheList = cacheEntity.getList();
                            // A non-null cached list is delivered even if empty. Otherwise the
                            // callback still receives an empty list, so every failure with a
                            // callback gets an answer.
                            if(cacheList != null){
                                isError = false;
                                callback.onReceivedGifts(cacheList);
                            }
                        }
                    }
                    if(isError ){
                        callback.onReceivedGifts(new ArrayList<>());
                    }
                }
            }

            @Override
            protected PresentsListEntity onParseData(JSONObject jsonObject) {
                // A null body produces a null entity and leaves all three caches untouched.
                if (jsonObject == null) {
                    return null;
                } else {
                    // 解析数据
                    PresentsListEntity entity = new PresentsListEntity(jsonObject);
                    // 更新本地版本信息
                    updateLocalCacheVersion(entity.getVersion());
                    // 更新本地数据
                    updateLocalCacheData(jsonObject.toString());
                    // 更新内存缓存
                    mMemoryCache = entity;
                    // The version, the JSON text and the memory cache are all written before the
                    // entity is returned, which keeps the three layers on one version.
                    return entity;
                }
            }
        }).interfaceName("/api/gifts")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("scene","grab")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }


    /**
     * Receives the list from memory, from persisted data, or from the request's success or failure
     * path; on failure the list is cached or empty.
     */
    public interface GiftsCallback{
        void onReceivedGifts(List<ImagePresentEntity> gifts);
    }

    private void updateLocalCacheVersion(long version) {
        HelperUtils.getHelperAppInstance().setGoldenMelodyGrabRoomGiftsVersion(version);
    }

    private long provideLocalCacheVersion() {
        // Returns -1 when no version has been saved, which checkVersionUpdate treats as unknown.
        return HelperUtils.getHelperAppInstance().getGoldenMelodyGrabRoomGiftsVersion(-1);
    }

    private void updateLocalCacheData(String jsonData) {
        // A null string is stored as "", which requestCacheGifts treats as no persisted data.
        HelperUtils.getHelperAppInstance().setValue("groom_gifts_cache",jsonData==null?"":jsonData);
    }

    private String provideLocalCacheData() {
        return HelperUtils.getHelperAppInstance().getSValue("groom_gifts_cache","");
    }
}
