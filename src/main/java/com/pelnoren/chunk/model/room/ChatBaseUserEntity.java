/*
 * Extends the base user entity with a raw JSON string of personal details, from which the level
 * and VIP expiry are worked out again each time the string is set. Instances are built either from
 * JSON through the parent or from explicit fields. copy rebuilds one through the full field
 * constructor and carries over the selected flag.
 */
package com.pelnoren.chunk.model.room;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatBaseUserEntity extends BaseUserEntity {

    private String data;// 个人基本信息json串

    public ChatBaseUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    public ChatBaseUserEntity(int userId, String nickName, String portraitUrl, int gender, int level, long vipExpires, String data, int displayVip, long yachtExpires, int yachtLevel, int displayYacht, int yachtLevelExtra) {
        super(userId, nickName, portraitUrl, gender, level, vipExpires, displayVip, yachtExpires, yachtLevel, displayYacht, yachtLevelExtra);
        // The constructor stores data without calling setData, so level and vipExpires stay as
        // passed rather than being derived from the string.
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * An empty or null string resets the level to 0 but leaves the VIP expiry unchanged.
     * Unparseable JSON sets both to 0 and returns quietly. Any other throwable also sets both to 0
     * and is then rethrown. A missing "level" key yields 0 through optInt.
     */
    public void setData(String data) {
        this.data = data;
        if (TextUtils.isEmpty(data)) {
            setLevel(0);
        } else {
            JSONObject userJson = null;
            try {
                userJson = new JSONObject(data);
            } catch (JSONException e) {
                setLevel(0);
                setVipExpires(0);
                return;
            } catch (Throwable e) {
                setLevel(0);
                setVipExpires(0);
                throw e;
            }
            setLevel(userJson.optInt("level"));
            setVipExpires(userJson.optLong("vipExpires", 0L));
        }
    }

    public boolean isValid() {
        return super.assertSelfNonNull() && !TextUtils.isEmpty(getNickname());
    }

    /**
     * Goes through the field constructor, so level and vipExpires are taken as they are now rather
     * than parsed again from data.
     */
    public ChatBaseUserEntity copy() {
        ChatBaseUserEntity user = new ChatBaseUserEntity(getUserId(), getNickname(), getPortrait(), getGender(), getLevel(), getVipExpires(), getData(), getDisplayVip(), getYachtExpires(), getYachtLevel(), getDisplayYacht(), getYachtLevel());
        user.setSelected(isSelected());
        return user;
    }

}
