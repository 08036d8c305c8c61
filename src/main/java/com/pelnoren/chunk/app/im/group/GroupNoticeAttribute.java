/*
 * Holds a group notice read from "_d": text, edit time, editor, pendant, editor role and group
 * nickname. The editor object is required, so data without it makes the constructor throw and
 * Builder.build return null. The other fields fall back to "" or 0. isValid adds an edit-time
 * cutoff and an editor check to the base checks, and toJson writes the same six keys back.
 */
package com.pelnoren.chunk.app.im.group;

import com.pelnoren.chunk.app.config.GroupConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <b>Description：</b>群公告
 * </p>
 */
public class GroupNoticeAttribute extends AbsGroupAttribute {
    /**
     * 编辑内容
     */
    private String content;
    /**
     * 编辑时间
     */
    private long editTime;
    /**
     * 编辑人
     */
    private BaseUserEntity editor;
    /**
     * 群公告挂件
     */
    private String pendant;
    /**
     * 编辑人角色
     */
    private String role;
    /**
     * 编辑人群昵称
     */
    private String title;

    private GroupNoticeAttribute(String groupId, @GroupConfig.GroupType int groupType, JSONObject json) throws JSONException {
        super(groupId, groupType, json);
    }

    public static final class Builder extends AbsGroupAttribute.Builder<GroupNoticeAttribute, Builder> {

        public Builder(@GroupConfig.GroupType int groupType, String groupId, JSONObject dataJson) {
            super(groupType, groupId, dataJson);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GroupNoticeAttribute build() {
            // Returns null rather than throwing, so callers must null-check the result.
            if (groupId == null || groupId.length() <= 0
                    || dataJson == null
            ) {
                return null;
            }

            try {
                return new GroupNoticeAttribute(groupId, groupType, dataJson);
            } catch (JSONException ignore) {
            }
            return null;
        }
    }

    @Override
    void initSelf(JSONObject dataJson) throws JSONException {
        this.content = dataJson.optString("content");
        this.editTime = dataJson.optLong("editTime");
        // getJSONObject throws JSONException when "editor" is missing or not an object, unlike the
        // opt reads around it.
        this.editor = new BaseUserEntity(dataJson.getJSONObject("editor"));
        this.pendant = dataJson.optString("pendant");
        this.role = dataJson.optString("role");
        this.title = dataJson.optString("title");
    }

    public String getContent() {
        return content;
    }

    public long getEditTime() {
        return editTime;
    }

    public BaseUserEntity getEditor() {
        return editor;
    }

    public String getPendant() {
        return pendant;
    }

    public String getRole() {
        return role;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isValid() {
        // editTime must exceed a fixed cutoff, so an absent edit time, read as 0, makes the notice
        // invalid.
        return super.isValid()
                && editTime > 1701406812087L
                && editor != null && editor.assertSelfNonNull()
                ;
    }

    @Override
    public JSONObject toJson() {

        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject();
            dataJson.put("content", content);
            dataJson.put("editTime", editTime);
            // A null editor is passed as null, and org.json's put then removes the key instead of
            // storing it. Otherwise the editor is written in its base JSON form.
            dataJson.put("editor", editor == null ? null : editor.toBaseJsonObject());
            dataJson.put("pendant", pendant);
            dataJson.put("role", role);
            dataJson.put("title", title);
        } catch (Exception ignore) {
            dataJson = null;
        }

        return super.toJson(dataJson);
    }

}
