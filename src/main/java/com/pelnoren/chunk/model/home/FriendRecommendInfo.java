/*
 * Parses one friend-recommendation entry from a server JSON object into user data, reason, online
 * state, star sign, distance text, birthday and tag list. It also offers a reason string converted
 * to traditional Chinese when that language is active. The constructor fills every field it reads
 * in one pass. followed and isSelected keep their defaults and change only through their setters,
 * so list code can keep follow and selection state on the same object.
 */
package com.pelnoren.chunk.model.home;

import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LocationEntity;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友推荐列表信息
 **/
public class FriendRecommendInfo {
    private BaseUserEntity user;
    private String reason;         // 推荐理由
    private int followed;
    private boolean isOnline;
    private boolean isSelected;
    private int constellation;    // 星座
    private int reasonType;       // 推荐理由类型
    private String locationInfo;  // 距离
    private int locationSwitch;   // 位置开关
    private String birthday;
    private int birthdaySwitch;
    private List<PersonalityItemsEntity> personalityItems;

    /**
     * A null object returns before any field is set, leaving user, reason, location text, birthday
     * and tag list null and the numbers zero.
     */
    public FriendRecommendInfo(JSONObject jsonObject) {
        if (jsonObject == null) return;
        this.user = new BaseUserEntity(jsonObject);
        setReason(jsonObject.optString("reason"));
        // Only the value 1 counts as online; a missing key reads as 0 and so as offline.
        setOnline(jsonObject.optInt("isOnline") == 1);
        setConstellation(jsonObject.optInt("constellation"));
        setReasonType(jsonObject.optInt("reasonType"));
        setLocationSwitch(jsonObject.optInt("locationSwitch"));

        // A location entity is built even when the "location" key is absent, and its distance text
        // is stored whatever locationSwitch holds; the switch is kept apart and not applied here.
        LocationEntity location = new LocationEntity();
        location.initSelf(jsonObject.optJSONObject("location"));
        setLocationInfo(LocationUtil.convertLocationToDistance(location));
        birthday = jsonObject.optString("birthday");
        birthdaySwitch = jsonObject.optInt("birthdaySwitch");

        // Tags come from the "tags" array. If the key is missing the list stays null rather than
        // empty, so getPersonalityItems can return null.
        JSONArray personalityItems = jsonObject.optJSONArray("tags");
        if (personalityItems != null) {
            int pLength = personalityItems.length();
            this.personalityItems = new ArrayList<>(pLength);
            for (int i = 0; i < pLength; i++) {
                this.personalityItems.add(
                        new PersonalityItemsEntity(personalityItems.optJSONObject(i)));
            }
        }
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * When the app language is traditional Chinese, this runs the simplified-to-traditional
     * conversion on every call; otherwise it returns the raw reason unchanged.
     */
    public String convertReason() {
        return LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance().s2t(reason) : reason;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public int getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public int getReasonType() {
        return reasonType;
    }

    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public int getLocationSwitch() {
        return locationSwitch;
    }

    public void setLocationSwitch(int locationSwitch) {
        this.locationSwitch = locationSwitch;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Exposes the stored int as a flag: only 1 means true.
     */
    public boolean isBirthdaySwitch() {
        return birthdaySwitch == 1;
    }

    public List<PersonalityItemsEntity> getPersonalityItems() {
        return personalityItems;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public void setUser(BaseUserEntity user) {
        this.user = user;
    }
}
