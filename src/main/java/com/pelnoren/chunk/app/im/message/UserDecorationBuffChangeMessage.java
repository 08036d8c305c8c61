/*
 * Parses a change to a user's decoration bonus, where the shape of "content" depends on its "type"
 * string. Only the "sendGiftIntegral" type is decoded, into a SendGiftIntegralEntity read from a
 * nested object keyed by that same type name. The message can only be parsed from JSON and
 * produces no sub-content, and isValid requires a non-empty type.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.SendGiftIntegralEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户装饰加成变化，内容跟 type 有关
 * USER_DECORATION_BUFF_CHANGE
 */
public class UserDecorationBuffChangeMessage extends AbsRoomMessage
{
    public static final String ACTION = "USER_DECORATION_BUFF_CHANGE";

    public interface UserDecorationBuffType{
        /**
         * The empty string, which isValid rejects, so an unrecognized or absent type never yields
         * a valid message.
         */
        String UNKNOWN = "";
        String SEND_GIFT_INTEGRAL = "sendGiftIntegral";
    }

    private final String type;

    private SendGiftIntegralEntity sendGiftIntegralEntity;

    private UserDecorationBuffChangeMessage(int minIMVersion, JSONObject msgJson) throws JSONException
    {
        super(minIMVersion, msgJson);
        JSONObject contentJsonObject = msgJson.optJSONObject("content");

        // Both a missing "content" and an empty {} throw. Builder.build catches that and returns
        // null instead of a message.
        if(contentJsonObject == null || contentJsonObject.length() == 0)
        {
            throw new JSONException("content json is empty");
        }

        // optString gives "" when "type" is absent; the constructor still finishes, but isValid
        // then fails.
        type = contentJsonObject.optString("type");
        if(TextUtils.equals(type,UserDecorationBuffType.SEND_GIFT_INTEGRAL))
        {
            // For example, {"type":"sendGiftIntegral","sendGiftIntegral":{...}} fills the entity.
            // If the nested object is missing, the entity stays null while the message still
            // counts as valid, so callers must null-check it.
            JSONObject tempJsonObject = contentJsonObject.optJSONObject(type);
            if(tempJsonObject != null)
            {
                sendGiftIntegralEntity = new SendGiftIntegralEntity(tempJsonObject);
            }
        }
    }


    public String getType()
    {
        return type;
    }

    public SendGiftIntegralEntity getSendGiftIntegralEntity() {
        return sendGiftIntegralEntity;
    }

    @Override
    public boolean isValid()
    {
        // Only the type is checked; a missing type-specific entity does not make the message
        // invalid.
        return !TextUtils.isEmpty(type) && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException
    {
        // Null: this message is only received and never serialized.
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<UserDecorationBuffChangeMessage, Builder>
    {
        public Builder(int minIMVersion, JSONObject jsonObject)
        {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder()
        {
            return this;
        }

        @Override
        public UserDecorationBuffChangeMessage build()
        {
            // Stays null when there is no JSON object or the content check above throws.
            UserDecorationBuffChangeMessage message = null;
            if (jsonObject != null) {
                try
                {
                    message = new UserDecorationBuffChangeMessage(minIMVersion, jsonObject);
                }
                catch (JSONException e)
                {
                }
            }
            return message;
        }
    }

}
