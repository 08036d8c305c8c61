/*
 * Extends the room entity with data for the song-room home page: the treasure type, the singers
 * who may be requested and the total song count. These are read from a nested "restrictData"
 * object after the base room fields.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点歌房首页使用的房间实体
 */

public class SongRoomHomeEntity extends RoomEntity {
    private String treasureType; //房间拥有的宝藏类型

    private String[] singers; //点歌清单可点歌人

    private int beatCount; //歌单歌曲总数

    public SongRoomHomeEntity(JSONObject json) {
        super(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);

        if (json != null) {
            treasureType = json.optString("treasureType");
            JSONObject jsonObject = json.optJSONObject("restrictData");
            // Without "restrictData", singers and beatCount keep their current values, which are
            // null and 0 on a new object.
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("singers");
                if (jsonArray != null) {
                    singers = new String[jsonArray.length()];

                    // Entries that are not strings are stored in their string form.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String s = jsonArray.optString(i);
                        singers[i] = s;
                    }
                }

                beatCount = jsonObject.optInt("beatCount");
            }
        } else {
            treasureType = null;
        }
    }


    public String getTreasureType() {
        return treasureType;
    }

    public String[] getSingers() {
        return singers;
    }

    public int getBeatCount() {
        return beatCount;
    }
}
