/*
 * Parses a message announcing that a treasure box has appeared in a room. The required parts are
 * the user, treasure, type, count, version and a nested "content" with "self" and "other" texts;
 * optional extras include a chat effect, pendant, bombBatter, showType list, family nameplate,
 * family role and user extras. Required keys are read with get* methods, so any absence throws and
 * build() returns null; optional keys use opt* methods or has() guards with defaults. isValid()
 * then requires each entity to pass its own check, a positive treasureNum, a non-null type, and
 * both texts to have content.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝箱 房间内出现消息
 */
public class RoomTreasureBoxAppearMessage extends AbsRoomMessage {
    public static final String ACTION = "ROOM_TREASURE_APPEAR";

    private final BaseUserEntity user;
    private final TreasureEntity treasure;
    private final String newTreasureType;
    private final int treasureNum;
    private final long treasureVersion;
    private final MultiLanguageString self;
    private final MultiLanguageString other;
    private final UserExtraEntity userExtra;

    /**
     * optString gives "" when the key is absent, so this is never null after parsing.
     */
    private final String chatEffectId;

    private final String pendantUrl;

    /**
     * Defaults to 1 when "bombBatter" is absent.
     */
    private final int bombBatter;

    /**
     * Never null after parsing: an empty array when "showType" is missing or empty.
     */
    private final String[] showType;

    /**
     * Assigned only in the constructor, and only when the key is present; otherwise it stays null.
     */
    private volatile FamilyNameplateGroupEntity familyNameplate;

    private volatile GroupRoleEntity userFamilyRole;

    private RoomTreasureBoxAppearMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        this.user = new BaseUserEntity(content.getJSONObject("user"));
        this.treasure = new TreasureEntity(content.getJSONObject("treasure"));
        this.newTreasureType = content.getString("newTreasureType");
        this.treasureNum = content.getInt("treasureNum");
        this.treasureVersion = content.getLong("treasureVersion");
        this.chatEffectId = content.optString("chatEffectId");
        this.pendantUrl = content.optString("pendantUrl");
        // The texts sit in a second "content" object nested inside the outer "content"; both
        // "self" and "other" are required there.
        JSONObject innerContent = content.getJSONObject("content");
        this.self = new MultiLanguageString(innerContent.getJSONObject("self"));
        this.other = new MultiLanguageString(innerContent.getJSONObject("other"));
        this.bombBatter = content.optInt("bombBatter", 1);

        // For example, ["a","b"] gives a two-element array in the same order, and a missing key
        // gives length 0.
        List<String> showType = new ArrayList<>();
        JSONArray showTypes = content.optJSONArray("showType");
        if (showTypes != null && showTypes.length() > 0) {
            for (int i = 0; i < showTypes.length();i++){
                showType.add(showTypes.getString(i));
            }
        }
        this.showType = new String[showType.size()];
        // The array is presized to the list size, so toArray fills it in place.
        showType.toArray(this.showType);

        // The key must be present; optJSONObject yields null when the value is not an object, and
        // that null is passed to the entity.
        if (content.has("familyNameplate")) {
            this.familyNameplate = new FamilyNameplateGroupEntity(content.optJSONObject("familyNameplate"));
        }
        if (content.has("userFamilyInfo")) {
            this.userFamilyRole = new GroupRoleEntity(content.optJSONObject("userFamilyInfo"));
        }

        // Extras that fail their own check are dropped, leaving userExtra null, the same as when
        // "userExt" is absent.
        UserExtraEntity userExtra = null;
        if (content.has("userExt")) {
            UserExtraEntity visitUserExtra = new UserExtraEntity(content.optJSONObject("userExt"));
            if (visitUserExtra.assertSelfNonNull()) {
                userExtra = visitUserExtra;
            }
        }
        this.userExtra = userExtra;
    }
    @Override
    public boolean isValid() {
        // For example, treasureNum 0 or a "self" text without content makes the message invalid.
        return super.isValid()
                && user != null
                && user.assertSelfNonNull()
                && treasure != null
                && treasure.assertSelfNonNull()
                && treasureNum > 0
                && newTreasureType != null
                && self != null
                && self.hasContent()
                && other != null
                && other.hasContent();
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public TreasureEntity getTreasure() {
        return treasure;
    }

    public String getNewTreasureType() {
        return newTreasureType;
    }

    public int getTreasureNum() {
        return treasureNum;
    }

    public long getTreasureVersion() {
        return treasureVersion;
    }

    public MultiLanguageString getSelf() {
        return self;
    }

    public MultiLanguageString getOther() {
        return other;
    }

    public String getChatEffectId() {
        return chatEffectId;
    }

    public FamilyNameplateGroupEntity getFamilyNameplate() {
        return familyNameplate;
    }

    public GroupRoleEntity getUserFamilyRole() {
        return userFamilyRole;
    }

    public String getPendantUrl() {
        return pendantUrl;
    }

    public int getBombBatter() {
        return bombBatter;
    }

    /**
     * Returns the stored array itself, so changes made by the caller are seen by this message.
     */
    public String[] getShowType() {
        return showType;
    }

    public UserExtraEntity getUserExtra() {
        return userExtra;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<RoomTreasureBoxAppearMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public RoomTreasureBoxAppearMessage build() {
            RoomTreasureBoxAppearMessage instance = null;
            // There is only a parse path; a builder without JSON returns null.
            if (this.jsonObject != null) {
                try {
                    instance = new RoomTreasureBoxAppearMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            }
            return instance;
        }

        @Override
        protected  Builder getSubBuilder() {
            return this;
        }

    }
}
