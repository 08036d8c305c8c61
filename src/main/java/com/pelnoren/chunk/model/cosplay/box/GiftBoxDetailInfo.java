/*
 * Parses a gift box detail response into two lists: dress items from "items" and progress-step
 * effects from "effectStep", with one entry per array element in array order. Both lists are
 * created fresh on every initSelf call, so calling it again discards earlier contents.
 */
package com.pelnoren.chunk.model.cosplay.box;

import com.pelnoren.chunk.model.cosplay.DressItemInfo;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBoxDetailInfo implements IEntity {
    private ArrayList<DressItemInfo> dressItemInfos;
    private ArrayList<EffectEntity> progressAward;

    public GiftBoxDetailInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // The lists are allocated before the null check, so a null input gives two empty lists and
        // the getters never return null.
        dressItemInfos = new ArrayList<>();
        progressAward = new ArrayList<>();
        if (null == jsonObject) {
            return;
        }
        JSONArray dresses = jsonObject.optJSONArray("items");
        if (dresses != null) {
            int length = dresses.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = dresses.optJSONObject(i);
                dressItemInfos.add(new DressItemInfo(optJSONObject));
            }
        }

        JSONArray progressAwardArray = jsonObject.optJSONArray("effectStep");
        if (progressAwardArray != null) {
            int length = progressAwardArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = progressAwardArray.optJSONObject(i);
                progressAward.add(new EffectEntity(optJSONObject));
            }
        }
    }

    public ArrayList<DressItemInfo> getDressItemInfos() {
        return dressItemInfos;
    }

    public ArrayList<EffectEntity> getProgressAward() {
        return progressAward;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Reports valid in every case, even when both lists are empty.
        return true;
    }

}
