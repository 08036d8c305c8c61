/*
 * Loads the accompany theme categories, optionally from a cached JSON file first and then always
 * from the network, and flattens the nested JSON into one list of ThemeInfo rows. The network
 * response is saved to the same cache file before it is parsed, so the next cache read sees the
 * latest server data. Results go only to the callback set by setModelCallback, so it must be set
 * before requestCategories. A call with a usable cache can reach the callback with success twice:
 * once from the file and once from the network.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Context;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.FileUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel;
import com.pelnoren.chunk.model.accompany.ThemeInfo;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccompanyCategoryModel extends AbsAccompanyBaseModel implements AccompanyCategoryContract.IModel {
    /**
     * Null means results and loading notices are dropped silently.
     */
    private AccompanyCategoryContract.IModel.CategoryCallback mCallback;

    /**
     * Shared by the cache read and the cache write under SDCardConfig.FILE_CACHE.
     */
    private final String BEAT_CATEGORIES_FILE_NAME = "beat_categories_file_name.txt";

    @Override
    public void setModelCallback(CategoryCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void requestCategories(Context context, boolean isGetCache) {
        // Captured so the network callback reports to the callback current when the request
        // started, even if setModelCallback runs again later.
        final CategoryCallback callback = this.mCallback;

        boolean hasLocalData = false;
        List<ThemeInfo> localData = null;
        // Only when isGetCache is false is the cache file consulted before the network call.
        if(!isGetCache){
            JSONObject cacheJsonObject = JsonUtils.getJSONObject(FileUtils.readStrFromFile(SDCardConfig.FILE_CACHE, BEAT_CATEGORIES_FILE_NAME));
            if (cacheJsonObject != null) {
                localData = parseCategoryThemeInfo(cacheJsonObject);
                // A cache that parses to an empty list counts as no local data, so loading is
                // reported instead.
                hasLocalData = !CollectionUtils.isEmpty(localData);
            }

            if(callback != null){
                if(hasLocalData)callback.onRequestCategoriesSuccess(localData);
                else callback.onRequestAccompanyLoading();
            }
        }


        // The network request is sent in every case, whether or not cached data was delivered.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<ThemeInfo>>() {
            @Override
            public void onRequestSuccess(List<ThemeInfo> data) {
                if(callback != null)callback.onRequestCategoriesSuccess(data);
            }

            @Override
            public void onRequestFailed(int status, String message) {
                if(callback != null)callback.onRequestCategoriesFail(status, message);
            }

            @Override
            protected List<ThemeInfo> onParseData(JSONObject json) {
                // A null response yields an empty list rather than null. The cache is overwritten
                // before parsing, so even a response without categories replaces the old file.
                List<ThemeInfo> list = new ArrayList<>();
                if(json != null){
                    FileUtils.saveStr2File(json.toString(), SDCardConfig.FILE_CACHE, BEAT_CATEGORIES_FILE_NAME);

                    list = parseCategoryThemeInfo(json);
                }
                return list;
            }
        }).interfaceName("/api/accompany/category/theme").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(true).buildOwn().enqueue();
    }


    /**
     * Each category becomes a header row with type 1, span 3 and virtualPosition i, followed by
     * its themes with span 1 and virtualPosition j. For example, categories A with two themes and
     * B with one give: A(1,pos0), theme(2,pos0), theme(2,pos1), B(1,pos1), theme(3,pos0).
     */
    private List<ThemeInfo> parseCategoryThemeInfo(JSONObject obj) {
        List<ThemeInfo> list = new ArrayList<>();
        JSONArray categories = obj.optJSONArray("categories");
        // A missing or empty categories array gives an empty list.
        if (categories != null && categories.length() > 0) {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject categoryJo = categories.optJSONObject(i);
                // Non-object entries are skipped but i still advances, so virtualPosition keeps
                // the JSON index and may have gaps.
                if (categoryJo != null) {
                    ThemeInfo categoryInfo = new ThemeInfo();
                    categoryInfo.setId(categoryJo.optString("categoryId"));
                    categoryInfo.setName(new MultiLanguageString(categoryJo.optJSONObject("title")));
                    categoryInfo.setType(1);
                    categoryInfo.setSpan(3);
                    categoryInfo.setVirtualPosition(i);
                    list.add(categoryInfo);

                    JSONArray categoriesJa = categoryJo.optJSONArray("theme");
                    if (categoriesJa != null && categoriesJa.length() > 0) {
                        for (int j = 0; j < categoriesJa.length(); j++) {
                            JSONObject themeInfoJo = categoriesJa.optJSONObject(j);
                            if (themeInfoJo != null) {
                                ThemeInfo info = new ThemeInfo(themeInfoJo);
                                // The test uses the JSON index, so if entry 0 is not an object,
                                // the first real category's themes still get type 3.
                                info.setType(i > 0 ? 3 : 2);
                                info.setSpan(1);
                                info.setVirtualPosition(j);
                                list.add(info);
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

}
