/*
 * Parses a voice-chat room blacklist payload from JSON into a total, a limit, an add flag and a
 * list of user entries. Each element of the users array becomes one
 * VoiceChatRoomBlacklistUserEntity. The constructor hands its argument to initSelf, and a null
 * object restores the defaults.
 */
package com.pelnoren.chunk.model.room.voicechat.blacklist;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceChatRoomBlacklistEntity implements IEntity {
    private int total;
    /**
     * Starts true; only initSelf changes it.
     */
    private boolean canAdd = true;
    private int limit;
    private ArrayList<VoiceChatRoomBlacklistUserEntity> users;

    public VoiceChatRoomBlacklistEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject != null){
            total = jsonObject.optInt("total");
            // Only an isAdd of exactly 1 allows adding. A missing key reads as 0, so canAdd
            // becomes false when the key is absent.
            canAdd = 1 == jsonObject.optInt("isAdd");
            limit =  jsonObject.optInt("limit");
            JSONArray array = jsonObject.optJSONArray("users");
            // When users is absent or not an array, the list is left as it was, so it stays null
            // on a first parse. Elements that are not objects are skipped.
            if(array != null){
                users = new ArrayList<>();
                int length = array.length();
                for(int i = 0;i < length; i++){
                    JSONObject object = array.optJSONObject(i);
                    if(object != null){
                        users.add(new VoiceChatRoomBlacklistUserEntity(object));
                    }
                }
            }
        } else {
            total = 0;
            canAdd = true;
            limit = 0;
            users = null;
        }
    }

    public int getTotal() {
        return total;
    }

    public boolean isCanAdd() {
        return canAdd;
    }

    public int getLimit() {
        return limit;
    }

    public ArrayList<VoiceChatRoomBlacklistUserEntity> getUsers() {
        return users;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Reports valid whatever was parsed, even when users is null.
        return true;
    }
}
