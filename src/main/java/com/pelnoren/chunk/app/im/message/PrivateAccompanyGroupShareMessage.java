/*
 * Models a private chat message that shares an accompaniment playlist: its type, playlist id,
 * cover, name, two counts, and the author's name and avatar. Three constructors fill the same
 * fields from different sources. The public one and the Builder path make an outgoing message that
 * is marked read, with the send icon and status 2. The JSON path makes an incoming message that is
 * marked unread, with the receive icon and status 53, and it keeps its content object, which
 * getSubContentJson returns as is instead of rebuilding.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信伴奏歌单分享消息
 */

public class PrivateAccompanyGroupShareMessage extends PrivateAbstractMessage {

    public static final String KEY_PLAYLIST_ID = "playlistId";

    private static final String KEY_BEAT_NUM = "beatNum";
    private static final String KEY_COLLECT_NUM = "collectNum";

    public static final String KEY_COVER = "cover";
    private static final String KEY_GROUP_TYPE = "groupType";
    private static final String KEY_NAME = "name";
    private static final String KEY_GROUP_USER_NAME = "groupUserName";
    private static final String KEY_GROUP_USER_AVATAR = "groupUserAvatar";

    private volatile String groupType; //类型
    private volatile String playlistId; //伴奏id
    private volatile String cover; //封面
    private volatile String name; //伴奏名称
    private volatile int beatNum; //唱同款
    private volatile int collectNum; //收藏
    private volatile String groupUserName; //作者
    private volatile String groupUserAvatar; //头像

    private volatile JSONObject jsonContent;

    /**
     * Builds an outgoing message from a content JSON string. A null, empty or malformed string
     * leaves every share field null or 0, because the JSONException is swallowed. Missing keys
     * become empty strings or 0 through opt* calls.
     */
    public PrivateAccompanyGroupShareMessage(BaseUserEntity senderEntity, long timestamp, String contentJson) {
        super(senderEntity, "CHAT_PRIVATE", timestamp, 1);
        mIconType = IconType.SHARE_ACCOMPANY_GROUP_SEND;
        mContentType = ContentType.SHARE_ACCOMPANY_GROUP;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        if(!TextUtils.isEmpty(contentJson)){
            JSONObject entity = null;
            try {
                entity = new JSONObject(contentJson);
            } catch (JSONException e) {
            } finally{
                // This runs in finally so the fields are filled whenever parsing produced an
                // object; after a parse failure, entity is still null and nothing is read.
                if(entity != null){
                    groupType = entity.optString(KEY_GROUP_TYPE);
                    playlistId = entity.optString(KEY_PLAYLIST_ID);
                    cover = entity.optString(KEY_COVER);
                    name = entity.optString(KEY_NAME);
                    beatNum = entity.optInt(KEY_BEAT_NUM);
                    collectNum = entity.optInt(KEY_COLLECT_NUM);
                    groupUserName = entity.optString(KEY_GROUP_USER_NAME);
                    groupUserAvatar = entity.optString(KEY_GROUP_USER_AVATAR);
                }
            }
        }

    }

