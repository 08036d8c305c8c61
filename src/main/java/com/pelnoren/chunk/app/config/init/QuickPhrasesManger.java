/*
 * Holds quick-phrase data for the app: one shared phrase resource, taken from disk, from bundled
 * InternalData or from the network, plus a list of user custom phrases for each phrase type.
 * getResourcesAsync and init go through provideResources, which fills the memory caches
 * synchronously and hands what it has to the callback, then starts network requests. Those
 * requests refresh the caches and disk in their parse step and call the same callback again, so
 * one request can produce two results. Adding or removing a custom phrase notifies that type's
 * listeners with a copy of the list, and syncToDisk writes a type's list, the content length limit
 * and the selected tab on a background task.
 */
package com.pelnoren.chunk.app.config.init;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.gift.InternalData;
import com.pelnoren.chunk.model.init.PhrasesResourceEntity;
import com.pelnoren.chunk.model.init.QuickPhraseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷语管理
 */
public class QuickPhrasesManger {
    /**
     * A stored version above 0 is what provideResources takes as proof that KEY_DATA holds a
     * usable copy of the shared resource.
     */
    private final String KEY_VERSION = "fast_phrases_manger_data_version";
    private final String KEY_DATA = "fast_phrases_manger_data";

    /**
     * These format keys take the phrase type as %1$s, so each type has its own stored list and tab
     * index, while KEY_CUSTOM_LENGTH is one value shared by all types.
     */
    private final String KEY_CUSTOM_DATA = "fast_phrases_manger_custom_data_%1$s";
    private final String KEY_CUSTOM_LENGTH = "fast_phrases_manger_custom_data_content_length";
    private final String KEY_SELECTED_TAB_INDEX = "fast_phrases_manger_custom_data_tab_index_%1$s";

    /**
     * Volatile so that the unlocked first check in ins() sees a fully built instance.
     */
    private static volatile QuickPhrasesManger mAppConfigManager = null;

    /**
     * Stays null until provideResources or a successful network parse sets it, and every load path
     * tests it for null.
     */
    private volatile PhrasesResourceEntity mMemoryCache = null;
    /**
     * Null until the first load or add; a type key may map to null when nothing valid was stored
     * for that type.
     */
    private volatile HashMap<String, List<QuickPhraseEntity>> mCustomPhrasesCache = null;
    /**
     * -1 means not yet known; getCustomPhrasesContentLength loads it lazily and syncToDisk skips
     * writing it while it is -1.
     */
    private int mCustomPhrasesContentLength = -1;

    /**
     * In-memory tab choice per type, written to storage only by syncToDisk.
     */
    private final HashMap<String, Integer> mSelectedTabIndex = new HashMap<>();
    /**
     * A plain HashMap, so registering listeners for a new type is not guarded by any lock.
     */
    private final HashMap<String, LinkedBlockingQueue<CustomPhrasesChangedListener>> mCustomPhrasesChangedListeners = new HashMap<>();

    /**
     * Read once at construction and used only as the per-type cap in canAddCustomQuickPhrases.
     */
    private final int mCustomPhrasesMaxSize;

    /**
     * May fire twice for one request: first with cached data, then with data from the network.
     */
    public interface QuickPhrasesCallback {
        void onResult(PhrasesResourceEntity phrasesResourceEntity, List<QuickPhraseEntity> customQuickPhrasesList);
    }

    public interface CustomPhrasesChangedListener {
        void onChanged(List<QuickPhraseEntity> customPhraseList);
    }

    private QuickPhrasesManger() {
        mCustomPhrasesMaxSize = HelperUtils.getHelperAppInstance().getCustomQuickPhrasesCount();
    }

    /**
     * The lock object is BaseUserConfig.class, not this class, so any other code that synchronizes
     * on that class shares the same monitor.
     */
    public static QuickPhrasesManger ins() {
        if (mAppConfigManager == null) {//双层加锁方式保证在加锁之后仍只有一个实例创建
            synchronized (BaseUserConfig.class) {
                if (mAppConfigManager == null) {
                    mAppConfigManager = new QuickPhrasesManger();
                }
            }
        }
        return mAppConfigManager;

    }

    /**
     * 初始化
     */
    public void init() {
        // With no type and no callback, only the shared resource is loaded and possibly refreshed;
        // no custom list is read.
        provideResources(null, null);
    }

