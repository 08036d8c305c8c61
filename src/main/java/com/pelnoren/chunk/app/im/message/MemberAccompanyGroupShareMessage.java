/*
 * Chat message that shares a member accompaniment group or playlist, carrying its type, playlist
 * id, cover, name, beat and collect counts, and the sharing user's name and avatar. It is created
 * either from received JSON or from Builder fields: parseSelfValue(Builder) copies the Builder's
 * values and parseSelfValue(JSONObject) reads the content object. appendSelfValue writes the same
 * eight keys back. reuse lets an existing instance be refilled from new JSON, and isValid requires
 * a non-empty playlist id before the base checks run.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员伴奏群分享聊天消息
 */
public class MemberAccompanyGroupShareMessage extends AbsRoomChatMessage<MemberAccompanyGroupShareMessage.Builder> {

    public static final String ACTION = "MEMBER_ACCOMPANY_GROUP_SHARE_CHAT";

    private final static int VERSION = 27;

    public static class Builder extends AbsRoomChatMessage.Builder<MemberAccompanyGroupShareMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder(int type) {
            super(VERSION, type);
        }

        /**
         * This constructor fills every share field at once, while the one-int constructor leaves
         * them null or 0.
         */
        public Builder(String groupType, String playlistId, String cover, String name, int beatNum, int collectNum,
                       String groupUserName, String groupUserAvatar, int type) {
            super(VERSION, type);
            this.groupType = groupType;
            this.playlistId = playlistId;
            this.cover = cover;
            this.name = name;
            this.beatNum = beatNum;
            this.collectNum = collectNum;
            this.groupUserName = groupUserName;
            this.groupUserAvatar = groupUserAvatar;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        private String groupType;
        private String playlistId;
        private String cover;
        private String name;
        private int beatNum;
        private int collectNum;
        private String groupUserName;
        private String groupUserAvatar;

        /**
         * JSON takes priority; a JSON parse failure returns null instead of using the Builder
         * fields.
         */
        @Override
        public MemberAccompanyGroupShareMessage build() {
            if (jsonObject != null) {
                try {
                    return new MemberAccompanyGroupShareMessage(minIMVersion, jsonObject, type);
                } catch (JSONException ignored) {
                }
            } else {
                return new MemberAccompanyGroupShareMessage(this);
            }
            return null;
        }
    }

    protected MemberAccompanyGroupShareMessage(int version, JSONObject jsonObject, int type) throws JSONException {
        super(version, jsonObject, type);
    }

    protected MemberAccompanyGroupShareMessage(Builder builder) {
        super(builder, ACTION, VERSION);
    }
/*
  * Barrage Special
  * */

    private boolean isBarrageUnused = false;

    /**
     * Backs the base class's alternate display hook with a per-instance flag, which starts false
     * and is reset to false on each JSON parse.
     */
    @Override
    public boolean isAnotherDisplayFlavourUnused() {
        return isBarrageUnused;
    }

    @Override
    public void setAnotherDisplayFlavourUnused(boolean unUsed) {
        isBarrageUnused = unUsed;
    }

    /**
     * Refills an existing instance from new JSON. The base state is reset first, then action and
     * the minimum version are forced to this class's values, and the share fields are re-parsed
     * only when a content object exists.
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
        // The playlist id check runs first, so a message without one is rejected without the base
        // checks; appendSelfValue relies on this to refuse serialising it.
        return !TextUtils.isEmpty(playlistId) && super.isValid();
    }

    @Override
    protected void parseSelfValue(JSONObject contentObject) {
        this.action = ACTION;
        // Every field is cleared before reading, so no value from an earlier use of the instance
        // survives; for example a previous beatNum of 12 becomes 0 if the new content lacks
        // beatNum.
        this.groupType = null;
        this.playlistId = null;
        this.cover = null;
        this.name = null;
        this.beatNum = 0;
        this.collectNum = 0;
        this.isBarrageUnused = false;
        this.groupUserAvatar = null;
        this.groupUserName = null;
        if (contentObject != null) {
            // Missing string keys become null and missing counts become 0, which matches the
            // cleared state.
            this.groupType = contentObject.optString("groupType", null);
            this.playlistId = contentObject.optString("playlistId", null);
            this.cover = contentObject.optString("cover", null);
            this.name = contentObject.optString("name", null);
            this.beatNum = contentObject.optInt("beatNum", 0);
            this.collectNum = contentObject.optInt("collectNum", 0);
            this.groupUserName = contentObject.optString("groupUserName", null);
            this.groupUserAvatar = contentObject.optString("groupUserAvatar", null);
        }
    }

    @Override
    protected void parseSelfValue(MemberAccompanyGroupShareMessage.Builder builder) {
        // Copies the Builder's values as they are; neither action nor the barrage flag is touched
        // here.
        this.groupType = builder.groupType;
        this.playlistId = builder.playlistId;
        this.cover = builder.cover;
        this.name = builder.name;
        this.beatNum = builder.beatNum;
        this.collectNum = builder.collectNum;
        this.groupUserName = builder.groupUserName;
        this.groupUserAvatar = builder.groupUserAvatar;
    }

    private String groupType;
    private String playlistId;
    private String cover;
    private String name;
    private int beatNum;
    private int collectNum;
    private String groupUserName;
    private String groupUserAvatar;

    public String getGroupType() {
        return groupType;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getCover() {
        return cover;
    }

    public int getBeatNum() {
        return beatNum;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public String getName() {
        return name;
    }

    public String getGroupUserName() {
        return groupUserName;
    }

    public String getGroupUserAvatar() {
        return groupUserAvatar;
    }

    @Override
    protected void appendSelfValue(JSONObject contentObject) throws JSONException {
        // Serialising an invalid message throws JSONException instead of emitting content without
        // a playlist id.
        if (!isValid()) {
            throw new JSONException("MemberAccompanyGroupShareMessage can't create content");
        }
        if (contentObject != null) {
            // org.json removes a key whose value is null, so unset strings such as cover are left
            // out of the content.
            contentObject.put("groupType", groupType);
            contentObject.put("playlistId", playlistId);
            contentObject.put("cover", cover);
            contentObject.put("name", name);
            contentObject.put("beatNum", beatNum);
            contentObject.put("collectNum", collectNum);
            contentObject.put("groupUserName", groupUserName);
            contentObject.put("groupUserAvatar", groupUserAvatar);
        }
    }

    @Override
    public int getMessageType() {
        // Fixed type code for this message kind; the single-accompaniment share message returns 3.
        return 4;
    }

    @Override
    public CharSequence getTextContent() {
        return "";
    }
}
