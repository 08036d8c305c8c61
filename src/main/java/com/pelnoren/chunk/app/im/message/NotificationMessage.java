/*
 * Parses a system push notification from the room message stream into title, text, image, link and
 * uuid strings. All five come from the "content" object, whose own "content" key holds the message
 * text. Builder.build handles only the JSON path and returns null when parsing fails or no JSON
 * was given. getSubContentJson writes nothing back.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessage extends AbsRoomMessage {
    public static final String ACTION = "SYSTEM_PUSH_MESSAGE";

    /**
     * Names both the outer object key and the text field inside that object.
     */
    private static final String CONTENT = "content";
    public static final String TITLE = "title";
    private static final String IMAGE = "image";
    private static final String LINK = "link";
    private static final String UUID = "uuid";

    private final String title;     //通知标题
    private final String content;   //消息内容
    private final String image;     //图片链接
    private final String link;      //跳转链接
    private final String uuid;

    private NotificationMessage(int imIMVersion, JSONObject jsonObject) throws JSONException {
        super(imIMVersion, jsonObject);
        JSONObject contentObj = jsonObject.optJSONObject(CONTENT);
        // An absent, non-object or empty content object is rejected, and the exception makes build
        // return null.
        if (contentObj == null || contentObj.length() == 0) {
            throw new JSONException("content json is empty");
        }
        // optString yields an empty string for a missing key, so these fields are never null.
        this.title = contentObj.optString(TITLE);
        this.content = contentObj.optString(CONTENT);
        this.image = contentObj.optString(IMAGE);
        this.link = contentObj.optString(LINK);
        this.uuid = contentObj.optString(UUID);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<NotificationMessage, Builder> {
        public Builder(int imIMVersion, JSONObject jsonObject) {
            super(imIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public NotificationMessage build() {
            // There is no constructor that skips JSON, so without a jsonObject this returns null.
            NotificationMessage im = null;
            if (jsonObject != null) {
                try {
                    im = new NotificationMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return im;
        }

    }
}