    private PrivateAccompanyGroupShareMessage(int minIMVersion, JSONObject jsonObject,
                                              JSONObject jsonContent) throws JSONException{
        super(minIMVersion,jsonObject, ContentType.SHARE_ACCOMPANY_GROUP);
        // An absent or empty content object is rejected, so Builder.build returns null instead of
        // an incoming message with blank fields.
        if(jsonContent == null || jsonContent.length() == 0) throw new JSONException("content json is empty");
        groupType = jsonContent.optString(KEY_GROUP_TYPE);
        playlistId = jsonContent.optString(KEY_PLAYLIST_ID);
        cover = jsonContent.optString(KEY_COVER);
        name = jsonContent.optString(KEY_NAME);
        beatNum = jsonContent.optInt(KEY_BEAT_NUM);
        collectNum = jsonContent.optInt(KEY_COLLECT_NUM);
        groupUserName = jsonContent.optString(KEY_GROUP_USER_NAME);
        groupUserAvatar = jsonContent.optString(KEY_GROUP_USER_AVATAR);
        // Stored so that getSubContentJson returns the received content unchanged, including any
        // keys not modelled here.
        this.jsonContent = jsonContent;
        mIconType = IconType.SHARE_ACCOMPANY_GROUP_RECEIVE;
        mContentType = ContentType.SHARE_ACCOMPANY_GROUP;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Copies the Builder's values as given, with no defaults. build calls this only when
     * playlistId is non-empty.
     */
    private PrivateAccompanyGroupShareMessage(Builder builder){
        super(builder,"CHAT_PRIVATE",1);
        playlistId = builder.playlistId;
        cover = builder.cover;
        name = builder.name;
        beatNum = builder.beatNum;
        collectNum = builder.collectNum;
        groupType = builder.groupType;
        groupUserName = builder.groupUserName;
        groupUserAvatar = builder.groupUserAvatar;
        mIconType = IconType.SHARE_ACCOMPANY_GROUP_SEND;
        mContentType = ContentType.SHARE_ACCOMPANY_GROUP;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public int getBeatNum() {
        return beatNum;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public String getGroupUserName() {
        return groupUserName;
    }

    public String getGroupUserAvatar() {
        return groupUserAvatar;
    }


    @Override
    public String getPushDes() {
        // The push text takes no arguments, so it is the same for every share.
        return ChatMessageTextUtil.createIMPrivateAccompanyGroupSharePushMsgText();
    }

    @Override
    public boolean isValid() {
        // A share needs a non-empty playlistId, and the Builder applies the same test before it
        // builds a local message.
        return super.isValid() && !TextUtils.isEmpty(playlistId);
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // An incoming message returns the stored content object itself, not a copy. Outgoing
        // messages rebuild the object on each call.
        if(jsonContent != null) return jsonContent;
        JSONObject json = new JSONObject();
        // The rebuilt object also carries a "type" key from the content type code. A null name or
        // cover becomes an empty string. put with a null value removes the key, so a null
        // groupType, playlistId, user name or avatar is left out.
        json.put("type",getContentType().Code);
        json.put(KEY_GROUP_TYPE, groupType);
        json.put(KEY_PLAYLIST_ID, playlistId);
        json.put(KEY_NAME, name == null ? "" : name);
        json.put(KEY_COVER, cover == null ? "" : cover);
        json.put(KEY_BEAT_NUM, beatNum);
        json.put(KEY_COLLECT_NUM, collectNum);
        json.put(KEY_GROUP_USER_NAME, groupUserName);
        json.put(KEY_GROUP_USER_AVATAR, groupUserAvatar);
        return json;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateAccompanyGroupShareMessage,Builder>{

        private volatile String groupType; //类型
        private volatile String playlistId; //伴奏id
        private volatile String cover; //封面
        private volatile String name; //伴奏名称
        private volatile int beatNum; //唱同款
        private volatile int collectNum; //收藏
        private volatile String groupUserName; //作者
        private volatile String groupUserAvatar; //头像

        /**
         * Used to compose an outgoing share through the setters below.
         */
        public Builder(){
            super(1);
        }

        /**
         * Used for an incoming share; the msgid and both JSON objects go to the superclass
         * builder.
         */
        public Builder(int minIMVersion, String msgid, JSONObject jsonObject, JSONObject jsonContent) {
            super(minIMVersion, msgid, jsonObject,jsonContent);
        }

        @Override
        protected PrivateAccompanyGroupShareMessage.Builder getSubBuilder() {
            return this;
        }

        public PrivateAccompanyGroupShareMessage.Builder setGroupType(String groupType) {
            this.groupType = groupType;
            return this;
        }

        public PrivateAccompanyGroupShareMessage.Builder setPlaylistId(String playlistId) {
            this.playlistId = playlistId;
            return this;
        }

        public PrivateAccompanyGroupShareMessage.Builder setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public PrivateAccompanyGroupShareMessage.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public PrivateAccompanyGroupShareMessage.Builder setBeatNum(int beatNum) {
            this.beatNum = beatNum;
            return this;
        }

        public PrivateAccompanyGroupShareMessage.Builder setCollectNum(int collectNum) {
            this.collectNum = collectNum;
            return this;
        }

        public PrivateAccompanyGroupShareMessage.Builder setGroupUserName(String groupUserName) {
            this.groupUserName = groupUserName;
            return this;
        }

        public PrivateAccompanyGroupShareMessage.Builder setGroupUserAvatar(String groupUserAvatar) {
            this.groupUserAvatar = groupUserAvatar;
            return this;
        }

        @Override
        public PrivateAccompanyGroupShareMessage build() {
            PrivateAccompanyGroupShareMessage message = null;
            // With JSON, the incoming constructor is used and msgId is set afterwards. A
            // JSONException leaves message null.
            if(jsonObject != null) {
                PrivateAccompanyGroupShareMessage result = null;
                try {
                    result = new PrivateAccompanyGroupShareMessage(minIMVersion,jsonObject,jsonContentObject);
                    result.setMsgId(msgId);
                    message = result;
                } catch (JSONException e) {
                }
            }else{
                // Without JSON, a locally composed share is built only when playlistId is
                // non-empty; otherwise build returns null.
                if(!TextUtils.isEmpty(playlistId))
                    message = new PrivateAccompanyGroupShareMessage(this);
            }
            return message;
        }


    }
}
