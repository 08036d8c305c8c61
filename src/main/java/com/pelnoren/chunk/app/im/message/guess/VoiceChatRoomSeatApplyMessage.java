/*
 * Carries a voice room seat application as a room message, built either by parsing an incoming
 * JSON envelope or from locally supplied values. The JSON constructor reads the fields from the
 * nested "content" object, and getSubContentJson writes the same keys back, so both must change
 * together when a field is added. Builder.build picks the path. A builder holding a JSON object
 * parses it. Otherwise a builder with a positive applyTime takes chatEffectId from the bubble
 * decoration in use and constructs the message directly. A JSONException while parsing, or a
 * non-positive applyTime, yields null instead of a message.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomSeatApplyMessage extends AbsRoomMessage {

    public static final String ACTION = "VOICE_ROOM_SEAT_APPLY";
    private static final int VERSION = 28;

    private final long applyTime;
    private final int seatApplyNum;
    private final String pendantUrl;
    private final String chatEffectId;
    private final String team;
    /**
     * Both family fields stay null when their keys are absent from the incoming content.
     * getSubContentJson writes them only when familyNameplate is set.
     */
    private volatile FamilyNameplateGroupEntity familyNameplate;
    private volatile GroupRoleEntity userFamilyRole;

    private final UserExtraEntity userExtra;

    public VoiceChatRoomSeatApplyMessage(int minIMVersion, JSONObject contentJson) throws JSONException {
        super(minIMVersion, contentJson);
        JSONObject json = contentJson.getJSONObject("content");
        // applyTime is read as a long; a missing key throws
        // JSONException, which Builder.build turns into a null message.
        applyTime = json.getLong("applyTime");
        // seatApplyNum is required in the same way as applyTime, so a missing key also makes build
        // return null.
        seatApplyNum = json.getInt("seatApplyNum");
        // optString gives the empty string for a missing key, so these three fields are non-null
        // after parsing. The builder path can leave them null.
        pendantUrl = json.optString("pendantUrl");
        chatEffectId = json.optString("chatEffectId");
        team = json.optString("team");

        if (json.has("familyNameplate")) {
            familyNameplate = new FamilyNameplateGroupEntity(json.optJSONObject("familyNameplate"));
        }

        if (json.has("userFamilyInfo")) {
            userFamilyRole = new GroupRoleEntity(json.optJSONObject("userFamilyInfo"));
        }

        // The user extension is kept only when the parsed entity passes assertSelfNonNull, so an
        // incomplete userExt leaves userExtra null rather than partial. The local variable lets
        // the final field be assigned once on every path.
        UserExtraEntity extra = null;
        if (json.has("userExt")) {
            UserExtraEntity tmp = new UserExtraEntity(json.optJSONObject("userExt"));
            if (tmp.assertSelfNonNull()) {
                extra = tmp;
            }
        }
        userExtra = extra;
    }

    /**
     * Sets the message's action and version and copies the builder's values. By this point build
     * has already filled chatEffectId from the current decoration, if there is one.
     */
    public VoiceChatRoomSeatApplyMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        applyTime = builder.applyTime;
        seatApplyNum = builder.seatApplyNum;
        pendantUrl = builder.pendantUrl;
        chatEffectId = builder.chatEffectId;
        team = builder.team;
        familyNameplate = builder.familyNameplate;
        userFamilyRole = builder.userFamilyRole;
        userExtra = builder.userExtra;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("applyTime", applyTime);
        json.put("seatApplyNum", seatApplyNum);
        json.put("pendantUrl", pendantUrl);
        json.put("chatEffectId", chatEffectId);
        json.put("team", team);
        // userFamilyInfo is nested inside this branch, so it is sent only together with a
        // nameplate. A null role in that case serializes as an empty role and title.
        if (familyNameplate != null) {
            JSONObject familyNameplateJson = new JSONObject();
            familyNameplateJson.put("familyId", familyNameplate == null ? 0 : familyNameplate.getFamilyId());
            familyNameplateJson.put("level", familyNameplate == null ? 0 : familyNameplate.getLevel());
            familyNameplateJson.put("nameplateId", familyNameplate == null ? 0 : familyNameplate.getNameplateId());
            familyNameplateJson.put("nameplateName", familyNameplate == null ? "" : familyNameplate.getNameplateName());
            json.put("familyNameplate", familyNameplateJson);

            JSONObject userFamilyRoleJson = new JSONObject();
            userFamilyRoleJson.put("role", userFamilyRole == null ? "" : userFamilyRole.getRole());
            userFamilyRoleJson.put("title", userFamilyRole == null ? "" : userFamilyRole.getTitle());
            json.put("userFamilyInfo", userFamilyRoleJson);
        }
        // userExt is omitted entirely when no extension was parsed or set.
        if (userExtra != null) {
            json.put("userExt", userExtra.toJSONObject());
        }
        return json;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public int getSeatApplyNum() {
        return seatApplyNum;
    }

    public String getPendantUrl() {
        return pendantUrl;
    }

    public String getChatEffectId() {
        return chatEffectId;
    }

    public String getTeam() {
        return team;
    }

    public FamilyNameplateGroupEntity getFamilyNameplate() {
        return familyNameplate;
    }

    public GroupRoleEntity getUserFamilyRole() {
        return userFamilyRole;
    }

    public UserExtraEntity getUserExtra() {
        return userExtra;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomSeatApplyMessage, Builder> {
        private long applyTime;
        private int seatApplyNum;
        private String pendantUrl;
        private String chatEffectId;
        private String team;
        private FamilyNameplateGroupEntity familyNameplate;
        private GroupRoleEntity userFamilyRole;
        private UserExtraEntity userExtra;

        /**
         * Used for outgoing applications. chatEffectId is not a parameter because build fills it,
         * and userExtra is added separately through setUserExtra.
         */
        public Builder(
                long applyTime, int seatApplyNum, String pendantUrl, String team,
                FamilyNameplateGroupEntity familyNameplate, GroupRoleEntity userFamilyInfo) {
            super(VERSION);
            this.applyTime = applyTime;
            this.seatApplyNum = seatApplyNum;
            this.pendantUrl = pendantUrl;
            this.team = team;
            this.familyNameplate = familyNameplate;
            this.userFamilyRole = userFamilyInfo;
        }

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder setUserExtra(UserExtraEntity userExtra){
            this.userExtra = userExtra;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public VoiceChatRoomSeatApplyMessage build() {
            if (jsonObject != null) {
                VoiceChatRoomSeatApplyMessage roomWatcherChangedMessage = null;
                try {
                    roomWatcherChangedMessage = new VoiceChatRoomSeatApplyMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {

                }
                return roomWatcherChangedMessage;
            }
            // Only reached by the value-based builder. An applyTime of zero or less means nothing
            // to send, so null is returned.
            if (applyTime > 0) {
                DressDetailsInfo decoration = BaseUserConfig.ins().getUsingBubbleDecoration();
                if (decoration!=null) {
                    int info = decoration.getDecorationId();
                    // Zero is accepted. For example, decoration id 12 gives chatEffectId "12",
                    // while a negative id leaves chatEffectId null.
                    if(info >= 0) {
                        chatEffectId = String.valueOf(info);
                    }
                }
                return new VoiceChatRoomSeatApplyMessage(this);
            }
            return null;
        }
    }
}
