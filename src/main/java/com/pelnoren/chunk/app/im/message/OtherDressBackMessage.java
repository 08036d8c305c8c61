/*
 * Parses a decoration revert event and decides at parse time whether the current user is affected.
 * The constructor reads the decoration type, the first record id and the target user list. It then
 * compares that list with the user id from BaseUserConfig to set needBack. getSubContentJson
 * writes these values back, including the needBack computed locally.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.app.config.BaseUserConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherDressBackMessage extends AbsRoomMessage {
    public static final String ACTION = "USER_DECORATION_REVERT";
    /**
     * Only the first id in the array is kept; an absent or empty array leaves 0.
     */
    private volatile int ids;       //恢复的装饰领取记录id
    private final int type;         //恢复的装饰类型
    private volatile boolean  needBack;   //当前用户是否需要恢复装饰
    private final JSONArray userIds;



    private static final int VERSION = 1;

    private OtherDressBackMessage(int imIMVersion, JSONObject jsonObject) throws JSONException {
        super(imIMVersion, jsonObject);
        JSONObject contentJson = jsonObject.getJSONObject("content");
        // type is required; a missing or non-integer value throws and build returns null.
        type = contentJson.getInt("type");
        JSONArray jsonIds = contentJson.optJSONArray("ids");
        if (jsonIds != null && jsonIds.length() != 0){
            ids = jsonIds.optInt(0);
        }

        // 没有指定用户列表时，所有用户都需要恢复
        JSONArray jsonUserIds = contentJson.optJSONArray("userIds");
        userIds = jsonUserIds;
        // Example: userIds [101, 202] with current user 202 sets needBack, [101] leaves it false,
        // and an absent or empty array sets it for everyone; optInt turns non-numeric entries into
        // 0.
        if (jsonUserIds != null && jsonUserIds.length() != 0){
            for (int i = 0; i < jsonUserIds.length(); i++) {
                if (jsonUserIds.optInt(i) == BaseUserConfig.ins().getUserIdInt()){
                    needBack = true;
                    break;
                }
            }

        } else {
            needBack = true;
        }


    }

    public int getType() {
        return type;
    }

    public int getIds() {
        return ids;
    }

    public boolean isNeedBack() {
        return needBack;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", type);
        // ids is wrapped again as a one-element array, so an input of [7, 8] is written as [7].
        object.put("ids", new JSONArray().put(ids));
        // With a null userIds, JSONObject.put removes the key, so it is left out.
        object.put("userIds", userIds);
        // needBack is the value computed locally for this user.
        object.put("needBack", needBack);
        return object;
    }

    public static class Builder extends AbsRoomMessage.Builder<OtherDressBackMessage, Builder> {
        public Builder(int imIMVersion, JSONObject jsonObject) {
            super(imIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public OtherDressBackMessage build() {
            OtherDressBackMessage im = null;
            if (jsonObject != null) {
                try {
                    im = new OtherDressBackMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return im;
        }

    }
}
