/*
 * Holds one previously used login account, read from and written to JSON for a saved login
 * history. Entries built from JSON get -1 for missing numbers, and assertSelfNonNull filters out
 * unusable ones. The update methods change an entry in place only when the given userId matches,
 * and return whether they did.
 */
package com.pelnoren.chunk.model.user;

import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史登录类型账号数据类
 */
public class HistoryLoginAccountEntity implements IEntity {

    //用户id
    private int userId;
    //昵称
    private String nickname;
    //头像链接
    private String portrait;
    //最后登录时间
    private long lastLoginTime;

    //登录方式
    private int vendor;
    private String account;
    //国家码识别
    private String countryCode;

    /**
     * A null json yields the unset state set up by initSelf.
     */
    public HistoryLoginAccountEntity(JSONObject json) {
        initSelf(json);
    }

    public HistoryLoginAccountEntity(int userId, String nickname, String portrait, long lastLoginTime, int vendor, String account, String countryCode) {
        this.userId = userId;
        this.nickname = nickname;
        this.portrait = portrait;
        this.lastLoginTime = lastLoginTime;
        this.vendor = vendor;
        this.account = account;
        this.countryCode = countryCode;
    }

    /**
     * Missing numeric keys become -1 and missing string keys become empty strings through
     * optString. A null json sets the strings to null instead.
     */
    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            userId = json.optInt("userId", -1);
            nickname = json.optString("nickname");
            portrait = json.optString("portrait");
            lastLoginTime = json.optLong("lastLoginTime", -1);
            vendor = json.optInt("vendor", -1);
            account = json.optString("account");
            countryCode = json.optString("countryCode");
        } else {
            userId = -1;
            nickname = null;
            portrait = null;
            lastLoginTime = -1;
            vendor = -1;
            account = null;
            countryCode = null;
        }
    }

    /**
     * Any -1 default fails one of the three range checks. For example, userId 0, lastLoginTime 1
     * and vendor 2 pass only if OtherConfig reports vendor 2 as available.
     */
    @Override
    public boolean assertSelfNonNull() {
        //用户Id，登录时间，登录方式可用性过滤
        return userId >= 0 && lastLoginTime > 0 && vendor > 0 && OtherConfig.LoginType.isFlavourCodeAvailable(vendor);
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public int getVendor() {
        return vendor;
    }

    public String getAccount() {
        return account;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Null strings are written as empty strings so every key is present; initSelf later reads them
     * back as empty strings, not null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("nickname", nickname == null ? "" : nickname);
            jsonObject.put("portrait", portrait == null ? "" : portrait);
            jsonObject.put("lastLoginTime", lastLoginTime);
            jsonObject.put("vendor", vendor);
            jsonObject.put("account", account == null ? "" : account);
            jsonObject.put("countryCode", countryCode == null ? "" : countryCode);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    /**
     * 设置最后一次登录信息
     *
     * @param entity 账号信息
     * @return 若userId为同一用户并且最后登录时间早于传入对象，进行数据更新（除userId外）并返回true，否则返回false
     */
    public boolean updateLastLoginInformation(HistoryLoginAccountEntity entity) {
        // Only a strictly newer time updates; an equal timestamp returns false and changes
        // nothing. Example: stored time 100 and incoming 150 for the same userId copies every
        // field except userId and returns true.
        if ((entity != null) && (this.userId == entity.userId) && (entity.lastLoginTime > this.lastLoginTime)) {
            this.lastLoginTime = entity.lastLoginTime;
            this.nickname = entity.nickname;
            this.portrait = entity.portrait;
            this.vendor = entity.vendor;
            this.account = entity.account;
            this.countryCode = entity.countryCode;
            return true;
        }
        return false;
    }

    /**
     * 更新第三方登录信息
     */
    public boolean updateVendor(int userId, int vendor, String account, String countryCode) {
        // Replaces vendor, account and countryCode together, including with nulls, and leaves
        // lastLoginTime unchanged.
        if (this.userId == userId) {
            this.vendor = vendor;
            this.account = account;
            this.countryCode = countryCode;
            return true;
        }
        return false;
    }

    /**
     * 更新昵称
     */
    public boolean updateNickname(int userId, String nickname) {
        if (this.userId == userId) {
            this.nickname = nickname;
            return true;
        }
        return false;
    }

    /**
     * 更新头像
     */
    public boolean updatePortrait(int userId, String portrait) {
        if (this.userId == userId) {
            this.portrait = portrait;
            return true;
        }
        return false;
    }
}
