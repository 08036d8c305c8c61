/*
 * Turns a room-info change notification into read-only room settings, under the action
 * "CHAT_ROOM_CHANGE". The nested Builder is the entry point. Given JSON, it runs the parsing
 * constructor and returns null if a required key is missing or mistyped. Without JSON, it returns
 * a message whose room fields stay at their Java defaults. The parsing constructor fills every
 * field once from the "content" object, the getters hand those values back unchanged, and isValid
 * checks a few identifying fields before deferring to AbsRoomMessage.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceResponseEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomInfoChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "CHAT_ROOM_CHANGE";
    private static final int VERSION = 1;

    private volatile String infoRoomId;
    private volatile String playMode;
    private volatile String asrCustomizationId;
    private volatile String name;
    private volatile int seatPermission;
    private volatile String password;
    private volatile boolean hasPassword;
    private volatile String notice;
    private volatile String pullType;
    private volatile int background;
    private volatile String backgroundUrl;
    private volatile MultiLanguageString message;
    private volatile int isTreasureCaptcha;
    private boolean exclusiveSeatSwitch;
    private List<Integer> admins;
    private VoiceChatRoomSeatMode chatSeatMode;
    private VoiceChatRoomSeatMode gameSeatMode;
    private int roomPrivate;
    private VoiceChatRoomGameResourceConfigEntity resource;

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    /**
     * Reads all room fields from "content". getJSONObject and getString throw JSONException when
     * "content", "seatMode" or "gameSeatMode" is absent, so these three keys are mandatory. The
     * opt* reads fall back to "" for strings and 0 for ints, so most string fields end up empty
     * rather than null.
     */
    private VoiceChatRoomInfoChangedMessage(int version, JSONObject jsonObject) throws JSONException {
        super(VERSION, jsonObject);
        JSONObject roomJson = jsonObject.getJSONObject("content");
        // An empty content object is rejected up front, so build returns null instead of a message
        // made entirely of defaults.
        if (roomJson.length() <= 0) {
            throw new JSONException("room json is empty");
        }

        infoRoomId = roomJson.optString("roomId");
        playMode = roomJson.optString("playMode");
        asrCustomizationId = roomJson.optString("asrCustomizationId");
        name = roomJson.optString("name");
        seatPermission = roomJson.optInt("seatPermission");
        password = roomJson.optString("password");
        // Only the integer 1 counts as having a password; 0, 2 or a missing key all give false.
        hasPassword = 1 == roomJson.optInt("hasPassword");
        notice = roomJson.optString("notice");
        pullType = roomJson.optString("pullType");
        background = roomJson.optInt("background");
        backgroundUrl = roomJson.optString("backgroundUrl");
        // optJSONObject yields null when "message" is absent, so MultiLanguageString is
        // constructed with null in that case.
        message = new MultiLanguageString(roomJson.optJSONObject("message"));
        isTreasureCaptcha = roomJson.optInt("isTreasureCaptcha", 0);
        exclusiveSeatSwitch = roomJson.optInt("exclusiveSeatSwitch", 0) == 1;
        // admins stays null when the key is missing, so callers of getAdmins must null-check; an
        // empty array gives an empty list, and a non-numeric entry is stored as 0 by optInt.
        JSONArray adminsJsonArray = roomJson.optJSONArray("admins");
        if (adminsJsonArray != null) {
            admins = new ArrayList<>();
            for (int index = 0; index < adminsJsonArray.length(); index++) {
                admins.add(adminsJsonArray.optInt(index));
            }
        }
        chatSeatMode = VoiceChatRoomSeatMode.lookForServerName(roomJson.getString("seatMode"), null);
        gameSeatMode = VoiceChatRoomSeatMode.lookForServerName(roomJson.getString("gameSeatMode"), null);
        roomPrivate = roomJson.optInt("isPrivate", 0);
        // This must run after playMode is read, because the play-mode enum looked up from it is
        // paired with the "resource" object before conversion to a config.
        resource = new VoiceChatRoomGameResourceResponseEntity(VoiceRoomPlayModeEnum.look(playMode),
                roomJson.optJSONObject("resource")).toResourceConfig();
    }

    /**
     * Only the base-class fields are set here; every room field keeps its Java default of null, 0
     * or false.
     */
    private VoiceChatRoomInfoChangedMessage(Builder builder) {
        super(builder, ACTION, VERSION);
    }

    public String getInfoRoomId() {
        return infoRoomId;
    }

    public String getPlayMode() {
        return playMode;
    }

    public String getAsrCustomizationId() {
        return asrCustomizationId;
    }

    public String getName() {
        return name;
    }

    public int getSeatPermission() {
        return seatPermission;
    }

    public String getPassword() {
        return password;
    }

    public boolean hasPassword() {
        return hasPassword;
    }

    public String getNotice() {
        return notice;
    }

    public String getPullType() {
        return pullType;
    }

    public int getBackground() {
        return background;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public MultiLanguageString getMessage() {
        return message;
    }

    public int getTreasureCaptcha() {
        return isTreasureCaptcha;
    }

    public List<Integer> getAdmins() {
        return admins;
    }

    public boolean isExclusiveSeatSwitch() {
        return exclusiveSeatSwitch;
    }

    public VoiceChatRoomSeatMode getChatSeatMode() {
        return chatSeatMode;
    }

    public VoiceChatRoomSeatMode getGameSeatMode() {
        return gameSeatMode;
    }

    public int getRoomPrivate() {
        return roomPrivate;
    }

    public VoiceChatRoomGameResourceConfigEntity getResource() {
        return resource;
    }

    /**
     * A message is invalid when roomId, playMode or name is null, or when pullType is null or
     * empty. Because optString returns "" for missing keys, a parsed message usually fails only
     * through an empty pullType. A Builder-made one fails because infoRoomId is null.
     */
    @Override
    public boolean isValid() {
        if (null == infoRoomId || null == playMode
                || null == name
                || null == pullType || 0 == pullType.length()) {
            return false;
        }
        return super.isValid();
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomInfoChangedMessage, VoiceChatRoomInfoChangedMessage.Builder> {

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        @Override
        public VoiceChatRoomInfoChangedMessage build() {
            VoiceChatRoomInfoChangedMessage msg = null;
            if (null != jsonObject) {
                try {
                    msg = new VoiceChatRoomInfoChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                msg = new VoiceChatRoomInfoChangedMessage(this);
            }

            return msg;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }



}
