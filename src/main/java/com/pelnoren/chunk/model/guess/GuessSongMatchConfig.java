/*
 * Holds a song-guess match configuration parsed from JSON: a type code, a recommend flag, an
 * optional style with an ID and a multi-language name, and an optional list of disabled style IDs.
 * Parsing happens in the constructor through initSelf.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessSongMatchConfig implements IEntity {

    private int type;//	1	int	消耗游戏类型 1：体力
    private int isRecommend;//	1	int	消耗游戏是否默认配置 1:是,0:否
    private int styleId;////	0	int	风格ID
    private MultiLanguageString styleName;////	风格名
    private int[] disabledStyles;// {disabledStyles	0	array	需要屏蔽的风格ID数组

    public GuessSongMatchConfig(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject != null) {
            type = jsonObject.optInt("type");
            isRecommend = jsonObject.optInt("isRecommend");
            JSONObject styleObject = jsonObject.optJSONObject("style");
            // Style fields are written only when a style object exists, so otherwise styleId stays
            // 0 and styleName stays null.
            if(styleObject != null) {
                styleId = styleObject.optInt("styleId");
                styleName = new MultiLanguageString(styleObject.optJSONObject("name"));
            }

            // Reset first so that an absent or empty array yields null, never a zero-length array;
            // callers must check for null. Non-numeric elements become 0 through optInt.
            disabledStyles = null;
            JSONArray ids = jsonObject.optJSONArray("disabledStyles");
            if(ids != null) {
                int len = ids.length();
                if(len > 0) {
                    disabledStyles = new int[len];
                    for(int i = 0; i < len; i++) {
                        disabledStyles[i] = ids.optInt(i);
                    }
                }
            }

        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public int getType() {
        return type;
    }

    public boolean getIsRecommend() {
        // Only the value 1 counts as recommended; 0 or any other value gives false.
        return isRecommend == 1 ? true : false;
    }

    public int getStyleId() {
        return styleId;
    }

    public MultiLanguageString getStyleName() {
        return styleName;
    }

    public int[] getDisabledStyles() {
        return disabledStyles;
    }
}
