/*
 * Wraps a named preference store from XMLSPHelper with typed getters and setters for the logged-in
 * user's profile, location, room, push token and counters. For most string setters, null removes
 * the key, so the matching getter falls back to its default. initAfterNew removes a fixed set of
 * keys. Two popup throttles pair each setter, which records a showing, with a has-check that
 * decides whether to show again.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.text.TextUtils;

public final class XMLSPUserExtend extends XMLSPHelper{
    private final String KEY_FOLLOW_NUM = "";

    /**
     * Package-private, so only code in this package can create instances.
     */
    XMLSPUserExtend(Context context, String name) {
        super(context, name);
    }

    /**
     * Removes every listed key each time it runs; "charm" is listed twice and the second removal
     * has no further effect. The relationship flag is now stored under the _v2 key, so removing
     * the key without the suffix leaves it untouched.
     */
    @Override
    void initAfterNew() {
        remove("key_push_token");
        remove("token_tpns");
        remove("charm");
        remove("user_unbound_tel_close");
        remove("user_home_level_charm_tip");
        remove("user_check_in_panel_auto_show_time");
        remove("has_build_ai_chat_conversation");
        remove("key_relationship_synchronize_succeed");
        remove("next_level");
        remove("now_title");
        remove("now_level_exp");
        remove("next_level_exp");
        remove("integral");
        remove("charm");
        remove("has_hc_home_page");
        remove("share_task_id");
        remove("share_frequency");
        remove("share_status");
        remove("share_cmp_num");
        remove("update_version");
        remove("dress_info");
        remove("feed_remind_lamp");
        remove("feed_rank");
        remove("feed_like_remind_lamp");
        remove("share_hint_of_room_invite");
        remove("host_gift");
    }

    /**
     * 设置登录用户的Token
     *
     * @param token
     */
    public void setToken(String token) {
        // Passes the token straight to setValue, with no null handling of its own, unlike the
        // profile setters below.
        setValue("token", token);
    }

    /**
     * 得到登录用户的token，如果未登录，则返回默认值
     *
     * @param defaultValue
     * @return
     */
    public String getToken(String defaultValue) {
        return getSValue("token", defaultValue);
    }

    /**
     * 设置登录用户的UserId
     *
     * @param userId
     */
    public void setUserId(String userId) {
        setValue("user_id", userId);
    }

    /**
     * 得到登录用户的UserId，如果未登录，则返回默认值
     *
     * @param defaultValue
     * @return
     */
    public String getUserId(String defaultValue) {
        return getSValue("user_id", defaultValue);
    }

    /**
     * 获取用户昵称
     *
     * @return
     */
    public String getUserNickname() {
        return getSValue("user_nickname", "");
    }

    /**
     * 设置用户昵称
     *
     * @param nickname
     */
    public void setUserNickname(String nickname) {
        // Removing the key on null makes getUserNickname return "" afterwards.
        if (nickname == null) {
            remove("user_nickname");
        } else {
            setValue("user_nickname", nickname);
        }
    }

    /**
     * 获取用户头像地址
     *
     * @return
     */
    public String getUserPortrait() {
        return getSValue("user_portrait", "");
    }

    /**
     * 设置用户头像地址
     *
     * @param portrait
     */
    public void setUserPortrait(String portrait) {
        if (portrait == null) {
            remove("user_portrait");
        } else {
            setValue("user_portrait", portrait);
        }
    }

    /**
     * 设置用户性别
     *
     * @param gender
     */
    public void setUserGender(int gender) {
        // Stored as an int, so getUserGender returns the caller's default only when the key was
        // never set.
        setValue("gender", gender);
    }

    /**
     * 获取用户性别
     *
     * @param defaultValue
     * @return
     */
    public int getUserGender(int defaultValue) {
        return getIValue("gender", defaultValue);
    }

    /**
     * 获取用户Country
     *
     * @return
     */
    public String getUserCountry() {
        return getSValue("key_user_country", "");
    }

    /**
     * 设置用户Country
     *
     * @param country
     */
    public void setUserCountry(String country) {
        if (country == null) {
            remove("key_user_country");
        } else {
            setValue("key_user_country", country);
        }
    }

    /**
     * 获取用户Province
     *
     * @return
     */
    public String getUserProvince() {
        return getSValue("key_user_province", "");
    }

    /**
     * 设置用户Province
     *
     * @param province
     */
    public void setUserProvince(String province) {
        if (province == null) {
            remove("key_user_province");
        } else {
            setValue("key_user_province", province);
        }
    }

    /**
     * 获取用户City
     *
     * @return
     */
    public String getUserCity() {
        return getSValue("key_user_city", "");
    }

    /**
     * 设置用户City
     *
     * @param city
     */
    public void setUserCity(String city) {
        if (city == null) {
            remove("key_user_city");
        } else {
            setValue("key_user_city", city);
        }
    }

    /**
     * 获取用户纬度
     *
     * @return
     */
    public String getLatitude() {
        return getSValue("key_user_latitude", "");
    }

    /**
     * 设置用户纬度
     *
     * @param latitude
     */
    public void setLatitude(String latitude) {
        if (latitude == null) {
            remove("key_user_latitude");
        } else {
            setValue("key_user_latitude", latitude);
        }
    }

    /**
     * 获取用户经度
     *
     * @return
     */
    public String getLongitude() {
        return getSValue("key_user_longitude", "");
    }

    /**
     * 设置用户经度
     *
     * @param longitude
     */
    public void setLongitude(String longitude) {
        if (longitude == null) {
            remove("key_user_longitude");
        } else {
            setValue("key_user_longitude", longitude);
        }
    }

    /**
     * 获取用户定位开关，默认为1
     *
     * @return
     */
    public int getLocationSwitch() {
        // Defaults to 1 when the key is absent, so a user who never set the switch counts as
        // switched on.
        return getIValue("key_user_location_switch", 1);
    }

    /**
     * 设置用户定位开关
     *
     * @param locationSwitch
     */
    public void setLocationSwitch(int locationSwitch) {
        setValue("key_user_location_switch", locationSwitch);
    }

    /**
     * 获取关注人数
     *
     * @return
     */
    public int getFollowNum() {
        return getIValue("follow_num", 0);
    }

    /**
     * 设置关注人数
     *
     * @param followNum
     */
    public void setFollowNum(int followNum) {
        // Negative counts are clamped to zero before storing. For example, -3 is stored as 0 and
        // 12 is stored as 12.
        setValue("follow_num", Math.max(followNum, 0));
    }

    /**
     * 获取粉丝人数
     *
     * @return
     */
    public int getFansNum() {
        return getIValue("fans_num", 0);
    }

    /**
     * 设置粉丝人数
     *
     * @param fansNum
     */
    public void setFansNum(int fansNum) {
        // Clamped the same way as the follow count, so the stored fans count is never negative.
        setValue("fans_num", Math.max(fansNum, 0));
    }

    /**
     * 获取用户所在房间ID
     *
     * @return
     */
    public String getRoomId() {
        // Reads the key "user_room_id2", which setRoomId also writes, so the two must keep the
        // same key.
        return getSValue("user_room_id2", "");
    }

    /**
     * 设置用户所在房间ID
     *
     * @param roomId
     */
    public void setRoomId(String roomId) {
        if (roomId == null) {
            remove("user_room_id2");
        } else {
            setValue("user_room_id2", roomId);
        }
    }

    /**
     * 获取用户所在房间名称
     *
     * @return
     */
    public String getRoomName() {
        return getSValue("user_room_name", "");
    }

    /**
     * 设置用户所在房间名称
     *
     * @param roomName
     */
    public void setRoomName(String roomName) {
        if (roomName == null) {
            remove("user_room_name");
        } else {
            setValue("user_room_name", roomName);
        }
    }

    /**
     * 获取用户所在房间类型
     *
     * @return
     */
    public String getRoomType() {
        return getSValue("user_room_type", "");
    }

    /**
     * 设置用户所在房间类型
     *
     * @param roomType
     */
    public void setRoomType(String roomType) {
        if (roomType == null) {
            remove("user_room_type");
        } else {
            setValue("user_room_type", roomType);
        }
    }

    /**
     * 获取用户所在房间私密密码
     */
    public String getRoomPassword() {
        return getSValue("user_room_pwd", "");
    }

    /**
     * 设置用户所在房间私密密码
     *
     * @param password
     */
    public void setRoomPassword(String password) {
        if (password == null) {
            remove("user_room_pwd");
        } else {
            setValue("user_room_pwd", password);
        }
    }

    /**
     * 设置answer userId
     *
     * @param userId
     */
    public void setAnswerUserId(String userId) {
        setValue("answer_user_id", userId);
    }

    /**
     * 得到answer userId，不存在时返回默认值
     *
     * @return
     */
    public String getAnswerUserId(String defaultValue) {
        return getSValue("answer_user_id", defaultValue);
    }

