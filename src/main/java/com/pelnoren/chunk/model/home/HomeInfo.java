/*
 * Builds the home feed from one server response. Recommendations from "list" and valid banners
 * from "banners" are kept in separate lists, then merged into one mixed list in which each banner
 * is inserted at its stated position.
 */
package com.pelnoren.chunk.model.home;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeInfo {
    private final ArrayList<RecommendationsInfo> recommendationInfo; //推荐
    private final ArrayList<BannerInfo> banners;       // 横幅
    private final ArrayList<Object> homeArray; // 全部数据

    HomeInfo(JSONObject jsonObject) {
        ArrayList<RecommendationsInfo> recommendationList = new ArrayList<>();
        ArrayList<BannerInfo> bannerList = new ArrayList<>();
        if (jsonObject != null) {
            JSONArray recommendationArray = jsonObject.optJSONArray("list");
            if (recommendationArray != null) {
                for (int i = 0; i < recommendationArray.length(); i++) {
                    // Non-object entries are skipped rather than parsed as empty records.
                    if (recommendationArray.optJSONObject(i) != null) {
                        recommendationList.add(new RecommendationsInfo(recommendationArray.optJSONObject(i)));
                    }
                }
            }

            JSONArray bannersArray = jsonObject.optJSONArray("banners");
            if (bannersArray != null) {
                for (int i = 0; i < bannersArray.length(); i++) {
                    JSONObject bannerJo = bannersArray.optJSONObject(i);
                    if (bannerJo != null) {
                        BannerInfo banner = new BannerInfo();
                        banner.initSelf(bannerJo);
                        // Banners that fail their own non-null check are dropped from both lists.
                        if (banner.assertSelfNonNull()) {
                            bannerList.add(banner);
                        }
                    }
                }
            }
        }
        recommendationInfo = recommendationList;
        banners = bannerList;

        ArrayList<Object> arrayList = new ArrayList<>(recommendationInfo);
        // offset counts the banners already inserted, so when positions ascend each banner's
        // position is read against the recommendations alone. Example: with three recommendations
        // and banners at 1 and 2, the first goes to index 1 and the second to 2+1=3, giving R0, B,
        // R1, B, R2. A banner whose shifted position passes the end of the list is left out of the
        // mixed list but stays in getBanners.
        int offset = 0;
        for (BannerInfo b : banners) {
            if (b.getPosition() + offset <= arrayList.size()) {
                arrayList.add(b.getPosition() + offset, b);
                offset++;
            }
        }
        homeArray = arrayList;
    }

    public ArrayList<RecommendationsInfo> getRecommendationInfo() {
        return recommendationInfo;
    }

    public ArrayList<BannerInfo> getBanners() {
        return banners;
    }

    public ArrayList<Object> getHomeArray() {
        return homeArray;
    }
}
