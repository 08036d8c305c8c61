/*
 * Snapshot of a flash chat room that carries only its member count under "_d"; the room id is the
 * group id kept by the base class. Builder.build returns null on an empty id, null data or a
 * JSONException. toJson wraps the member count in the base headers.
 */
package com.pelnoren.chunk.app.im.group;

import com.pelnoren.chunk.app.config.GroupConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>Description：</b>闪聊房间快照
 * </p>
 */
public class GroupFlashAttribute extends AbsGroupAttribute {
    /**
     * 群成员数
     */
    private int memberNum;

    private GroupFlashAttribute(String groupId, @GroupConfig.GroupType int groupType, JSONObject json) throws JSONException {
        super(groupId, groupType, json);
    }

    public static final class Builder extends AbsGroupAttribute.Builder<GroupFlashAttribute, Builder> {

        public Builder(@GroupConfig.GroupType int groupType, String groupId, JSONObject dataJson) {
            super(groupType, groupId, dataJson);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GroupFlashAttribute build() {
            if (groupId == null || groupId.length() <= 0
                    || dataJson == null
            ) {
                return null;
            }

            try {
                return new GroupFlashAttribute(groupId, groupType, dataJson);
            } catch (JSONException ignore) {
            }
            return null;
        }
    }

    @Override
    void initSelf(JSONObject dataJson) throws JSONException {
        // A missing memberNum reads as 0.
        this.memberNum = dataJson.optInt("memberNum");
    }

    public int getMemberNum() {
        return memberNum;
    }

    @Override
    public boolean isValid() {
        // No extra checks: validity is the base id, type and time test.
        return super.isValid();
    }

    public String getRoomId() {
        return super.getGroupId();
    }

    @Override
    public JSONObject toJson() {

        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject();
            // Only memberNum is written, matching what initSelf reads, so the output parses back
            // to the same member count.
            dataJson.put("memberNum", memberNum);
        } catch (Exception ignore) {
            dataJson = null;
        }

        return super.toJson(dataJson);
    }
}
