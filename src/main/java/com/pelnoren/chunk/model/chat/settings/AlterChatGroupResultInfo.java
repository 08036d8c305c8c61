/*
 * Holds the group values returned after a chat group is altered, parsed from a JSON object: the
 * id, name and cover, plus an optional nested notice built as a ChatGroupNoticeInfo. A null JSON
 * object resets every field to null. The entity counts as valid only when the group id is
 * non-empty.
 */
package com.pelnoren.chunk.model.chat.settings;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class AlterChatGroupResultInfo implements IEntity {

    private String groupId;
    private String name;
    private String cover;
    private ChatGroupNoticeInfo noticeInfo;

    public AlterChatGroupResultInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (null != jsonObject) {
            groupId = jsonObject.optString("groupId");
            name = jsonObject.optString("name");
            cover = jsonObject.optString("cover");
            // A missing or non-object "notice" value leaves noticeInfo null rather than an empty
            // notice.
            JSONObject noticeObj = jsonObject.optJSONObject("notice");
            if (null != noticeObj) {
                noticeInfo = new ChatGroupNoticeInfo(noticeObj);
            } else {
                noticeInfo = null;
            }
        } else {
            groupId = null;
            name = null;
            cover = null;
            noticeInfo = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(groupId);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public ChatGroupNoticeInfo getNoticeInfo() {
        return noticeInfo;
    }
}
