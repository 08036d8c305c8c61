/*
 * Models a room chat message that reports a reaction to a drawing-game work, keyed by play id,
 * seat and round, and also carries the sender's role, chat effect, pendant and optional family
 * nameplate, family role and extra user data. Instances are made only through the nested Builder.
 * A builder holding a received JSON object is parsed by the JSON constructor; otherwise the
 * builder constructor copies the builder's fields and passes ACTION and VERSION to the base class.
 * getSubContentJson writes the keys the JSON constructor reads, and isValid rejects a message
 * lacking a play id or a positive seat and round.
 */
package com.pelnoren.chunk.app.im.message.guess.draw;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 你画我猜作品点蛋
 */
public class GuessDrawWorkEggMessage extends AbsRoomMessage {
    /**
     * Handed to the base class by the builder-based constructor and to the base builder by the
     * builder's field constructor.
     */
    private static final int VERSION = 1;
    public static final String ACTION = "DRAW_GUESS_WORK_DISLIKED";

    private final String playId;
    private final int seatNo;
    private final int round;
    private final int role;
    private final String chatEffectId;
    private final String pendantUrl;

    /**
     * Stays null when the content has no familyNameplate key, and is serialized only when
     * non-null.
     */
    private volatile FamilyNameplateGroupEntity familyNameplate;
    private volatile GroupRoleEntity userFamilyRole;
    private final UserExtraEntity userExtra;

    /**
     * Parses the "content" object with opt* calls, so a missing key yields "" for strings and 0
     * for ints; a received message without seatNo therefore gets seatNo 0 and fails isValid.
     */
    private GuessDrawWorkEggMessage(int imVersion, JSONObject jsonObject) throws JSONException {
        super(imVersion, jsonObject);
        JSONObject jsonContent = jsonObject.optJSONObject("content");
        // Every final field is assigned on both branches, which the compiler requires; with no
        // content, all fields take defaults.
        if(jsonContent != null){
            playId = jsonContent.optString("playId");
            seatNo = jsonContent.optInt("seatNo");
            round = jsonContent.optInt("round");
            // Falls back to the UNKNOWN role value when "role" is missing or not a number.
            role = jsonContent.optInt("role", RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue);
            chatEffectId = jsonContent.optString("chatEffectId");
            pendantUrl = jsonContent.optString("pendantUrl");
            if(jsonContent.has("familyNameplate")){
                familyNameplate = new FamilyNameplateGroupEntity(jsonContent.optJSONObject("familyNameplate"));
            }
            if(jsonContent.has("userFamilyInfo")){
                userFamilyRole = new GroupRoleEntity(jsonContent.optJSONObject("userFamilyInfo"));
            }
            if(jsonContent.has("userExt")){
                UserExtraEntity userExtraEntity = new UserExtraEntity(jsonContent.optJSONObject("userExt"));
                // An entity that fails assertSelfNonNull is dropped, so getUserExtra returns
                // either null or an entity that passed the check.
                if(userExtraEntity.assertSelfNonNull()){
                    userExtra = userExtraEntity;
                }else{
                    userExtra = null;
                }
            }else{
                userExtra = null;
            }
        }else{
            playId = null;
            seatNo = 0;
            round = 0;
            role = RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue;
            chatEffectId = null;
            pendantUrl = null;
            familyNameplate = null;
            userFamilyRole = null;
            userExtra = null;
        }
    }