// ------------------------------------------------------------------------

    /**
     * 记录推送返回的token
     *
     * @param token
     * @param otherType
     * @param otherToken
     */
    public void setPushToken(String token, String otherType, String otherToken) {
        // The three values are written separately, and hasPushToken compares all of them together.
        setValue("TPNS_Token", token);
        setValue("TPNS_Other_Type", otherType);
        setValue("TPNS_Other_Token", otherToken);
    }

    /**
     * 是否存在该推送返回的token
     *
     * @param token
     * @param otherType
     * @param otherToken
     */
    public boolean hasPushToken(String token, String otherType, String otherToken) {
        String localToken = getSValue("TPNS_Token", null);
        String localOtherType = getSValue("TPNS_Other_Type", null);
        String localOtherToken = getSValue("TPNS_Other_Token", null);
        // The stored token must exist and equal token. The other two are compared with
        // TextUtils.equals, which treats two nulls as equal, so a null otherType matches when none
        // was stored.
        return localToken != null && TextUtils.equals(localToken, token)
                && TextUtils.equals(localOtherType, otherType)
                && TextUtils.equals(localOtherToken, otherToken);
    }

    /**
     * 用户cosPlay配置
     */
    public void setCosPlayInfo(String cosPlayInfo) {
        if (cosPlayInfo == null) {
            remove("cos_play_current_config");
        } else {
            setValue("cos_play_current_config", cosPlayInfo);
        }
    }

    public String getCosPlayInfo() {
        // Defaults to null rather than "", so callers can tell a config that was never stored
        // apart from an empty one.
        return getSValue("cos_play_current_config", null);
    }

    /**
     * 送礼积分除数
     *
     * @return
     */
    public int getSendGiftIntegralDivisor() {
        // Returns 0 when never set, so any caller that divides by it must handle zero.
        return getIValue("send_gift_integral_divisor", 0);
    }

    public void setSendGiftIntegralDivisor(int divisor) {
        setValue("send_gift_integral_divisor", divisor);
    }

    /**
     * 送礼积分被除数
     *
     * @return
     */
    public int getSendGiftIntegralDividend() {
        return getIValue("send_gift_integral_dividend", 0);
    }

    public void setSendGiftIntegralDividend(int dividend) {
        setValue("send_gift_integral_dividend", dividend);
    }

    public long getNormalRoomConfigUpdateTime() {
        // A value of 0 means no update time has been recorded.
        return getLValue("key_normal_room_config_update_time", 0);
    }

    public void setNormalRoomConfigUpdateTime(long timeStamp) {
        setValue("key_normal_room_config_update_time", timeStamp);
    }

    /**
     * 标记关系已同步成功
     */
    public void setRelationshipSynchronizeSucceed() {
        // Writes 1 under the _v2 key, and hasRelationshipSynchronizeSucceed returns true only for
        // exactly 1.
        setValue("key_relationship_synchronize_succeed_v2", 1);
    }

    public boolean hasRelationshipSynchronizeSucceed() {
        return getIValue("key_relationship_synchronize_succeed_v2", 0) == 1;
    }

    /**
     * 保存上次的编辑参数
     *
     * @param parameters
     */
    public void addEditParameters(String parameters) {
        setValue("sp_key_edit_parameters", parameters);
    }

    public String getEditParameters() {
        return getSValue("sp_key_edit_parameters", "");
    }

    public long getSaveDraftByInProcess() {
        return getLValue("save_draft_by_in_process", 0);
    }

    public void setSaveDraftByInProcess(long date) {
        setValue("save_draft_by_in_process", date);
    }

    public void setGuessDrawPaintingEndPop() {
        // The total count grows on every call. From the fifth call on, count is at least 4 before
        // the increment, so only the total changes.
        int count = getIValue("guess_draw_painting_end_pop", 0);
        setValue("guess_draw_painting_end_pop", count + 1);
        if (count >= 4) {
            return;
        }
        int alreadyShowCount = getIValue("guess_draw_painting_end_pop_already_show", 0);
        // Every second showing stamps the current time and resets the per-day counter. Otherwise
        // the time is set to 0, which allows another showing.
        setValue("guess_draw_painting_end_pop_already_show", ++alreadyShowCount);
        if (alreadyShowCount >= 2) {
            setValue("guess_draw_painting_end_pop_time", System.currentTimeMillis());
            setValue("guess_draw_painting_end_pop_already_show", 0);
        } else {
            setValue("guess_draw_painting_end_pop_time", 0L);
        }
    }

    /**
     * Returns false once four showings are recorded; otherwise it returns true unless the stored
     * time falls on the same day as now. A trace: call 1 stores time 0 and showing is allowed;
     * call 2 stamps now and nothing shows that day; the next day call 3 stores 0 again, and call 4
     * stamps now. After call 4 the count is 4, so this always returns false.
     */
    public boolean hasGuessDrawPaintingEndPop() {
        int count = getIValue("guess_draw_painting_end_pop", 0);
        if (count >= 4) {
            return false;
        }
        long date = getLValue("guess_draw_painting_end_pop_time", 0L);
        boolean is = TimeFormat.isSameDayInGMT8(date, System.currentTimeMillis());
        if (!is) {
            // A per-day counter stuck at 2 or above is cleared on a new day, so the next set call
            // starts a fresh pair.
            int alreadyShowCount = getIValue("guess_draw_painting_end_pop_already_show", 0);
            if (alreadyShowCount >= 2) {
                setValue("guess_draw_painting_end_pop_already_show", 0);
            }
        }
        return !is;
    }

    public void setGuessDrawPaintingPop() {
        // Works the same way as the end-of-painting popup but under separate keys, so each popup's
        // limit of four showings and two per day is tracked separately.
        int count = getIValue("guess_draw_painting_pop", 0);
        setValue("guess_draw_painting_pop", count + 1);
        if (count >= 4) {
            return;
        }
        int alreadyShowCount = getIValue("guess_draw_painting_pop_already_show", 0);
        setValue("guess_draw_painting_pop_already_show", ++alreadyShowCount);
        if (alreadyShowCount >= 2) {
            setValue("guess_draw_painting_pop_time", System.currentTimeMillis());
            setValue("guess_draw_painting_pop_already_show", 0);
        } else {
            setValue("guess_draw_painting_pop_time", 0L);
        }
    }

    /**
     * Uses the same rule as hasGuessDrawPaintingEndPop. A stored time of 0 never matches today, so
     * after a first showing the popup is allowed again on the same day.
     */
    public boolean hasGuessDrawPaintingPop() {
        int count = getIValue("guess_draw_painting_pop", 0);
        if (count >= 4) {
            return false;
        }
        long date = getLValue("guess_draw_painting_pop_time", 0L);
        boolean is = TimeFormat.isSameDayInGMT8(date, System.currentTimeMillis());
        if (!is) {
            int alreadyShowCount = getIValue("guess_draw_painting_pop_already_show", 0);
            if (alreadyShowCount >= 2) {
                setValue("guess_draw_painting_pop_already_show", 0);
            }
        }
        return !is;
    }

}
