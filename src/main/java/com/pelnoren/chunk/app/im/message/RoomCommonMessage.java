/*
 * Models a general room message holding a numeric type and either a plain text or a multi-language
 * text, plus optional family nameplate, family role, chat effect, pendant and user extra data.
 * Incoming messages are parsed from the "content" JSON. Outgoing ones come from Builder, which
 * picks the minimum version from the type, and getSubContentJson writes the type, the text or
 * multiText, and the user extra data back out.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.user.UserExtraEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomCommonMessage extends AbsRoomMessage {

    public static final String ACTION = "ROOM_COMMON_MESSAGE";
    private static final int VERSION = 1;
    private static final int NOTICE_VERSION = 23;

    protected volatile int type = -1;
    protected volatile String text;
    protected volatile MultiLanguageString multiText;
    private String chatEffectId;
    public volatile FamilyNameplateGroupEntity familyNameplate;
    public volatile GroupRoleEntity userFamilyRole;
    private volatile String pendantUrl;
    private final UserExtraEntity userExtra;

    protected RoomCommonMessage(int minVersion, JSONObject jsonObject) throws JSONException {
        super(minVersion, jsonObject);
        JSONObject contentJson = jsonObject.getJSONObject("content");
        // optInt without a fallback yields 0 for a missing type, and 0 still passes the type >= 0
        // check in isValid.
        type = contentJson.optInt("type");
        // A missing text key leaves text null, so only a present text satisfies the text check in
        // isValid().
        text = contentJson.optString("text", null);
        chatEffectId = contentJson.optString("chatEffectId");
        pendantUrl = contentJson.optString("pendantUrl");
        // multiText is kept only when it has content, so an empty object leaves it null.
        MultiLanguageString tmpMultiText = new MultiLanguageString(contentJson.optJSONObject("multiText"));
        if (tmpMultiText.hasContent()) {
            multiText = tmpMultiText;
        }
        // Presence of the key, not the type of its value, decides. A key holding a non-object
        // value still builds the entity, passing it the null that optJSONObject returns.
        if (contentJson.has("familyNameplate")) {
            familyNameplate = new FamilyNameplateGroupEntity(contentJson.optJSONObject("familyNameplate"));
        }
        if (contentJson.has("userFamilyInfo")) {
            userFamilyRole = new GroupRoleEntity(contentJson.optJSONObject("userFamilyInfo"));
        }
        if (contentJson.has("userExt")) {
            UserExtraEntity tmpUserExt = new UserExtraEntity(contentJson.optJSONObject("userExt"));
            // User extra data is dropped unless assertSelfNonNull accepts it.
            userExtra = tmpUserExt.assertSelfNonNull() ? tmpUserExt : null;
        } else {
            userExtra = null;
        }
    }

    protected RoomCommonMessage(Builder builder) {
        super(builder, ACTION, builder.minIMVersion);
        // Only type, text, multiText and user extra come from the builder; nameplate, family role,
        // chat effect and pendant stay unset.
        this.type = builder.type;
        this.text = builder.text;
        this.multiText = builder.multiText;
        this.userExtra = builder.userExtra;
    }

    @Override
    public boolean isValid() {
        // Type must be 0 or more, and there must be either text or a multiText with content. An
        // empty string counts as text, so Builder(0, "") passes this part of the check.
        return this.type >= 0 && (this.text != null || (this.multiText != null && this.multiText.hasContent())) && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject contentJson = new JSONObject();
        // Text takes priority over multiText: when both are set, only text is written. When
        // neither is set, serialization throws.
        if (this.text != null) {
            contentJson.put("text", this.text);
        } else if (this.multiText != null && this.multiText.hasContent()) {
            contentJson.put("multiText", this.multiText.toJsonObject());
        } else {
            throw new JSONException("RoomCommonMessage can't create content");
        }
        contentJson.put("type", this.type);
        if (this.userExtra != null) {
            contentJson.put("userExt", this.userExtra.toJSONObject());
        }
        return contentJson;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public MultiLanguageString getMultiText() {
        return multiText;
    }

    public long getTime() {
        return sendTime;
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

    public UserExtraEntity getUserExtra() {
        return userExtra;
    }

    public static class Builder extends AbsRoomMessage.Builder<RoomCommonMessage, Builder> {

        private volatile int type;
        private volatile String text;
        private volatile MultiLanguageString multiText;
        private UserExtraEntity userExtra;

        public Builder(int type, String text) {
            // Type 1 needs version 23 and any other type needs version 1, so Builder(1, text) is
            // stamped 23 and Builder(2, text) is stamped 1.
            super(type == 1 ? NOTICE_VERSION : VERSION);
            this.type = type;
            this.text = text;
        }

        public Builder(int type, MultiLanguageString multiText) {
            super(type == 1 ? NOTICE_VERSION : VERSION);
            this.type = type;
            this.multiText = multiText;
        }

        public Builder(int minVersion, JSONObject jsonObject) {
            super(minVersion, jsonObject);
        }

        public Builder setUserExtra(UserExtraEntity userExtra) {
            this.userExtra = userExtra;
            return getSubBuilder();
        }

        @Override
        public RoomCommonMessage build() {
            RoomCommonMessage message = null;
            if (this.jsonObject != null) {
                try {
                    message = new RoomCommonMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            } else {
                message = new RoomCommonMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
