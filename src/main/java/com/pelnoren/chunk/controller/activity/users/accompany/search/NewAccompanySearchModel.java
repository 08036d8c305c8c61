/*
 * Implements the search model. All three search kinds go through one POST endpoint, and recent
 * search keywords are kept as a JSON array in a small cache file. History is loaded lazily into
 * searchCacheData on first use, edited in memory by saveSearchHistory and written back whole after
 * each save, while clearSearchHistory drops the copy and deletes the file. Every outcome, network
 * or local, is reported through the callback set with setCallback, and nothing is returned
 * directly.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.search;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.accompany.AccompanySearchEntity;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAccompanySearchModel implements NewAccompanySearchContract.IModel {

    /**
     * Null until setCallback runs; every use is null-checked, so results produced before then are
     * silently dropped.
     */
    private NewAccompanySearchContract.IModel.IModelCallback mCallback;
    private final String SEARCH_HISTORY_FILE_NAME = "search_history.txt";
    /**
     * Held by saveSearchHistory and clearSearchHistory, so a save's read-modify-write of the array
     * and file cannot interleave with a clear.
     */
    private final Object gLocker = new Object();

    @Override
    public void setCallback(NewAccompanySearchContract.IModel.IModelCallback callback) {
        this.mCallback = callback;
    }

    /**
     * In-memory copy of the history file, where null means not loaded yet. clearSearchHistory
     * resets it to null, so the next access rereads the now-deleted file and starts empty.
     */
    private JSONArray searchCacheData;

    /**
     * Never returns null: an empty file, or content that does not yield an array, falls back to a
     * new empty array, which is cached like a loaded one.
     */
    private JSONArray buildSearchCacheData() {
        if (searchCacheData == null) {
            String str = SDCardUtils.getTinyFileContent(SDCardConfig.FILE_CACHE + SEARCH_HISTORY_FILE_NAME);
            if (!TextUtils.isEmpty(str)) {
                searchCacheData = JsonUtils.getJSONArray(str);
            }
            if (searchCacheData == null) {
                searchCacheData = new JSONArray();
            }
        }

        return searchCacheData;
    }

    @Override
    public void querySearchHistory() {
        List<AccompanySearchEntity> result = new ArrayList<>();
        JSONArray array = buildSearchCacheData();
        if (array != null && array.length() > 0) {
            JSONObject jsonObject = null;
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (jsonObject != null){
                    result.add(new AccompanySearchEntity(jsonObject));
                }
            }
        }
        // Runs synchronously on the caller's thread; an empty history yields an empty list, never
        // null.
        if (mCallback != null) {
            mCallback.onQueryLocalHistoryResult(result);
        }
    }

    @Override
    public void saveSearchHistory(String key) {
        synchronized (gLocker) {
            try {
                // One timestamp serves both a new entry and the refresh of an existing one, so the
                // callback's entity always carries the time written to the array.
                long tempTime = System.currentTimeMillis();
                JSONObject temp = new JSONObject();
                temp.put("key", key);
                temp.put("time", tempTime);

                JSONArray array = buildSearchCacheData();
                if (array != null) {
                    // minIndex and minTime track the oldest entry seen. Because 0 doubles as the
                    // not-yet-set marker, an entry whose time is 0 or missing (optLong gives 0) is
                    // displaced as the candidate by the next entry.
                    int minIndex = -1;
                    long minTime = 0;
                    boolean isInserted = false;
                    int size = array.length();
                    if (size > 0) {
                        JSONObject jsonObject = null;
                        for (int i = 0; i < size; i++) {
                            jsonObject = array.optJSONObject(i);
                            if (jsonObject != null) {
                                // A repeated key only gets a fresh time in place and keeps its
                                // position. Breaking here stops the scan, which is harmless
                                // because minIndex is not used once isInserted is true.
                                if (TextUtils.equals(jsonObject.optString("key"), key)) {
                                    jsonObject.put("time", tempTime);
                                    isInserted = true;
                                    break;
                                }
                                long time = jsonObject.optLong("time");
                                if (minTime == 0 || minTime > time) {
                                    minTime = time;
                                    minIndex = i;
                                }
                            }
                        }
                    }
                    if (!isInserted) {
                        // keep at most 10 entries by dropping the oldest one
                        if (size >= 10 && minIndex > -1 && minIndex < size) {
                            // For example, with ten entries whose oldest time sits at index 3,
                            // that entry is removed and the new one is appended, leaving ten. With
                            // nine entries nothing is removed, and the array grows to ten.
                            array.remove(minIndex);
                        }
                        // New keys go to the end, so array order is first-insertion order, not
                        // recency; a refreshed key does not move.
                        array.put(temp);
                    }
                    if (mCallback != null) {
                        // Reports the key with its new time whether it was added or only
                        // refreshed.
                        mCallback.onSaveSearchHistoryResult(new AccompanySearchEntity(temp));
                    }
                }

            } catch (JSONException e) {

            } finally {
                // The finally block writes the whole array back after every save, even when a
                // JSONException cut the update short, so the file mirrors the in-memory state.
                String path = SDCardConfig.FILE_CACHE + SEARCH_HISTORY_FILE_NAME;
                File file = new File(path);
                SDCardUtils.saveTinyFile(file, searchCacheData.toString());
            }
        }
    }

    @Override
    public void clearSearchHistory() {
        synchronized (gLocker) {
            if (searchCacheData != null){
                // Dropping the cache matters as much as deleting the file, since otherwise later
                // saves would write the old entries back.
                searchCacheData = null;
            }
            String filePath = SDCardConfig.FILE_CACHE + SEARCH_HISTORY_FILE_NAME;
            SDCardUtils.deleteFile(filePath);
        }
    }

    @Override
    public void requestSearchAll(final Context context, final String keyword, final String sourceKeyword, final int source) {
        // The combined search always asks for offset 0; there is no paged variant.
        requestAccompanySearch(context, keyword, sourceKeyword, SearchConfig.SearchType.ALL, source, 0);
    }

    @Override
    public void requestSearchSong(final Context context, final String keyword, final String sourceKeyword, final int source) {
        requestSearchSongMore(context, keyword, sourceKeyword, source, 0);
    }

    @Override
    public void requestSearchSongMore(final Context context, final String keyword, final String sourceKeyword, final int source, final int page) {
        requestAccompanySearch(context, keyword, sourceKeyword, SearchConfig.SearchType.BEAT, source, page);
    }

    @Override
    public void requestSearchSinger(final Context context, final String keyword, final String sourceKeyword, final int source) {
        requestSearchSingerMore(context, keyword, sourceKeyword, source, 0);
    }

    @Override
    public void requestSearchSingerMore(final Context context, final String keyword, final String sourceKeyword, final int source, int offset) {
        requestAccompanySearch(context, keyword, sourceKeyword, SearchConfig.SearchType.SINGER, source, offset);
    }

    /**
     * All three kinds share one endpoint and differ only in the searchType parameter. keyword,
     * sourceKeyword and searchType are captured, so each outcome is reported together with the
     * request that caused it. The request shows no loading state and no toast, leaving all
     * feedback to the callback.
     */
    private void requestAccompanySearch(final Context context, final String keyword, final String sourceKeyword, @SearchConfig.SearchTypeDef final String searchType, final @SearchConfig.SearchSourceDef int source, final int offset) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AccompanySearchResultEntity>() {
            @Override
            protected void onRequestSuccess(AccompanySearchResultEntity model) {
                if (NewAccompanySearchModel.this.mCallback != null) {
                    NewAccompanySearchModel.this.mCallback.onRequestSearchSucceed(keyword, sourceKeyword, searchType, model);
                }
            }

            @Override
            protected void onRequestFailed(int state, String failedMsg) {
                if (NewAccompanySearchModel.this.mCallback != null) {
                    NewAccompanySearchModel.this.mCallback.onRequestSearchFailed(searchType, state, failedMsg);
                }
            }

            @Override
            protected AccompanySearchResultEntity onParseData(JSONObject jsonObject) {
                // A missing JSON body yields a null model rather than an exception.
                if (jsonObject == null) {
                    return null;
                }
                return new AccompanySearchResultEntity(jsonObject);
            }
        }).interfaceName("/v2/api/beat/search")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("keyword", keyword)
                .param("sourceKeyword", sourceKeyword)
                .param("searchType", searchType)
                .param("source", String.valueOf(source))
                .param("offset", String.valueOf(offset))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }
}
