/*
 * Holds group settings, the all-member mute flag and the invite restriction, parsed from "_d" and
 * written back by toJson under the base headers. Builder.build returns null on an empty id, null
 * data or a JSONException. The boolean helpers each test a single code, so any other value of
 * either field reads as false.
 */
package com.pelnoren.chunk.app.im.group;

import com.pelnoren.chunk.app.config.GroupConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>Description：</b> 群设置
 * </p>
 */
public class GroupSettingAttribute extends AbsGroupAttribute {
    /**
     * 是否全员禁言 1：是
     */
    private int muteAll;
    /**
     * 邀请入群限制
     */
    @GroupConfig.GroupInviteRestriction
    private int inviteRestriction;

    private GroupSettingAttribute(String groupId, @GroupConfig.GroupType int groupType, JSONObject json) throws JSONException {
        super(groupId, groupType, json);
    }

    public static final class Builder extends AbsGroupAttribute.Builder<GroupSettingAttribute, Builder> {

        public Builder(@GroupConfig.GroupType int groupType, String groupId, JSONObject dataJson) {
            super(groupType, groupId, dataJson);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GroupSettingAttribute build() {
            if (groupId == null || groupId.length() <= 0
                    || dataJson == null
            ) {
                return null;
            }

            try {
                return new GroupSettingAttribute(groupId, groupType, dataJson);
            } catch (JSONException ignore) {
            }
            return null;
        }
    }

    @Override
    void initSelf(JSONObject dataJson) throws JSONException {
        this.muteAll = dataJson.optInt("muteAll");
        // A missing inviteRestriction defaults to 3, while a missing muteAll defaults to 0.
        this.inviteRestriction = dataJson.optInt("inviteRestriction", 3);
    }

    public boolean isMuteAll() {
        // Only 1 counts as muted; 0, 2 or any other code returns false.
        return muteAll == 1;
    }

    public int getMuteAll() {
        return muteAll;
    }

    @GroupConfig.GroupInviteRestriction
    public int getInviteRestriction() {
        return inviteRestriction;
    }

    public boolean isOnlyInvite() {
        // True only for code 1, so the default 3 from initSelf gives false.
        return inviteRestriction == 1;
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    @Override
    public JSONObject toJson() {

        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject();
            dataJson.put("muteAll", muteAll);
            dataJson.put("inviteRestriction", inviteRestriction);
        } catch (Exception ignore) {
            // With null data the base toJson leaves out "_d".
            dataJson = null;
        }
        return super.toJson(dataJson);
    }
}
