/*
 * Parses one link-import reply: the link and import source come from the top level, while the beat
 * id, name and singers come from the nested "beat" object. When "beat" is missing, beatId stays 0
 * and name and singer stay null; when it is present without singers, singer is an empty list.
 */
package com.pelnoren.chunk.model.accompany.link;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkAccompanyInfo implements IEntity {
    /**
     * Read through optString, so a missing key yields an empty string rather than null.
     */
    private String link;

    private int beatId;
    private String name;
    private ArrayList<SingerEntity> singer;

    private String beatImportSource;

    public LinkAccompanyInfo(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        link = jsonObject.optString("link");
        JSONObject beatObject = jsonObject.optJSONObject("beat");
        if(null != beatObject){
            beatId = beatObject.optInt("beatId");
            name = beatObject.optString("name");

            int length;
            JSONArray singerJsonArray = beatObject.optJSONArray("singers");
            // The length is captured in the condition. Each array element becomes one
            // SingerEntity, in array order.
            if(null != singerJsonArray && (length = singerJsonArray.length()) > 0){
                SingerEntity singerEntity;
                singer = new ArrayList<>(singerJsonArray.length());
                for(int i = 0; i < length; i++){
                    singerEntity = new SingerEntity(singerJsonArray.optJSONObject(i));
                    singer.add(singerEntity);
                }
            }else{
                // An empty singers array and a missing one both end here, so callers get an empty
                // list rather than null whenever "beat" exists.
                singer = new ArrayList<>(0);
            }
        }
        beatImportSource = jsonObject.optString("beatImportSource");
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, so this check never rejects a parsed instance.
        return true;
    }

    public String getLink() {
        return link;
    }

    public int getBeatId() {
        return beatId;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SingerEntity> getSinger() {
        return singer;
    }

    public String getBeatImportSource() {
        return beatImportSource;
    }
}
