/*
 * Adds the list of user portrait strings to the basic want-play state, read from the
 * "userPortraits" array.
 */
package com.pelnoren.chunk.model.wantplay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomListWantPlayInfo extends SimpleWantPlayInfo {
    private ArrayList<String> userPortraits;
    public RoomListWantPlayInfo(String playMode) {
        super(playMode);
        // Starts with an empty list so getUserPortraits is not null before any data arrives.
        userPortraits = new ArrayList<>(0);
    }

    /**
     * The super constructor already dispatches to this initSelf override, and this line runs it a
     * second time. Each run replaces the portrait list, so the result is the same.
     */
    public RoomListWantPlayInfo(JSONObject data){
        super(data);
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        super.initSelf(data);
        // data must be non-null, because it is dereferenced here without a check.
        JSONArray userPortraits = data.optJSONArray("userPortraits");
        this.userPortraits = new ArrayList<>();
        if(userPortraits != null){
            int size = userPortraits.length();
            for (int i = 0; i < size; i++) {
                this.userPortraits.add(userPortraits.optString(i));
            }
        }
    }

    public ArrayList<String> getUserPortraits() {
        return userPortraits;
    }

    public RoomListWantPlayInfo setUserPortraits(ArrayList<String> userPortraits) {
        this.userPortraits = userPortraits;
        return this;
    }
}