    /**
     * Clears memory only; stored lists and tabs stay, and the null cache makes the next
     * getResourcesAsync call reload from disk. Listeners and the content length are kept.
     */
    public void clearCustomData() {
        if (mCustomPhrasesCache != null) {
            mCustomPhrasesCache.clear();
            mCustomPhrasesCache = null;
        }

        mSelectedTabIndex.clear();
    }

    public void syncToDisk(final String customPhrasesType) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg_id, Object[] params) {
                // The cache is read when the task runs, not when it is posted, so edits made in
                // between are saved too.
                HashMap<String, List<QuickPhraseEntity>> cacheMap = QuickPhrasesManger.this.mCustomPhrasesCache;
                if (cacheMap != null) {
                    List<QuickPhraseEntity> customPhraseList = cacheMap.get(customPhrasesType);
                    String key = String.format(Locale.getDefault(), KEY_CUSTOM_DATA, customPhrasesType);
                    // A type with no cached list is saved as an empty JSON array. Custom lists use
                    // getHelperInstance, while the content length uses getHelperAppInstance, and
                    // reads use the same pairing.
                    HelperUtils.getHelperInstance().setValue(key, buildCustomQuickPhrases(customPhraseList).toString());
                }
                if (QuickPhrasesManger.this.mCustomPhrasesContentLength != -1) {
                    HelperUtils.getHelperAppInstance().setValue(KEY_CUSTOM_LENGTH, QuickPhrasesManger.this.mCustomPhrasesContentLength);
                }
                String tabIndexKey = String.format(Locale.getDefault(), KEY_SELECTED_TAB_INDEX, customPhrasesType);
                Integer selectedTabIndex = mSelectedTabIndex.get(customPhrasesType);
                // A tab that was never set is saved as 0.
                HelperUtils.getHelperInstance().setValue(tabIndexKey, selectedTabIndex != null ? selectedTabIndex : 0);
            }
        }).postToBackground();
    }

    /**
     * Loaded once, with 40 as the default when nothing is stored; since 40 is not -1, storage is
     * not read again.
     */
    public int getCustomPhrasesContentLength() {
        if (mCustomPhrasesContentLength == -1) {
            mCustomPhrasesContentLength = HelperUtils.getHelperAppInstance().getIValue(KEY_CUSTOM_LENGTH, 40);
        }
        return mCustomPhrasesContentLength;
    }

    public int getCustomPhrasesMaxSize() {
        return mCustomPhrasesMaxSize;
    }

    /**
     * Returns true when no cache or no list exists for the type; otherwise, for example, a max of
     * 10 with 10 entries gives false. addCustomQuickPhrase does not check this itself.
     */
    public boolean canAddCustomQuickPhrases(String customPhrasesType) {
        if (mCustomPhrasesCache == null) {
            return true;
        }
        List<QuickPhraseEntity> quickPhraseEntities = mCustomPhrasesCache.get(customPhrasesType);
        return quickPhraseEntities == null || quickPhraseEntities.size() < getCustomPhrasesMaxSize();
    }

    public int getSelectedTabIndex(String customPhrasesType) {
        Integer selectedTabIndex = mSelectedTabIndex.get(customPhrasesType);
        // A cached index of 0 or less is treated as unset and read again from storage. For
        // example, after setSelectedTabIndex(t, 0) with 2 stored, this returns 2.
        if (selectedTabIndex == null || selectedTabIndex <= 0) {
            String key = String.format(Locale.getDefault(),KEY_SELECTED_TAB_INDEX, customPhrasesType);
            selectedTabIndex = HelperUtils.getHelperInstance().getIValue(key, 0);
            mSelectedTabIndex.put(customPhrasesType, selectedTabIndex);
        }
        return selectedTabIndex != null ? selectedTabIndex : 0;
    }

    public void setSelectedTabIndex(String customPhrasesType, int selectedTabIndex) {
        mSelectedTabIndex.put(customPhrasesType, selectedTabIndex);
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice, and one remove call
     * takes out only one copy.
     */
    public void addCustomPhrasesChangedListener(String customPhrasesType, CustomPhrasesChangedListener listener) {
        if (listener != null) {
            LinkedBlockingQueue<CustomPhrasesChangedListener> listeners = mCustomPhrasesChangedListeners.get(customPhrasesType);
            if (listeners == null) {
                listeners = new LinkedBlockingQueue<>();
                mCustomPhrasesChangedListeners.put(customPhrasesType, listeners);
            }
            // The queue's iterator is weakly consistent, so listeners added or removed during a
            // notification loop do not cause ConcurrentModificationException.
            listeners.offer(listener);
        }
    }

    public void removeCustomPhrasesChangedListener(String customPhrasesType, CustomPhrasesChangedListener listener) {
        if (listener != null) {
            LinkedBlockingQueue<CustomPhrasesChangedListener> listeners = mCustomPhrasesChangedListeners.get(customPhrasesType);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Synchronized on this, the same monitor the custom-list network parse uses. An entity that
     * fails assertSelfNonNull is silently ignored, and listeners run while the lock is held.
     */
    public synchronized void addCustomQuickPhrase(String customPhrasesType, QuickPhraseEntity quickPhraseEntity) {
        if (quickPhraseEntity != null && quickPhraseEntity.assertSelfNonNull()) {
            if (mCustomPhrasesCache == null) {
                mCustomPhrasesCache = new HashMap<>();
            }
            List<QuickPhraseEntity> customPhraseList = mCustomPhrasesCache.get(customPhrasesType);
            if (customPhraseList == null) {
                customPhraseList = new ArrayList<>();
            }
            customPhraseList.add(quickPhraseEntity);
            // The put is needed because the list may have just been created.
            mCustomPhrasesCache.put(customPhrasesType, customPhraseList);
            LinkedBlockingQueue<CustomPhrasesChangedListener> listeners = mCustomPhrasesChangedListeners.get(customPhrasesType);
            if (listeners != null) {
                Iterator<CustomPhrasesChangedListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    CustomPhrasesChangedListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                    } else {
                        listener.onChanged(new ArrayList<>(customPhraseList));
                    }
                }
            }
        }
    }

    /**
     * Removes only the first entity with a matching id and notifies listeners only when one was
     * removed; a null cache, a missing type or no match returns false.
     */
    public synchronized boolean removeCustomQuickPhrase(String customPhrasesType, int phraseId) {
        boolean result = false;
        if (mCustomPhrasesCache == null) {
            return result;
        }
        List<QuickPhraseEntity> customPhraseList = mCustomPhrasesCache.get(customPhrasesType);
        if (customPhraseList != null) {
            Iterator<QuickPhraseEntity> iterator = customPhraseList.iterator();
            while (iterator.hasNext()) {
                QuickPhraseEntity entity = iterator.next();
                if (entity != null && entity.getPhraseId() == phraseId) {
                    iterator.remove();
                    result = true;
                    break;
                }
            }
            if (result) {
                LinkedBlockingQueue<CustomPhrasesChangedListener> listeners = mCustomPhrasesChangedListeners.get(customPhrasesType);
                if (listeners != null) {
                    Iterator<CustomPhrasesChangedListener> iterator2 = listeners.iterator();
                    while (iterator2.hasNext()) {
                        CustomPhrasesChangedListener listener = iterator2.next();
                        if (listener == null) {
                            iterator2.remove();
                        } else {
                            listener.onChanged(new ArrayList<>(customPhraseList));
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 获取快捷语资源
     *  @param customPhrasesType 自定义类型
     * @param listener          回调监听
     */
    public void getResourcesAsync(final String customPhrasesType, final QuickPhrasesCallback listener) {
        // With no callback nothing is loaded, not even the caches.
        if (listener == null) {
            return;
        }

        // Since && binds tighter than ||, a reload happens when the shared resource is missing,
        // the map is missing, or a type is given whose list is absent or stored as null. A type
        // with no valid stored list therefore goes through provideResources on every call.
        if (mMemoryCache == null || mCustomPhrasesCache == null || customPhrasesType != null && mCustomPhrasesCache.get(customPhrasesType) == null) {
            provideResources(customPhrasesType, listener);
        } else {
            // The fast path passes the cached list itself, not a copy, then refreshes that type
            // from the network, so the callback fires again.
            listener.onResult(mMemoryCache, mCustomPhrasesCache == null ? null : mCustomPhrasesCache.get(customPhrasesType));
            if (customPhrasesType != null) {
                getCustomResourcesFromNetwork(mMemoryCache, customPhrasesType, listener);
            }
        }
    }

    private void provideResources(final String customPhrasesType, final QuickPhrasesCallback listener) {
        boolean loadedFromNetwork = false;
        // Chooses the source of the shared resource and whether a network fetch must follow.
        if (mMemoryCache == null) {
            long onlineVersion = HelperUtils.getHelperAppInstance().getPhrasesVersion();
            long cacheVersion = HelperUtils.getHelperAppInstance().getLValue(KEY_VERSION, 0L);
            // Example: stored version 3 with online version 5 loads from disk and then fetches;
            // online version 3 fetches only if the disk copy failed to parse.
            if (cacheVersion > 0) { //磁盘中有缓存
                mMemoryCache = getResourcesFromDisk();

                //若在线版本大于磁盘缓存版本或磁盘缓存为null,则从网络加载
                if (onlineVersion > cacheVersion || mMemoryCache == null) {
                    loadedFromNetwork = true;
                }
            } else {
                //先使用本地内置数据；在线版本大于本地内置版本或内置数据无效时，从网络加载
                if (onlineVersion > InternalData.getLocalPharseCacheVersion()) {
                    loadedFromNetwork = true;
                    mMemoryCache = parseQuickPhrases(new InternalData().getLocalPhrasesCache());
                } else {
                    mMemoryCache = parseQuickPhrases(new InternalData().getLocalPhrasesCache());
                    if (mMemoryCache == null) {
                        loadedFromNetwork = true;
                    }
                }
            }
        } else {
            // The shared resource is already in memory, so only the custom list can be fetched.
            loadedFromNetwork = false;
        }

        if (mCustomPhrasesCache == null) {
            mCustomPhrasesCache = new HashMap<>();
        }
        if (customPhrasesType != null) {
            List<QuickPhraseEntity> customPhraseList = getCustomResourcesFromDisk(customPhrasesType);
            // Each load overwrites the limit with the stored value, keeping the current field only
            // when nothing is stored.
            mCustomPhrasesContentLength = HelperUtils.getHelperAppInstance().getIValue(KEY_CUSTOM_LENGTH, mCustomPhrasesContentLength);
            // May store null for the type, which makes getResourcesAsync treat that type as
            // unloaded next time.
            mCustomPhrasesCache.put(customPhrasesType, customPhraseList);
        }

        // Skipped when no shared resource could be loaded; then only a network result can reach
        // the callback.
        if (listener != null && mMemoryCache != null) {
            listener.onResult(mMemoryCache, customPhrasesType == null ? null : mCustomPhrasesCache.get(customPhrasesType) == null ? null : new ArrayList<>(mCustomPhrasesCache.get(customPhrasesType)));
        }
        // When the shared resource must be fetched, the custom fetch is chained from its success
        // instead of running in parallel.
        if (loadedFromNetwork) {
            getResourcesFromNetwork(customPhrasesType, listener);
        } else if (customPhrasesType != null) {
            getCustomResourcesFromNetwork(mMemoryCache, customPhrasesType, listener);
        }
    }

    /**
     * 从磁盘缓存中获取快捷语资源
     *
     * @return PhrasesResourceEntity
     */
    private PhrasesResourceEntity getResourcesFromDisk() {
        // An empty or malformed value gives null, which makes provideResources fetch from the
        // network.
        String jsonString = HelperUtils.getHelperAppInstance().getSValue(KEY_DATA, "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                return parseQuickPhrases(jsonObject);
            } catch (JSONException e) {
                // 解析失败时返回null
            }
        }

        return null;
    }

    private PhrasesResourceEntity parseQuickPhrases(JSONObject jsonObject) {
        // An entity that fails assertSelfNonNull becomes null, so every caller treats it as
        // missing.
        PhrasesResourceEntity tmp = new PhrasesResourceEntity(jsonObject);
        return tmp.assertSelfNonNull() ? tmp : null;
    }

    /**
     * 从网络获取快捷语资源
     *
     * @param listener QuickPhrasesCallback
     */
    private void getResourcesFromNetwork(final String customPhrasesType, final QuickPhrasesCallback listener) {
        Context appContext = BaseApplication.getContext();
        // Without a context nothing is requested and the callback gets no second result.
        if (appContext == null) {
            return;
        }

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(appContext, new OwnRequest.OwnRequestCallback<PhrasesResourceEntity>() {
            @Override
            protected void onRequestSuccess(PhrasesResourceEntity data) {
                // Passes the freshly parsed resource on, so the callback fires once with both the
                // new shared resource and the type's list.
                if (customPhrasesType != null) {
                    getCustomResourcesFromNetwork(data, customPhrasesType, listener);
                } else {
                    if (listener != null) {
                        listener.onResult(data, null);
                    }
                }
            }

            @Override
            protected PhrasesResourceEntity onParseData(JSONObject jsonObject) {
                // Disk and memory change only when the response parses to a valid resource; an
                // invalid body leaves them as they were.
                PhrasesResourceEntity tmp = parseQuickPhrases(jsonObject);
                if (tmp != null) {
                    // optLong gives 0 when "version" is absent, and a stored 0 makes the next
                    // start ignore the disk copy and use the bundled data.
                    HelperUtils.getHelperAppInstance().setValue(KEY_VERSION, jsonObject.optLong("version"));
                    HelperUtils.getHelperAppInstance().setValue(KEY_DATA, jsonObject.toString());
                    mMemoryCache = tmp;
                }
                return tmp;
            }

            // Failures are ignored: caches keep their values and the callback is not called again.
            @Override
            protected void onRequestFailed(int code, String cause) {

            }
        });

        builder.httpMethodEnum(HttpMethodEnum.GET).
                interfaceName("/api/chat/phrases").
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).
                isShowToast(false).
                buildOwn().
                enqueue();
    }

    /**
     * Returns null for an empty or malformed stored value, like getResourcesFromDisk.
     */
    private List<QuickPhraseEntity> getCustomResourcesFromDisk(String customPhrasesType) {
        String key = String.format(Locale.getDefault(),KEY_CUSTOM_DATA, customPhrasesType);
        String jsonString = HelperUtils.getHelperInstance().getSValue(key, "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {

                JSONArray jsonArray = new JSONArray(jsonString);
                return parseCustomQuickPhrases(jsonArray);
            } catch (JSONException e) {
                // 解析失败时返回null
            }
        }

        return null;
    }

    /**
     * The shared resource given here is passed through to the callback unchanged, paired with the
     * new list.
     */
    private void getCustomResourcesFromNetwork(final PhrasesResourceEntity resources, final String customPhrasesType, final QuickPhrasesCallback listener) {
        Context appContext = BaseApplication.getContext();
        if (appContext == null) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(appContext, new OwnRequest.OwnRequestCallback<List<QuickPhraseEntity>>() {
            @Override
            protected void onRequestSuccess(List<QuickPhraseEntity> data) {
                if (listener != null) {
                    listener.onResult(resources, new ArrayList<>(data));
                }
            }

            @Override
            protected List<QuickPhraseEntity> onParseData(JSONObject jsonObject) {
                // If "myPhraseList" is absent, the parse returns null and null is cached for the
                // type.
                List<QuickPhraseEntity> customPhraseList = parseCustomQuickPhrases(jsonObject.optJSONArray("myPhraseList"));
                synchronized (QuickPhrasesManger.this) {
                    HashMap<String, List<QuickPhraseEntity>> cacheMap = mCustomPhrasesCache;
                    // The map is null if clearCustomData ran before the response arrived; then the
                    // result is not cached.
                    if (cacheMap != null) {
                        cacheMap.put(customPhrasesType, customPhraseList);
                    }
                }
                // Set outside the lock; a missing "contentLengthLimit" keeps the current value.
                mCustomPhrasesContentLength = jsonObject.optInt("contentLengthLimit", mCustomPhrasesContentLength);
                return customPhraseList;
            }

            @Override
            protected void onRequestFailed(int code, String cause) {

            }
        });

        builder.httpMethodEnum(HttpMethodEnum.GET).
                interfaceName("/api/user/chat/phrases").
                param("roomType", customPhrasesType).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).
                isShowToast(false).
                buildOwn().
                enqueue();
    }

    /**
     * A null list gives an empty array; null entities and entities whose JSON is null are skipped.
     */
    private JSONArray buildCustomQuickPhrases(List<QuickPhraseEntity> customQuickPhrasesList) {
        JSONArray array = new JSONArray();
        if (customQuickPhrasesList != null) {
            for (int i = 0; i < customQuickPhrasesList.size(); i++) {
                QuickPhraseEntity entity = customQuickPhrasesList.get(i);
                if (entity != null) {
                    JSONObject jsonObject = entity.toJsonObject();
                    if (jsonObject != null) {
                        array.put(jsonObject);
                    }
                }
            }
        }

        return array;
    }

    /**
     * A null array gives null rather than an empty list, so a missing array and an empty one stay
     * distinguishable. Entries that fail assertSelfNonNull are dropped.
     */
    private List<QuickPhraseEntity> parseCustomQuickPhrases(JSONArray array) {
        List<QuickPhraseEntity> quickPhrases = null;

        if (array != null) {
            quickPhrases = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                QuickPhraseEntity tmp = new QuickPhraseEntity(jsonObject);
                if (tmp.assertSelfNonNull()) {
                    quickPhrases.add(tmp);
                }
            }
        }
        return quickPhrases;
    }
}
