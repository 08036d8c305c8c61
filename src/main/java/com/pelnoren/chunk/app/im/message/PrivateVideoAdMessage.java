/*
 * Represents a video advert in a private chat, holding a title, a cover, an introduction and a
 * link. A received message is parsed from IM content JSON by the private constructor and marked
 * unread. A sent message comes from the Builder's setters or from a chat entity plus a JSON
 * string. getSubContentJson always rebuilds its object from the four fields with empty-string
 * defaults, and getPushDes offers no push text. A message is valid only with a non-empty title,
 * and the Builder likewise refuses to build a send-side message without one.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateVideoAdMessage extends PrivateAbstractMessage {

    private static final String KEY_TITLE = "title";
    private static final String KEY_COVER = "cover";
    private static final String KEY_INTRODUCE = "introduce";
    private static final String KEY_LINK = "link";

    private volatile String title;
    private volatile String cover;
    private volatile String introduce;
    private volatile String link;
    private JSONObject jsonContent;

    /**
     * Private, so it is reachable only through Builder.build. Null or empty content throws, which
     * build turns into a null result.
     */
    private PrivateVideoAdMessage(int imVersion, JSONObject jsonObject, JSONObject content) throws JSONException {
        super(imVersion, jsonObject, ContentType.VIDEO_AD);
        if (content == null || content.length() == 0) {
            throw new JSONException("content json is empty");
        }

        title = content.optString(KEY_TITLE);
        cover = content.optString(KEY_COVER);
        introduce = content.optString(KEY_INTRODUCE);
        link = content.optString(KEY_LINK);
        jsonContent = content;

        mIconType = IconType.VIDEO_AD_RECEIVE;
        mContentType = ContentType.VIDEO_AD;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Copies the builder fields as given, with no defaults. Fields the setters never set stay null
     * until getSubContentJson writes them as empty strings.
     */
    protected PrivateVideoAdMessage(PrivateVideoAdMessage.Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        title = builder.title;
        cover = builder.cover;
        introduce = builder.introduce;
        link = builder.link;

        mIconType = IconType.VIDEO_AD_SEND;
        mContentType = ContentType.VIDEO_AD;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    /**
     * Parses subContent as JSON. For example, {"title":"T","link":"L"} gives title "T", link "L",
     * and empty strings for cover and introduce. This constructor sets no icon type, status or
     * read state, and sets mContentType only when parsing succeeds. A parse error is logged, and
     * all four fields stay null.
     */
    public PrivateVideoAdMessage(BaseUserEntity chatObject, long sendTime, String subContent) {
        super(chatObject, "CHAT_PRIVATE", sendTime, 1);

        if (!TextUtils.isEmpty(subContent)) {
            try {
                JSONObject jsonObject = new JSONObject(subContent);
                title = jsonObject.optString(KEY_TITLE);
                cover = jsonObject.optString(KEY_COVER);
                introduce = jsonObject.optString(KEY_INTRODUCE);
                link = jsonObject.optString(KEY_LINK);
                mContentType = ContentType.VIDEO_AD;
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getLink() {
        return link;
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        if (valid) {
            // Checked only after the base rules pass; a null or empty title makes the message
            // invalid.
            valid = !TextUtils.isEmpty(title);
        }
        return valid;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        JSONObject subContentJson = new JSONObject();
        // Rebuilt on every call, so the output always reflects the current fields and never the
        // received content object.
        subContentJson.put("type", getContentType().Code);
        subContentJson.put(KEY_TITLE, title != null ? title : "");
        subContentJson.put(KEY_COVER, cover != null ? cover : "");
        subContentJson.put(KEY_INTRODUCE, introduce != null ? introduce : "");
        subContentJson.put(KEY_LINK, link != null ? link : "");
        return subContentJson;
    }

    @Override
    public String getPushDes() {
        // Returns null, so this message type supplies no push description.
        return null;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateVideoAdMessage, Builder> {

        /**
         * Set through the chained setters and read once by the protected constructor when build()
         * takes the send path.
         */
        private volatile String title;
        private volatile String cover;
        private volatile String introduce;
        private volatile String link;

        public Builder(int minIMVersion, String subId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, subId, jsonObject, jsonContentObject);
        }

        public Builder() {
            super(1);
        }

        protected Builder(int minIMVersion, String subId) {
            super(minIMVersion, subId);
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public Builder setIntroduce(String introduce) {
            this.introduce = introduce;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        @Override
        public PrivateVideoAdMessage build() {
            PrivateVideoAdMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivateVideoAdMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                } catch (JSONException ignore) {
                }
            } else if (!TextUtils.isEmpty(title)) {
                message = new PrivateVideoAdMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
