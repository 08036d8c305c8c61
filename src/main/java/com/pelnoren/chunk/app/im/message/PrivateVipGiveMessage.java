/*
 * Models a private chat message announcing that another user gave a VIP membership as a gift. It
 * carries the giver, a hint text and a VIP link. Incoming messages are parsed by Builder from the
 * top-level and content JSON objects through the private constructor. Outgoing ones come from the
 * public constructor, which parses a JSON string. isValid adds a check on the giver to the base
 * check, and getSubContentJson writes the three fields back under the same keys along with the
 * content type code.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateVipGiveMessage extends PrivateAbstractMessage {
    private final String KEY_USER = "user";
    private final String KEY_HINT = "text";
    private final String KEY_VIP_URL = "vipUrl";

    private BaseUserEntity userOfGiftFrom; //赠送人信息
    private String vipUrl; //所赠送的VIP链接
    private String text;//提示语


    public BaseUserEntity getUserOfGiftFrom() {
        return userOfGiftFrom;
    }

    public String getText() {
        return text;
    }

    public String getVipUrl() {
        return vipUrl;
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createIMVipGiveMsgText();
    }

    /**
     * Receiving path, reachable only through Builder. A null or empty content object throws, so
     * build returns null. Missing keys become empty strings through optString. The fixed icon,
     * status, read and tag values mark the message as incoming and unread.
     */
    private PrivateVipGiveMessage(int imVersion, JSONObject jsonObject, JSONObject contentObject) throws JSONException{
        super(imVersion, jsonObject, ContentType.VIP_GIFT);
        if (contentObject == null || contentObject.length() == 0) {
            throw new JSONException("content json is empty");
        }
        userOfGiftFrom = new BaseUserEntity(contentObject.optJSONObject(KEY_USER));
        text = contentObject.optString(KEY_HINT);
        vipUrl = contentObject.optString(KEY_VIP_URL);
        mIconType = IconType.VIP_GIFT_RECEIVE;
        mContentType = ContentType.VIP_GIFT;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Sending path. When json is empty or fails to parse, userOfGiftFrom, text and vipUrl stay
     * null and the error is only logged, so isValid then returns false.
     */
    public PrivateVipGiveMessage(BaseUserEntity sendUserEntity, long timeStamp, String json) {
        super(sendUserEntity, "CHAT_PRIVATE", timeStamp, 1);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                userOfGiftFrom = new BaseUserEntity(jsonObject.optJSONObject(KEY_USER));
                text = jsonObject.optString(KEY_HINT);
                vipUrl = jsonObject.optString(KEY_VIP_URL);
                mContentType = ContentType.VIP_GIFT;
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

    }

    @Override
    public boolean isValid() {
        boolean result = super.isValid();
        if (result) {
            // For a message built from an empty json string, userOfGiftFrom is null, so validation
            // fails here before assertSelfNonNull is called.
            if (userOfGiftFrom == null || !userOfGiftFrom.assertSelfNonNull()) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Always rebuilt from the fields, because this class keeps no received content object to
        // echo back.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(KEY_USER, userOfGiftFrom.toBaseJsonObject());
        jsonObject.put(KEY_HINT, text);
        jsonObject.put(KEY_VIP_URL, vipUrl);
        return jsonObject;
    }
    public static class Builder extends PrivateAbstractMessage.Builder<PrivateVipGiveMessage, Builder> {


        public Builder(int imVersion, String imId,JSONObject jsonObject,JSONObject jsonContentObject) {
            super(imVersion, imId,jsonObject,jsonContentObject);
        }

        @Override
        public PrivateVipGiveMessage build() {
            PrivateVipGiveMessage message = null;
             if (jsonObject != null) {
                try {
                    message = new PrivateVipGiveMessage(this.minIMVersion, this.jsonObject,jsonContentObject);
                    message.setMsgId(this.msgId);
                 } catch (JSONException e) {
                 }
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
