/*
 * Extends SimpleUserEntity with a songquizTitle value read from the same JSON. isSongquizBeginner
 * is true only when that value is 1.
 */
package com.pelnoren.chunk.model.user;

import com.pelnoren.chunk.model.room.SimpleUserEntity;

import org.json.JSONObject;

public class SongquizUserInformationEntity extends SimpleUserEntity {

    private int songquizTitle;

    public SongquizUserInformationEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            // A missing key, or a null object in the branch below, gives 0, which is not the
            // beginner value.
            songquizTitle = jsonObject.optInt("songquizTitle", 0);
        } else {
            songquizTitle = 0;
        }
    }

    public boolean isSongquizBeginner() {
        return songquizTitle == 1;
    }
}
