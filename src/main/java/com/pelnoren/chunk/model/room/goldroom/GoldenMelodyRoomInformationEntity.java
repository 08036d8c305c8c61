/*
 * Room settings parsed from JSON: administrators, password and its switch, share URL, chat-disable
 * time and a privacy flag. Non-null JSON gives every field a usable default, so even {} validates.
 * Null JSON sets -1 or null markers, which assertSelfNonNull rejects.
 */
package com.pelnoren.chunk.model.room.goldroom;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyRoomInformationEntity implements IEntity {

    private List<BaseUserEntity> administrators;
    private String password;
    private int passwordSwitch;
    private String roomShareUrl;
    private long disabledChatTime;
    private int isPrivate;

    public GoldenMelodyRoomInformationEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject data) {
        if (data != null) {
            // The list is created before the array is read. A missing "administrators" key
            // therefore leaves an empty list, not null, and that still passes assertSelfNonNull.
            administrators = new ArrayList<>();
            JSONArray jsonArray = data.optJSONArray("administrators");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Entries that are not objects are skipped. Object entries are added without
                    // their own validation.
                    if (jsonObject != null) {
                        administrators.add(new BaseUserEntity(jsonObject));
                    }
                }
            }
            // The defaults "", 0 and 0 differ from the null-branch markers. A JSON value of -1 for
            // passwordSwitch, disabledChatTime or isPrivate does match a marker, though, and makes
            // the entity fail validation.
            this.password = data.optString("password", "");
            this.passwordSwitch = data.optInt("passwordSwitch", 0);
            this.roomShareUrl = data.optString("roomShareUrl", "");
            this.disabledChatTime = data.optLong("disabledChatTime", 0);
            this.isPrivate = data.optInt("isPrivate", 0);
        } else {
            this.administrators = null;
            this.password = null;
            this.passwordSwitch = -1;
            this.roomShareUrl = null;
            this.disabledChatTime = -1;
            this.isPrivate = -1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Each test compares against the marker the null branch sets, not against a meaningful
        // range.
        return administrators != null &&
                password != null &&
                passwordSwitch != -1 &&
                roomShareUrl != null &&
                disabledChatTime != -1 &&
                isPrivate != -1;
    }

    public List<BaseUserEntity> getAdministrators() {
        return administrators;
    }

    public String getPassword() {
        return password;
    }

    public int getPasswordSwitch() {
        return passwordSwitch;
    }

    public String getRoomShareUrl() {
        return roomShareUrl;
    }

    public long getDisabledChatTime() {
        return disabledChatTime;
    }

    public int getIsPrivate() {
        return isPrivate;
    }
}
