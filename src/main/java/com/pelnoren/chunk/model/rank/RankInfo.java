/*
 * Holds one ranking entry read from JSON: an optional user plus two int counts, kdNum and
 * charmNum.
 */
package com.pelnoren.chunk.model.rank;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class RankInfo {
    private BaseUserEntity user;
    private int kdNum;
    private int charmNum;

    /**
     * A null object leaves user null and both counts at 0. optInt also gives 0 for a missing or
     * non-numeric key. user stays null unless "user" is a JSON object.
     */
    public RankInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject userObj = jsonObject.optJSONObject("user");
            if (userObj != null) {
                user = new BaseUserEntity(userObj);
            }
            kdNum = jsonObject.optInt("kdNum");
            charmNum = jsonObject.optInt("charmNum");
        }
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public void setUser(BaseUserEntity user) {
        this.user = user;
    }

    public int getKdNum() {
        return kdNum;
    }

    public void setKdNum(int kdNum) {
        this.kdNum = kdNum;
    }

    public int getCharmNum() {
        return charmNum;
    }

    public void setCharmNum(int charmNum) {
        this.charmNum = charmNum;
    }
}
