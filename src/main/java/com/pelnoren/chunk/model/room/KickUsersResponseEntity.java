/*
 * Models the result of removing several users at once, parsing a JSON object into a list of users
 * plus a shared reason text and member count. The only constructor takes JSON and hands it to
 * initSelf.
 */
package com.pelnoren.chunk.model.room;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KickUsersResponseEntity implements IEntity {
    private List<BaseUserEntity> kickedUsers;
    private String kickedReason;
    private int memberNum;

    public KickUsersResponseEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }


    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject != null) {
            this.kickedReason = jsonObject.optString("kickedReason", "");
            this.memberNum = jsonObject.optInt("memberNum", 0);
            // The list is created before the array is read, so a missing "kickedUsers" key gives
            // an empty list rather than null.
            kickedUsers = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("kickedUsers");
            if(jsonArray!=null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Non-object elements give null here, which is still wrapped and added, so the
                    // list has one entry per array element.
                    JSONObject hiddenObject = jsonArray.optJSONObject(i);
                    kickedUsers.add(new BaseUserEntity(hiddenObject));
                }
            }
        } else {
            // With null input the list stays null, so assertSelfNonNull returns false.
            this.kickedReason = "";
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return this.kickedUsers!=null && this.kickedReason!=null;
    }

    public List<BaseUserEntity> getUsers() {
        return kickedUsers;
    }

    public String getKickedReason() {
        return kickedReason;
    }

    public int getMemberNum() {
        return memberNum;
    }
}