    /**
     * Used for outgoing messages; the builder's senderRole becomes this message's role.
     */
    private GuessDrawWorkEggMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        playId = builder.playId;
        seatNo = builder.seatNo;
        round = builder.round;
        role = builder.senderRole;
        chatEffectId = builder.chatEffectId;
        pendantUrl = builder.pendantUrl;
        familyNameplate = builder.familyNameplate;
        userFamilyRole = builder.userFamilyRole;
        userExtra = builder.userExtra;
    }


    @Override
    public boolean isValid() {
        // Example: playId "p1", seat 3, round 2 passes when the base check passes; seat 0, the
        // parse default, fails.
        return super.isValid() && !TextUtils.isEmpty(playId) && seatNo > 0 && round > 0;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject jsonContent = new JSONObject();
        jsonContent.put("seatNo", seatNo);
        jsonContent.put("round", round);
        jsonContent.put("playId", playId);
        jsonContent.put("role", role);
        jsonContent.put("pendantUrl", pendantUrl == null ? "" : pendantUrl);
        jsonContent.put("chatEffectId", chatEffectId == null ? "" : chatEffectId);
        // The nameplate is rebuilt from four of the entity's getters rather than copied as raw
        // JSON.
        if(familyNameplate != null){
            jsonContent.put("familyNameplate",getJsonObject());
        }
        if(userFamilyRole != null){
            // Only role and title are sent under userFamilyInfo.
            JSONObject jsObj = new JSONObject();
            jsObj.put("role", userFamilyRole == null ? "" : userFamilyRole.getRole());
            jsObj.put("title", userFamilyRole == null ? "" : userFamilyRole.getTitle());
            jsonContent.put("userFamilyInfo", jsObj);
        }
        if(userExtra != null){
            jsonContent.put("userExt", userExtra.toJSONObject());
        }
        return jsonContent;
    }
    /**
     * Produces familyId, level, nameplateId and nameplateName, with 0 or "" when the nameplate is
     * null.
     */
    private JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("familyId", familyNameplate == null ? 0 : familyNameplate.getFamilyId());
        jsonObject.put("level", familyNameplate == null ? 0 : familyNameplate.getLevel());
        jsonObject.put("nameplateId", familyNameplate == null ? 0 : familyNameplate.getNameplateId());
        jsonObject.put("nameplateName", familyNameplate == null ? "" : familyNameplate.getNameplateName());
        return jsonObject;
    }


    public String getPlayId() {
        return playId;
    }

    public int getRound() {
        return round;
    }

    public int getSeatNo() {
        return seatNo;
    }

    public int getRole() {
        return role;
    }

    public String getChatEffectId() {
        return chatEffectId;
    }

    public String getPendantUrl() {
        return pendantUrl;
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

    /**
     * Works in two modes: it wraps a received JSON object for parsing, or it holds field values
     * for a new outgoing message.
     */
    public static class Builder extends AbsRoomMessage.Builder<GuessDrawWorkEggMessage, Builder> {
        private String playId;
        private int seatNo;
        private int round;
        protected volatile int senderRole;
        private String chatEffectId;
        private String pendantUrl;

        private volatile FamilyNameplateGroupEntity familyNameplate;
        private volatile GroupRoleEntity userFamilyRole;
        private UserExtraEntity userExtra;

        /**
         * Parse mode: only the base builder's JSON object is set, and build takes the JSON path.
         */
        public Builder(int imVersion, JSONObject jsonObject) {
            super(imVersion, jsonObject);
        }

        /**
         * Send mode: super(VERSION) starts the base builder with this message's version, and the
         * arguments are kept for the builder-based constructor.
         */
        public Builder(String playId, int seatNo, int round, int senderRole,String chatEffectId,String pendantUrl, FamilyNameplateGroupEntity familyNameplateGroupEntity, GroupRoleEntity userFamilyRoleEntity,UserExtraEntity userExtra) {
            super(VERSION);
            this.playId = playId;
            this.seatNo = seatNo;
            this.round = round;
            this.senderRole = senderRole;
            this.chatEffectId = chatEffectId;
            this.pendantUrl = pendantUrl;
            this.familyNameplate = familyNameplateGroupEntity;
            this.userFamilyRole = userFamilyRoleEntity;
            this.userExtra = userExtra;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GuessDrawWorkEggMessage build() {
            GuessDrawWorkEggMessage instance = null;
            // The JSON path is taken whenever a JSON object is present; a JSONException is
            // swallowed and leaves instance null, so callers must handle a null result.
            if (jsonObject != null) {
                try {
                    instance = new GuessDrawWorkEggMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                instance = new GuessDrawWorkEggMessage(this);
            }
            return instance;
        }

        @Override
        public boolean isValid() {
            // Parse mode always passes; send mode needs a positive minimum IM version, a sender
            // passing assertSelfNonNull and a non-empty room id. Play id, seat and round are
            // checked by the message's own isValid instead.
            return jsonObject != null || (minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId));
        }

    }
}
