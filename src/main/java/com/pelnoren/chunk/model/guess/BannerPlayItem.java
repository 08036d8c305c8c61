/*
 * Holds one banner entry parsed from a JSON object: an integer ID, a link, an icon string and a
 * multi-language name. The constructor parses at once through initSelf, and assertSelfNonNull
 * treats the banner as usable only when its ID is positive.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class BannerPlayItem implements IEntity {

    private int bannerId;//	0	int	banner ID
    private String link;// {link}	0	string	点击跳转链接
    private String icon;// {icon}	0	string	banner显示图片
    private MultiLanguageString name;

    public BannerPlayItem(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject != null) {
            bannerId = jsonObject.optInt("bannerId");
            link = jsonObject.optString("link");
            icon = jsonObject.optString("icon");
            name = new MultiLanguageString(jsonObject.optJSONObject("name"));
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing bannerId parses as 0 through optInt, so such an entry fails this check.
        return bannerId > 0;
    }

    public int getBannerId() {
        return bannerId;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    public MultiLanguageString getName() {
        return name;
    }
}
