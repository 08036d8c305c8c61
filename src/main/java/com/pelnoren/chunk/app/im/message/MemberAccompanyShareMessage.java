/*
 * Chat message that shares one member accompaniment, carrying its numeric id, its name, and the
 * singer's name and avatar. Received JSON is read by parseSelfValue(JSONObject), and locally built
 * messages take their values from the Builder through parseSelfValue(Builder). appendSelfValue
 * writes the four keys back and throws when isValid fails. reuse refills an existing instance from
 * fresh JSON, and isValid demands a non-empty accompaniment name beyond the base checks.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员伴奏分享聊天消息
 */
public class MemberAccompanyShareMessage extends AbsRoomChatMessage<MemberAccompanyShareMessage.Builder> {

    public static final String ACTION = "MEMBER_ACCOMPANY_SHARE_CHAT";

    private final static int VERSION = 27;

    public static class Builder extends AbsRoomChatMessage.Builder<MemberAccompanyShareMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder(int type) {
            super(VERSION, type);
        }

        public Builder(int accompanyId, String accompanyName, String singerName, String singerAvatar, int type) {
            super(VERSION, type);
            this.accompanyId = accompanyId;
            this.accompanyName = accompanyName;
            this.singerName = singerName;
            this.singerAvatar = singerAvatar;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        private int accompanyId;
        private String accompanyName;
        private String singerName;
        private String singerAvatar;

        /**
         * When JSON is present it wins, and a parse error yields null instead of a message built
         * from the Builder fields.
         */
        @Override
        public MemberAccompanyShareMessage build() {
            if (jsonObject != null) {
                try {
                    return new MemberAccompanyShareMessage(minIMVersion, jsonObject, type);
                } catch (JSONException ignored) {
                }
            } else {
                return new MemberAccompanyShareMessage(this);
            }
            return null;
        }
    }

    protected MemberAccompanyShareMessage(int version, JSONObject jsonObject, int type) throws JSONException {
        super(version, jsonObject, type);
    }

    protected MemberAccompanyShareMessage(Builder builder) {
        super(builder, ACTION, VERSION);
    }

    /*
     * Barrage Special
     * */

    private boolean isBarrageUnused = false;

    @Override
    public boolean isAnotherDisplayFlavourUnused() {
        return isBarrageUnused;
    }

    /**
     * Per-instance alternate display flag; it starts false and each JSON parse sets it back to
     * false.
     */
    @Override
    public void setAnotherDisplayFlavourUnused(boolean unUsed) {
        isBarrageUnused = unUsed;
    }

    /**
     * Resets base state from the new JSON, then restores this class's action and the given minimum
     * version; the share fields are re-read only when content is present.
     */
    final void reuse(int minIMVersion, JSONObject jsonObject, int receiveType) {
        super.reuse(jsonObject, receiveType);
        this.action = ACTION;
        this.minIMVersion = minIMVersion;
        JSONObject contentObject = jsonObject.optJSONObject("content");
        if (contentObject != null) {
            parseSelfValue(contentObject);
        }
    }

    @Override
    public boolean isValid() {
        // Without an accompaniment name the message is invalid, whatever the base class checks
        // return.
        return !TextUtils.isEmpty(accompanyName) && super.isValid();
    }

    @Override
    protected void parseSelfValue(JSONObject contentObject) {
        // All fields are cleared first so that a reused instance keeps nothing from its previous
        // message; accompanyId falls back to 0 and the strings to null when a key is missing.
        this.action = ACTION;
        this.accompanyId = 0;
        this.accompanyName = null;
        this.singerName = null;
        this.singerAvatar = null;
        this.isBarrageUnused = false;
        if (contentObject != null) {
            this.accompanyId = contentObject.optInt("accompanyId", 0);
            this.accompanyName = contentObject.optString("accompanyName", null);
            this.singerName = contentObject.optString("singerName", null);
            this.singerAvatar = contentObject.optString("singerAvatar", null);
        }
    }

    @Override
    protected void parseSelfValue(Builder builder) {
        this.accompanyId = builder.accompanyId;
        this.accompanyName = builder.accompanyName;
        this.singerName = builder.singerName;
        this.singerAvatar = builder.singerAvatar;
    }

    /**
     * Volatile so that a value written by reuse or parseSelfValue is seen by any thread that later
     * calls the getters.
     */
    private volatile int accompanyId;
    private volatile String accompanyName;
    private volatile String singerName;
    private volatile String singerAvatar;

    public int getAccompanyId() {
        return accompanyId;
    }

    public String getAccompanyName() {
        return accompanyName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSingerAvatar() {
        return singerAvatar;
    }

    @Override
    protected void appendSelfValue(JSONObject contentObject) throws JSONException {
        // Refuses to serialise a message without an accompaniment name; null singer fields are
        // dropped from the content because org.json removes null-valued keys.
        if (!isValid()) {
            throw new JSONException("MemberAccompanyShareMessage can't create content");
        }
        if (contentObject != null) {
            contentObject.put("accompanyId", accompanyId);
            contentObject.put("accompanyName", accompanyName);
            contentObject.put("singerName", singerName);
            contentObject.put("singerAvatar", singerAvatar);
        }
    }

    @Override
    public int getMessageType() {
        // Fixed type code for this message kind; the group share message uses 4.
        return 3;
    }

    @Override
    public CharSequence getTextContent() {
        return "";
    }
}
