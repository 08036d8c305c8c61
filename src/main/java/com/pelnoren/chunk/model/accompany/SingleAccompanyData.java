/*
 * Loads accompaniment catalogue data over GET through OwnRequest: original songs for a keyword,
 * one page of a category's beats, and the category and theme layout. The original-song request
 * uses the Context and listener stored on the instance, so after the no-arg constructor mContext
 * is null. The other two take their context and listener per call. Two private parsers turn JSON
 * arrays into flat lists; the theme parser interleaves one header row per category with that
 * category's theme rows.
 */
package com.pelnoren.chunk.model.accompany;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleAccompanyData {
    /**
     * Used only by requestOriginalBeatSongInfo; the other requests take their own context.
     */
    private Context mContext;
    private IOriginalSongListener mOriginalSongListener;

    public SingleAccompanyData() {
    }

    public SingleAccompanyData(Context context) {
        this.mContext = context;
    }

    public void setIOriginalSongListener(IOriginalSongListener listener) {
        this.mOriginalSongListener = listener;
    }

    /**
     * Searches original songs sung by users for the key; the listener set at the time the answer
     * arrives gets the songs.
     */
    public void requestOriginalBeatSongInfo(String key) {
        // Parameters are collected in a map and passed to the builder in one call.
        HashMap<String, String> param = new HashMap<>();
        param.put("keyword", key);
        OwnRequest.OwnRequestBuilder<ArrayList<AccompanySongInfo>> builder = new OwnRequest.OwnRequestBuilder<>(mContext, new OwnRequest.OwnRequestCallback<ArrayList<AccompanySongInfo>>() {
            @Override
            public void onRequestSuccess(ArrayList<AccompanySongInfo> songs) {
                // The listener is read at response time; onFail receives only the code and drops
                // the message.
                if (mOriginalSongListener != null) {
                    mOriginalSongListener.onSuccess(songs);
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                if (mOriginalSongListener != null) {
                    mOriginalSongListener.onFail(code);
                }
            }

            @Override
            protected ArrayList<AccompanySongInfo> onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                // A missing "songs" array yields an empty list; a missing body yields null.
                return parseOriginalSongs(jsonObject.optJSONArray("songs"));
            }
        });
        builder.interfaceName("/api/accompany/original/songs")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .buildOwn()
                .enqueue();
    }

    /**
     * Skips entries that are not JSON objects. Fields are read with optString, so absent keys
     * become empty strings, and numbers become text (a play count of 120 is stored as "120").
     * Singer fields stay unset when "singer" is absent, and counter fields when "counter" is
     * absent.
     */
    private ArrayList<AccompanySongInfo> parseOriginalSongs(JSONArray songs) {
        ArrayList<AccompanySongInfo> infos = new ArrayList<>();
        if (songs != null) {
            for (int i = 0; i < songs.length(); i++) {
                JSONObject song = songs.optJSONObject(i);
                if (song != null) {
                    AccompanySongInfo info = new AccompanySongInfo();
                    info.setSongId(song.optString("songId"));
                    info.setName(song.optString("name"));
                    info.setIsMV(song.optString("isMV"));
                    info.setIsChorus(song.optString("isChorus"));
                    JSONObject singer = song.optJSONObject("singer");
                    if (singer != null) {
                        info.setSingerUserId(singer.optString("userId"));
                        info.setSingerNickname(singer.optString("nickname"));
                        // The honor list from Honor.getHonorList is wrapped in a new ArrayList
                        // before it is stored.
                        info.setSingerHonor(new ArrayList<>(Honor.getHonorList(singer.optJSONArray("honor"))));
                        info.setAvatar(new Avatar(singer.optJSONObject("avatar")));
                    }
                    JSONObject counter = song.optJSONObject("counter");
                    if (counter != null) {
                        info.setCounterPlay(counter.optString("play"));
                        info.setCounterFlower(counter.optString("flower"));
                        info.setCounterComment(counter.optString("comment"));
                        info.setCounterShare(counter.optString("share"));
                    }
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /**
     * categoryType is sent as "categoryId" and also given to the parsed CategoryDetailInfo.
     * onSuccess receives the offset of this request, so the listener can tell which page answered.
     */
    public void requestAccompanyCategoryDetails(Context context, String categoryType, int offset, final IAccompanyCategoryDataListener listener) {
        OwnRequest.OwnRequestBuilder<CategoryDetailInfo> builder;
        HashMap<String, String> param = new HashMap<>();
        param.put("categoryId", categoryType);
        param.put("offset", String.valueOf(offset));

        builder = new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<CategoryDetailInfo>() {
            @Override
            public void onRequestSuccess(CategoryDetailInfo info) {
                if (listener != null) {
                    listener.onSuccess(info, offset);
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                if (listener != null) {
                    listener.onFail(code, message);
                }
            }

            @Override
            protected CategoryDetailInfo onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return null;
                }
                return new CategoryDetailInfo(jsonObject, categoryType);
            }
        });
        // No loading indicator, but failures are toasted.
        builder.interfaceName("/api/accompany/category/beats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .param(param)
                .buildOwn()
                .enqueue();
    }

    /**
     * Sends no parameters; the whole category and theme layout comes back in one response.
     */
    public void requestCategoryTheme(Context context, final IAccompanyCategoryThemeListener accompanyCategoryThemeListener) {
        OwnRequest.OwnRequestBuilder<List<ThemeInfo>> builder = new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<List<ThemeInfo>>() {
            @Override
            public void onRequestSuccess(List<ThemeInfo> infos) {
                if (accompanyCategoryThemeListener != null) {
                    accompanyCategoryThemeListener.onSuccess(infos);
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                if (accompanyCategoryThemeListener != null) {
                    accompanyCategoryThemeListener.onFail(code, message);
                }
            }

            @Override
            protected List<ThemeInfo> onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                return parseCategoryThemeInfo(jsonObject);
            }
        });
        builder.interfaceName("/api/accompany/category/theme")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * Flattens categories into one list: each category adds a header row (type 1, span 3, virtual
     * position = category index), then its themes (span 1, virtual position = index within the
     * category). For two categories with 2 and 1 themes the result is header(pos 0), theme type 2
     * (pos 0), theme type 2 (pos 1), header(pos 1), theme type 3 (pos 0).
     */
    private List<ThemeInfo> parseCategoryThemeInfo(JSONObject json) {
        List<ThemeInfo> infos = new ArrayList<>();
        JSONArray categories = json.optJSONArray("categories");
        // Returns an empty list when "categories" is absent or empty.
        if (categories != null && categories.length() > 0) {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                if (category != null) {
                    //标签
                    ThemeInfo tagInfo = new ThemeInfo();
                    tagInfo.setId(category.optString("categoryId"));
                    tagInfo.setName(new MultiLanguageString(category.optJSONObject("title")));
                    tagInfo.setType(1);
                    tagInfo.setSpan(3);
                    tagInfo.setVirtualPosition(i);
                    infos.add(tagInfo);

                    JSONArray themes = category.optJSONArray("theme");
                    if (themes != null && themes.length() > 0) {
                        for (int j = 0; j < themes.length(); j++) {
                            JSONObject theme = themes.optJSONObject(j);
                            if (theme != null) {
                                ThemeInfo themeInfo = new ThemeInfo(theme);
                                // Themes of the first category get type 2 and those of every later
                                // category get type 3.
                                themeInfo.setType(i > 0 ? 3 : 2);
                                themeInfo.setSpan(1);
                                themeInfo.setVirtualPosition(j);
                                infos.add(themeInfo);
                            }
                        }
                    }
                }
            }
        }
        return infos;
    }

    public interface IAccompanyCategoryDataListener {
        void onSuccess(CategoryDetailInfo data, int offset);

        void onFail(int code, String msg);
    }

    /**
     * onFail gets only the error code; the message is not passed on.
     */
    public interface IOriginalSongListener {
        void onSuccess(ArrayList<AccompanySongInfo> beatSongsInfo);

        void onFail(int errCode);
    }

    public interface IAccompanyCategoryThemeListener {
        void onSuccess(List<ThemeInfo> infos);

        void onFail(int code, String msg);
    }
}
