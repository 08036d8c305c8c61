/*
 * Holds a room's administrator list and private flag parsed from JSON. There is no JSON
 * constructor, so the fields stay at their defaults until initSelf is called.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: 语音聊天室配置实体类 - 管理员列表及房间是否私密
 */
public class VoiceChatRoomSettingEntity implements IEntity {

    private BaseUserEntity[] administrators;
    private int isPrivate;

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(null != jsonObject) {
            JSONArray administrators = jsonObject.optJSONArray("administrators");
            if(null != administrators) {
                // The array keeps the JSON length. An entry that fails assertSelfNonNull leaves a
                // null slot at its index: with 3 entries and the second invalid, index 1 is null.
                this.administrators = new BaseUserEntity[administrators.length()];
                if(administrators.length() > 0) {
                    for(int i = 0; i < administrators.length(); i++) {
                        BaseUserEntity administrator = new BaseUserEntity(administrators.optJSONObject(i));
                        if(administrator.assertSelfNonNull()) {
                            this.administrators[i] = administrator;
                        }
                    }
                }
            } else {
                this.administrators = null;
            }
            // Only the value 1 counts as private in isRoomPrivate; a missing key reads as 0.
            isPrivate = jsonObject.optInt("isPrivate");
        } else {
            administrators = null;
            isPrivate = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Every parse result is accepted as valid, including one from a null object.
        return true;
    }

    public BaseUserEntity[] getAdministrators() {
        return administrators;
    }

    public boolean isRoomPrivate() {
        return isPrivate == 1;
    }
}
