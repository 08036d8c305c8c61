/*
 * Carries a song-guessing room's seat application as a room message, built either for sending or
 * from received JSON. The send path fills a Builder through its field constructor and an optional
 * setUserExtra call. Its build() then copies the current bubble decoration id into chatEffectId
 * and passes the Builder to the builder constructor. The receive path gives the Builder a JSON
 * object, and build() hands it to the JSON constructor, which reads the "content" object.
 * getSubContentJson writes the fields back under the same keys that the JSON constructor reads.
 */
package com.pelnoren.chunk.app.im.message.song;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 猜歌申请上麦消息
 */
public class VoiceGuessSongSeatApplyMessage extends AbsRoomMessage {

    /**
     * Passed to the superclass by the builder constructor, so only messages built for sending are
     * stamped with it.
     */
    public static final String ACTION = "VOICE_GUESS_SONG_SEAT_APPLY";
    private static final int VERSION = 1;

    /**
     * Works in one of two modes, chosen by its constructor: from fields for sending, or from JSON
     * for parsing.
     */
    public static class Builder extends AbsRoomMessage.Builder<VoiceGuessSongSeatApplyMessage,Builder>{

        private long applyTime;
        private int seatApplyNum;
        private String pendantUrl;
        private String chatEffectId;
        private String team;
        private int remind;
        private volatile FamilyNameplateGroupEntity familyNameplate;
        private volatile GroupRoleEntity userFamilyRole;
        private UserExtraEntity userExtra;

        /**
         * Leaves chatEffectId and userExtra unset; build() fills the first, and setUserExtra
         * supplies the second.
         */
        public Builder(long applyTime, int seatApplyNum, String pendantUrl, String team, int remind, FamilyNameplateGroupEntity familyNameplate, GroupRoleEntity userFamilyRole) {
            super(VERSION);
            this.applyTime = applyTime;
            this.seatApplyNum = seatApplyNum;
            this.pendantUrl = pendantUrl;
            this.team = team;
            this.remind = remind;
            this.familyNameplate = familyNameplate;
            this.userFamilyRole = userFamilyRole;
        }

        /**
         * All field values stay at their defaults here, so applyTime is 0 and only the JSON branch
         * of build() can succeed.
         */
        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder setUserExtra(UserExtraEntity userExtra){
            this.userExtra = userExtra;
            return this;
        }
        @Override
        public VoiceGuessSongSeatApplyMessage build() {
            // JSON is checked first, so a Builder made from JSON always goes down the parsing
            // path.
            if (jsonObject != null){
                try {
                    return new VoiceGuessSongSeatApplyMessage(minIMVersion,jsonObject);
                } catch (JSONException e) {
                    // A missing "content", "applyTime" or "seatApplyNum" gives null rather than an
                    // exception, so callers must check for null.
                    return null;
                }
            } else if (applyTime > 0){
                DressDetailsInfo dressDetailsInfo = BaseUserConfig.ins().getUsingBubbleDecoration();
                if (dressDetailsInfo != null){
                    int decorationId = dressDetailsInfo.getDecorationId();
                    // Only non-negative ids are used, so decoration id 12 gives "12", while -1
                    // leaves chatEffectId null.
                    if (decorationId >= 0){
                        chatEffectId = String.valueOf(decorationId);
                    }
                }
                return new VoiceGuessSongSeatApplyMessage(this);
            }
            return null;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    private final long applyTime;
    private final int seatApplyNum;
    private final String pendantUrl;
    private final String chatEffectId;
    private final String team;
    private final int remind;
    private volatile FamilyNameplateGroupEntity familyNameplate;
    private volatile GroupRoleEntity userFamilyRole;
    private final UserExtraEntity userExtra;

    /**
     * applyTime and seatApplyNum are required, because getLong and getInt throw when they are
     * missing; the opt calls fall back to "" or 0.
     */
    public VoiceGuessSongSeatApplyMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject json = jsonObject.getJSONObject("content");
        applyTime = json.getLong("applyTime");
        seatApplyNum = json.getInt("seatApplyNum");
        pendantUrl = json.optString("pendantUrl");
        chatEffectId = json.optString("chatEffectId");
        team = json.optString("team");
        remind = json.optInt("remind");
        // The nested entities are created only when their keys are present, and otherwise stay
        // null.
        if (json.has("familyNameplate")){
            familyNameplate = new FamilyNameplateGroupEntity(json.optJSONObject("familyNameplate"));
        }
        if (json.has("userFamilyInfo")){
            userFamilyRole = new GroupRoleEntity(json.optJSONObject("userFamilyInfo"));
        }
        UserExtraEntity tempUserExtra = null;
        if (json.has("userExt")){
            tempUserExtra = new UserExtraEntity(json.optJSONObject("userExt"));
            // A user extra that fails its own non-null check is dropped, so getUserExtra returns
            // null instead of a partly filled entity.
            if (!tempUserExtra.assertSelfNonNull()){
                tempUserExtra = null;
            }
        }
        userExtra = tempUserExtra;
    }

    /**
     * Copies the Builder's fields as they are, so chatEffectId is null unless build() set it.
     */
    public VoiceGuessSongSeatApplyMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        applyTime = builder.applyTime;
        seatApplyNum = builder.seatApplyNum;
        pendantUrl = builder.pendantUrl;
        chatEffectId = builder.chatEffectId;
        team = builder.team;
        remind = builder.remind;
        familyNameplate = builder.familyNameplate;
        userFamilyRole = builder.userFamilyRole;
        userExtra = builder.userExtra;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("applyTime",applyTime);
        json.put("seatApplyNum",seatApplyNum);
        json.put("pendantUrl",pendantUrl);
        json.put("chatEffectId",chatEffectId);
        json.put("team",team);
        json.put("remind",remind);
        // The nested objects are written only when present, which matches the has() checks in the
        // JSON constructor.
        if (familyNameplate != null){
            JSONObject tmp = new JSONObject();
            tmp.put("familyId",familyNameplate == null ? 0 : familyNameplate.getFamilyId());
            tmp.put("level",familyNameplate == null ? 0 : familyNameplate.getLevel());
            tmp.put("nameplateId",familyNameplate == null ? 0 : familyNameplate.getNameplateId());
            tmp.put("nameplateName",familyNameplate == null ? "" : familyNameplate.getNameplateName());
            json.put("familyNameplate",tmp);
        }
        if (userFamilyRole != null){
            JSONObject tmp = new JSONObject();
            tmp.put("role",userFamilyRole == null ? "" : userFamilyRole.getRole());
            tmp.put("title",userFamilyRole == null ? "" : userFamilyRole.getTitle());
            json.put("userFamilyInfo",tmp);
        }
        if (userExtra != null){
            json.put("userExt",userExtra.toJSONObject());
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

    /**
     * Only 1 counts as true; 0, 2 or a missing value parsed as 0 all give false.
     */
    public boolean getRemind() {
        return remind == 1?true:false;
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
}
