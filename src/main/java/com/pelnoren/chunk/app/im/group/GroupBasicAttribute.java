/*
 * Parses and serializes a group's basic profile: name, cover, group code, status, ban flag and
 * member count, all read from the "_d" object. Instances come only from Builder.build, which
 * returns null for an empty id, null data or a JSONException from the base constructor. toJson
 * writes the fields into a fresh data object, and the base class wraps it with the time and id
 * headers.
 */
package com.pelnoren.chunk.app.im.group;

import com.pelnoren.chunk.app.config.GroupConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>Description：</b>群基本属性拓展
 * </p>
 */
public final class GroupBasicAttribute extends AbsGroupAttribute {
    /**
     * 群名称
     */
    private String name;
    /**
     * 群封面
     */
    private String cover;
    /**
     * 群号
     */
    private String groupCode;
    /**
     * 群当前状态 1：表示群正常；2：表示群解散
     */
    @GroupConfig.GroupStatus
    private int status;
    /**
     * 是否被封禁 1：是；0：否
     */
    private int isBan;
    /**
     * 群成员数
     */
    private int memberNum;

    private GroupBasicAttribute(String groupId, @GroupConfig.GroupType int groupType, JSONObject json) throws JSONException {
        super(groupId, groupType, json);
    }

    public static final class Builder extends AbsGroupAttribute.Builder<GroupBasicAttribute, Builder> {

        public Builder(@GroupConfig.GroupType int groupType, String groupId, JSONObject dataJson) {
            super(groupType, groupId, dataJson);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GroupBasicAttribute build() {
            // groupType is not checked here; only isValid rejects a non-positive type.
            if (groupId == null || groupId.length() <= 0
                    || dataJson == null
            ) {
                return null;
            }

            try {
                return new GroupBasicAttribute(groupId, groupType, dataJson);
            } catch (JSONException ignore) {
            }
            return null;
        }
    }

    @Override
    void initSelf(JSONObject dataJson) throws JSONException {
        this.name = dataJson.optString("name");
        this.cover = dataJson.optString("cover");
        this.groupCode = dataJson.optString("groupCode");
        // A missing status defaults to 1, which the field's doc gives as a normal group. Missing
        // strings become "" and missing ints become 0.
        this.status = dataJson.optInt("status", 1);
        this.isBan = dataJson.optInt("isBan");
        this.memberNum = dataJson.optInt("memberNum");
    }

    @GroupConfig.GroupStatus
    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public int getIsBan() {
        return isBan;
    }

    public int getMemberNum() {
        return memberNum;
    }

    @Override
    public JSONObject toJson() {

        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject();
            // groupId and groupType are repeated inside the data here, although initSelf does not
            // read them back.
            dataJson.put("groupId", groupId);
            dataJson.put("name", name);
            dataJson.put("cover", cover);
            if (groupCode != null) {
                dataJson.put("groupCode", groupCode);
            }
            dataJson.put("groupType", groupType);
            dataJson.put("status", status);
            dataJson.put("isBan", isBan);
            dataJson.put("memberNum", memberNum);
        } catch (Exception ignore) {
            dataJson = null;
        }

        return super.toJson(dataJson);
    }

}
