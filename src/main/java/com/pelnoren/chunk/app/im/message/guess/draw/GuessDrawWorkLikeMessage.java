/*
 * Represents a room chat message reporting a reaction to a drawing-game work, with the action
 * "DRAW_GUESS_WORK_LIKED", identified by play id, seat and round and decorated with the sender's
 * role, chat effect, pendant, family nameplate, family role and extra user data. Messages come
 * from the nested Builder, which either wraps a received JSON object for the parsing constructor
 * or supplies field values to the builder-based constructor. Outgoing content is assembled in
 * getSubContentJson with the keys the parser expects. A message counts as valid only with a
 * non-empty play id and positive seat and round.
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
 * 你画我猜作品点赞
 */
public class GuessDrawWorkLikeMessage extends AbsRoomMessage {
    /**
     * Supplied to the base class when building an outgoing message and to the base builder by the
     * field constructor.
     */
    private static final int VERSION = 1;
    public static final String ACTION = "DRAW_GUESS_WORK_LIKED";

    private final String playId;
    private final int seatNo;
    private final int round;
    private final int role;
    private final String chatEffectId;
    private final String pendantUrl;

    /**
     * Assigned only if the content contains familyNameplate; a null value omits that key on
     * output.
     */
    private volatile FamilyNameplateGroupEntity familyNameplate;
    private volatile GroupRoleEntity userFamilyRole;
    private final UserExtraEntity userExtra;

    /**
     * Reads everything from the nested "content" object; opt* lookups never throw on a missing key
     * and give "" or 0 instead.
     */
    private GuessDrawWorkLikeMessage(int imVersion, JSONObject jsonObject) throws JSONException {
        super(imVersion, jsonObject);
        JSONObject jsonContent = jsonObject.optJSONObject("content");
        // Both branches assign every final field; a message without content ends with null
        // strings, zero seat and round, and the UNKNOWN role.
        if(jsonContent != null){
            playId = jsonContent.optString("playId");
            seatNo = jsonContent.optInt("seatNo");
            round = jsonContent.optInt("round");
            // The UNKNOWN role value is the default when "role" is absent or not a number.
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
                // Only an entity passing assertSelfNonNull is kept; otherwise userExtra is null.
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
     * Copies the builder's values; the role comes from senderRole.
     */
    private GuessDrawWorkLikeMessage(Builder builder) {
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
        // Example: seat 2, round 1 and a non-empty playId pass if the base check passes; a missing
        // round parses as 0 and fails.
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
        // Nameplate fields are serialized through getJsonObject from the entity's getters.
        if(familyNameplate != null){
            jsonContent.put("familyNameplate",getJsonObject());
        }
        // userFamilyInfo carries just the role and title of the group role entity.
        if(userFamilyRole != null){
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
     * Emits four nameplate fields, defaulting to 0 or "" when the nameplate is null.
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
     * Either wraps a received JSON object or collects values for an outgoing message; build picks
     * the path.
     */
    public static class Builder extends AbsRoomMessage.Builder<GuessDrawWorkLikeMessage, Builder> {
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
         * For received messages: only the base builder's JSON object is stored.
         */
        public Builder(int imVersion, JSONObject jsonObject) {
            super(imVersion, jsonObject);
        }

        /**
         * For outgoing messages: the base builder starts with VERSION, and each argument is stored
         * for the builder-based constructor.
         */
        public Builder(String playId, int seatNo, int round, int senderRole,String chatEffectId,String pendantUrl,FamilyNameplateGroupEntity familyNameplateGroupEntity, GroupRoleEntity userFamilyRoleEntity,UserExtraEntity userExtra) {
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
        public GuessDrawWorkLikeMessage build() {
            GuessDrawWorkLikeMessage instance = null;
            // A non-null JSON object always means parsing; on a JSONException the exception is
            // dropped and build returns null.
            if (jsonObject != null) {
                try {
                    instance = new GuessDrawWorkLikeMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                instance = new GuessDrawWorkLikeMessage(this);
            }
            return instance;
        }

        @Override
        public boolean isValid() {
            // Any builder with a JSON object passes; otherwise it needs a positive minimum IM
            // version, a sender passing assertSelfNonNull and a non-empty room id, while play id,
            // seat and round are left to the message's isValid.
            return jsonObject != null || (minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId));
        }

    }
}
