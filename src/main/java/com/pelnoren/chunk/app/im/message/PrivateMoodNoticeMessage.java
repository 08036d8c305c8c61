/*
 * Models a recommendation-notice private message, either parsed from a received payload or built
 * on the sending side from a JSON text string. Both paths fill the same seven string fields, and
 * getSubContentJson writes them back under the same keys, so the key constants define the format
 * in both directions. The subType field tells the recommend and rank variants apart. getPushDes
 * prefers a push text handed in by the Builder over a generated default.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMoodNoticeMessage extends PrivateAbstractMessage {
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIBE = "describe";
    private static final String KEY_COVER = "cover";
    private static final String KEY_LINK = "link";
    private static final String KEY_PLAY = "play";
    private static final String KEY_CHAT_TITLE = "chatTitle";
    private static final String KEY_SUB_TYPE = "subType";
    private static final String SUBTYPE_RANK = "rank";
    private static final String SUBTYPE_RECOMMEND = "recommend";

    private volatile String title;
    private volatile String describe;
    private volatile String cover;
    private volatile String link;
    private volatile String play;
    private volatile String chatTitle;
    private volatile String subType;
    private volatile String pushText;

    /**
     * This is the receive path, reached only through Builder.build. An absent or empty content
     * object throws, and build turns that into a null result. Missing keys become empty strings
     * through optString rather than null.
     */
    private PrivateMoodNoticeMessage(int version, JSONObject jsonOrigin, JSONObject jsonContent, String pushText) throws JSONException {
        super(version, jsonOrigin, ContentType.RECOMMENDATION_NOTICE);
        if (jsonContent == null || jsonContent.length() == 0) {
            throw new JSONException("content json is empty");
        }
        title = jsonContent.optString(KEY_TITLE);
        describe = jsonContent.optString(KEY_DESCRIBE);
        cover = jsonContent.optString(KEY_COVER);
        link = jsonContent.optString(KEY_LINK);
        play = jsonContent.optString(KEY_PLAY);
        chatTitle = jsonContent.optString(KEY_CHAT_TITLE);
        // With the key absent, subType becomes recommend, so such a payload makes
        // isRecommendMessage true.
        subType = jsonContent.optString(KEY_SUB_TYPE, SUBTYPE_RECOMMEND);

        mIconType = IconType.RECOMMENDATION_NOTICE_RECEIVE;
        mContentType = ContentType.RECOMMENDATION_NOTICE;
        mStatus = 0x35;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
        this.pushText = pushText;
    }

    /**
     * Local sending side. The content type is RECOMMENDATION_NOTICE, the same as on the receiving
     * side.
     */
    public PrivateMoodNoticeMessage(BaseUserEntity sender, long sendTime, String text) {
        super(sender, "CHAT_PRIVATE", sendTime, 1);
        mIconType = IconType.RECOMMENDATION_NOTICE_SEND;
        mContentType = ContentType.RECOMMENDATION_NOTICE;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        // An empty or malformed text leaves all fields null. isValid then fails on the title, and
        // with subType null neither isRecommendMessage nor isRankMessage is true. pushText is
        // never set on this path, so getPushDes uses the generated default.
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject textJson = new JSONObject(text);
                title = textJson.optString(KEY_TITLE);
                describe = textJson.optString(KEY_DESCRIBE);
                cover = textJson.optString(KEY_COVER);
                link = textJson.optString(KEY_LINK);
                play = textJson.optString(KEY_PLAY);
                chatTitle = textJson.optString(KEY_CHAT_TITLE);
                subType = textJson.optString(KEY_SUB_TYPE, SUBTYPE_RECOMMEND);
            } catch (JSONException e) {
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }

    public String getPlay() {
        return play;
    }

    public String getChatTitle() {
        return chatTitle;
    }

    /**
     * A subType other than recommend or rank, such as an empty string, makes both this and
     * isRankMessage false.
     */
    public boolean isRecommendMessage() {
        return SUBTYPE_RECOMMEND.equals(subType);
    }

    public boolean isRankMessage() {
        return SUBTYPE_RANK.equals(subType);
    }

    @Override
    public boolean isValid() {
        // Needs the base checks to pass and a non-empty title. For example, a payload with title
        // "" fails even when the base message is valid.
        boolean valid = super.isValid();
        return valid ? !TextUtils.isEmpty(title) : valid;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Null fields are written as empty strings so every key is present. A null subType
        // therefore goes out as "". On a later parse that stays "" rather than becoming recommend,
        // because the optString fallback applies only to absent keys.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(KEY_TITLE, (title == null) ? "" : title);
        jsonObject.put(KEY_DESCRIBE, (describe == null) ? "" : describe);
        jsonObject.put(KEY_COVER, (cover == null) ? "" : cover);
        jsonObject.put(KEY_LINK, (link == null) ? "" : link);
        jsonObject.put(KEY_PLAY, (play == null) ? "" : play);
        jsonObject.put(KEY_CHAT_TITLE, (chatTitle == null) ? "" : chatTitle);
        jsonObject.put(KEY_SUB_TYPE, (subType == null) ? "" : subType);
        return jsonObject;
    }

    @Override
    public String getPushDes() {
        // pushText is set only through the Builder on the receive path. If it is empty, the
        // generated notice text is used instead.
        if (!TextUtils.isEmpty(pushText)) {
            return pushText;
        }
        return ChatMessageTextUtil.createIMTelPrivateRecommendationNoticeMsgText();
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateMoodNoticeMessage, Builder> {
        private final String pushText;

        public Builder(int version, String chatType, JSONObject jsonOrigin, JSONObject jsonContent, String pushText) {
            super(version, chatType, jsonOrigin, jsonContent);
            this.pushText = pushText;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public PrivateMoodNoticeMessage build() {
            // Only the JSON path exists here. With no payload, or a JSONException from the
            // constructor, build returns null.
            PrivateMoodNoticeMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivateMoodNoticeMessage(minIMVersion, this.jsonObject, jsonContentObject, pushText);
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                }
            }
            return message;
        }
    }
}
