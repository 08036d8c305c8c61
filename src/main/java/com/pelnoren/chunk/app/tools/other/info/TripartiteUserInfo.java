package com.pelnoren.chunk.app.tools.other.info;

import com.pelnoren.chunk.app.utils.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 第三方平台的用户信息：平台名（{@code LoginType.PROVIDER}）、平台用户编号、昵称、头像、性别与 unionId。
 */
public class TripartiteUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String platformName;
    private String userId;
    private String nickname;
    private String avatarUrl;
    private String gender;
    private String unionId;

    public TripartiteUserInfo() {
    }

    public TripartiteUserInfo(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    /**
     * The user info as JSON, for log reports; a null field is stored as an empty string.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.buildJsonObject(jsonObject, "platformName", platformName);
        JsonUtils.buildJsonObject(jsonObject, "userId", userId);
        JsonUtils.buildJsonObject(jsonObject, "nickname", nickname);
        JsonUtils.buildJsonObject(jsonObject, "avatarUrl", avatarUrl);
        JsonUtils.buildJsonObject(jsonObject, "gender", gender);
        JsonUtils.buildJsonObject(jsonObject, "unionId", unionId);
        return jsonObject;
    }
}
