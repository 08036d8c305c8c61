/*
 * Holds one blacklisted user: the nested user object, the time the entry was created, and a local
 * selection flag that JSON parsing never touches, so callers toggle it through setSelected.
 */
package com.pelnoren.chunk.model.room.voicechat.blacklist;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class VoiceChatRoomBlacklistUserEntity implements IEntity {
    private BaseUserEntity userInfo;
    private long createTime;
    private boolean isSelected = false;

    public VoiceChatRoomBlacklistUserEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject != null){
            // A missing user key still creates a BaseUserEntity, built from null; validity is left
            // to assertSelfNonNull.
            userInfo = new BaseUserEntity(jsonObject.optJSONObject("user"));
            createTime = jsonObject.optLong("createTime");
        } else {
            userInfo = null;
            createTime = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when the user object exists and itself reports valid; createTime is not
        // checked.
        return userInfo != null && userInfo.assertSelfNonNull();
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public BaseUserEntity getUserInfo() {
        return userInfo;
    }
}
