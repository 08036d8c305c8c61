/*
 * Models a group notice (content, editor, pendant, role, title, edit time) together with
 * noticeTime, the edit time the reader last saw. It is filled from JSON or a Parcel, or merged in
 * place by either update overload. Each update returns 0 for no change, 1 when content, edit time
 * or read time changed, and 2 when only the other fields changed. setHasRead and hasNoticeUnRead
 * track read state by comparing noticeTime with editTime. clear empties the notice and sets
 * noticeTime to the clear marker, which a later merge of this notice into another resets that
 * one's read time.
 */
package com.pelnoren.chunk.model.chat.settings;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.im.group.GroupNoticeAttribute;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class ChatGroupNoticeInfo implements IEntity, Parcelable {

    /**
     * Zero means no time is recorded; hasNoticeUnRead treats a zero noticeTime as never seen, so
     * as unread.
     */
    private static final long NOTICE_TIME_NONE = 0L;

    /**
     * Set only by clear; update(ChatGroupNoticeInfo, int) reads it on the incoming notice as an
     * order to reset the local read time to NONE.
     */
    private static final long NOTICE_TIME_CLEAR = -1L;

    public static final Parcelable.Creator<ChatGroupNoticeInfo> CREATOR = new Parcelable.Creator<ChatGroupNoticeInfo>() {
        @Override
        public ChatGroupNoticeInfo createFromParcel(Parcel source) {
            return new ChatGroupNoticeInfo(source);
        }

        @Override
        public ChatGroupNoticeInfo[] newArray(int size) {
            return new ChatGroupNoticeInfo[size];
        }
    };
    private String content;
    private BaseUserEntity editorUser;
    private String pendant;
    private String role;
    private String title;
    private long editTime;
    /**
     * 最后一次看见的时间
     */
    private long noticeTime = 0l;

    public ChatGroupNoticeInfo() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing the order on one side
     * alone would misassign every later field.
     */
    protected ChatGroupNoticeInfo(Parcel in) {
        this.content = in.readString();
        this.editTime = in.readLong();
        this.editorUser = in.readParcelable(BaseUserEntity.class.getClassLoader());
        this.pendant = in.readString();
        this.role = in.readString();
        this.title = in.readString();
        this.noticeTime = in.readLong();
    }

    public ChatGroupNoticeInfo(JSONObject jsonInfo) {
        initSelf(jsonInfo);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeLong(this.editTime);
        dest.writeParcelable(this.editorUser, flags);
        dest.writeString(this.pendant);
        dest.writeString(this.role);
        dest.writeString(this.title);
        dest.writeLong(this.noticeTime);
    }

    @Override
    public void initSelf(JSONObject jsonInfo) {
        if (null != jsonInfo) {
            content = jsonInfo.optString("content");
            editTime = jsonInfo.optLong("editTime", NOTICE_TIME_NONE);
            JSONObject editorObj = jsonInfo.optJSONObject("editor");
            if (null != editorObj) {
                editorUser = new BaseUserEntity(editorObj);
            } else {
                editorUser = null;
            }
            pendant = jsonInfo.optString("pendant");
            role = jsonInfo.optString("role");
            title = jsonInfo.optString("title");
            // noticeTime is only overwritten when the key is present, so JSON without it keeps the
            // current value (0 on a new instance).
            if (jsonInfo.has("noticeTime")) {
                noticeTime = jsonInfo.optLong("noticeTime", NOTICE_TIME_NONE);
            }
        } else {
            // A null object sets content to an empty string while the other strings become null.
            content = "";
            editTime = NOTICE_TIME_NONE;
            editorUser = null;
            pendant = null;
            role = null;
            title = null;
            noticeTime = NOTICE_TIME_NONE;
        }
    }

    /**
     * 更新公告
     *
     * @return 0 无变化，1 内容或编辑时间变化，2 其他字段变化
     */
    public int update(GroupNoticeAttribute toUpdateInfo, boolean receiveSelf) {
        // The editor is merged in place through BaseUserEntity.update when both sides have one;
        // otherwise the reference is replaced or dropped. A content or edit-time change outranks
        // other changes, e.g. title and content both changing returns 1, title alone returns 2.
        if (null != toUpdateInfo) {
            boolean someBodyUpdate = false;
            BaseUserEntity tempEditor = toUpdateInfo.getEditor();
            if (null != this.editorUser) {
                if (null == tempEditor) {
                    this.editorUser = null;
                    someBodyUpdate = true;
                } else {
                    if (this.editorUser.update(tempEditor)) {
                        someBodyUpdate = true;
                    }
                }
            } else {
                if (null != tempEditor) {
                    this.editorUser = tempEditor;
                    someBodyUpdate = true;
                }
            }
            if (!TextUtils.equals(pendant, toUpdateInfo.getPendant())) {
                pendant = toUpdateInfo.getPendant();
                someBodyUpdate = true;
            }
            if (!TextUtils.equals(role, toUpdateInfo.getRole())) {
                role = toUpdateInfo.getRole();
                someBodyUpdate = true;
            }
            if (!TextUtils.equals(title, toUpdateInfo.getTitle())) {
                title = toUpdateInfo.getTitle();
                someBodyUpdate = true;
            }
            boolean contentUpdate = false;
            if (!TextUtils.equals(content, toUpdateInfo.getContent())) {
                content = toUpdateInfo.getContent();
                contentUpdate = true;
            }
            if (editTime != toUpdateInfo.getEditTime()) {
                editTime = toUpdateInfo.getEditTime();
                contentUpdate = true;
            }
            // Runs after editTime is merged, so it uses the new edit time and marks the notice as
            // read for its own author; this alone does not change the return value.
            if (receiveSelf) {
                noticeTime = editTime;
            }
            if (contentUpdate) {
                return 1;
            }
            if (someBodyUpdate) {
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * 更新公告
     *
     * @return 0 无变化，1 内容、编辑时间或已读时间变化，2 其他字段变化
     */
    public int update(ChatGroupNoticeInfo toUpdateInfo, int loginUid) {
        // Same merge as the attribute overload, but read state comes from the incoming notice: its
        // editor being the logged-in user marks it seen at its edit time, a larger incoming
        // noticeTime raises the local one, and an incoming clear marker resets it.
        if (null != toUpdateInfo) {
            boolean someBodyUpdate = false;
            BaseUserEntity tempEditor = toUpdateInfo.getEditorUser();
            // This runs before the noticeTime comparison below, so that comparison sees the new
            // value; e.g. an own edit at 500 sets noticeTime to 500, and an incoming noticeTime of
            // 300 then changes nothing.
            if (null != tempEditor && tempEditor.getUserId() == loginUid) {
                this.setNoticeTime(toUpdateInfo.getEditTime());
            }
            if (null != this.editorUser) {
                if (null == tempEditor) {
                    this.editorUser = null;
                    someBodyUpdate = true;
                } else {
                    if (this.editorUser.update(tempEditor)) {
                        someBodyUpdate = true;
                    }
                }
            } else {
                if (null != tempEditor) {
                    this.editorUser = tempEditor;
                    someBodyUpdate = true;
                }
            }
            if (!TextUtils.equals(pendant, toUpdateInfo.getPendant())) {
                pendant = toUpdateInfo.getPendant();
                someBodyUpdate = true;
            }
            if (!TextUtils.equals(role, toUpdateInfo.getRole())) {
                role = toUpdateInfo.getRole();
                someBodyUpdate = true;
            }
            if (!TextUtils.equals(title, toUpdateInfo.getTitle())) {
                title = toUpdateInfo.getTitle();
                someBodyUpdate = true;
            }
            boolean contentUpdate = false;
            if (!TextUtils.equals(content, toUpdateInfo.getContent())) {
                content = toUpdateInfo.getContent();
                // Content sets both flags; the result is still 1 because contentUpdate is tested
                // first.
                someBodyUpdate = true;
                contentUpdate = true;
            }
            if (editTime != toUpdateInfo.getEditTime()) {
                editTime = toUpdateInfo.getEditTime();
                contentUpdate = true;
            }
            // Read time only moves forward: incoming 200 over local 100 gives 200, while incoming
            // 50 leaves 100. The clear marker -1 is below any non-negative local value, so it
            // reaches the else branch, which resets to NONE unless already NONE.
            if (noticeTime < toUpdateInfo.noticeTime) {
                noticeTime = toUpdateInfo.noticeTime;
                contentUpdate = true;
            } else if (toUpdateInfo.noticeTime == NOTICE_TIME_CLEAR && noticeTime != NOTICE_TIME_NONE) {
                noticeTime = NOTICE_TIME_NONE;
                contentUpdate = true;
            }
            if (contentUpdate) {
                return 1;
            }
            if (someBodyUpdate) {
                return 2;
            }
            return 0;
        }
        return 0;
    }

    /**
     * 将已读时间设置为编辑时间
     *
     * @return 是否发生了变化
     */
    public boolean setHasRead() {
        // Returns true only if noticeTime differed; afterwards hasNoticeUnRead is false until
        // editTime changes again.
        boolean someBodyUpdate = false;
        if (noticeTime != getEditTime()) {
            noticeTime = getEditTime();
            someBodyUpdate = true;
        }
        return someBodyUpdate;
    }

    /**
     * Nulls every field, with content becoming null rather than the empty string initSelf(null)
     * uses, and sets noticeTime to CLEAR. Same 0/1/2 result as update; clearing an already cleared
     * notice returns 0 because every field is already null or at its marker.
     */
    public int clear() {
        boolean contentUpdate = false;
        boolean someBodyUpdate = false;
        if (null != this.editorUser) {
            this.editorUser = null;
            someBodyUpdate = true;
        }
        if (null != pendant) {
            pendant = null;
            someBodyUpdate = true;
        }
        if (null != role) {
            role = null;
            someBodyUpdate = true;
        }
        if (null != title) {
            title = null;
            someBodyUpdate = true;
        }
        if (null != content) {
            content = null;
            contentUpdate = true;
        }
        if (editTime != NOTICE_TIME_NONE) {
            editTime = NOTICE_TIME_NONE;
            contentUpdate = true;
        }
        if (noticeTime != NOTICE_TIME_CLEAR) {
            noticeTime = NOTICE_TIME_CLEAR;
            contentUpdate = true;
        }
        if (contentUpdate) {
            return 1;
        }
        if (someBodyUpdate) {
            return 2;
        }
        return 0;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, so a notice is accepted even when empty.
        return true;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // Any exception from put is caught and the object built so far is returned. A null editor
        // is left out, and android's JSONObject.put drops the key for a null string value.
        try {
            jsonObject.put("content", content);
            jsonObject.put("editTime", editTime);
            if (null != editorUser) {
                jsonObject.put("editor", editorUser.toJsonObject());
            }
            jsonObject.put("pendant", pendant);
            jsonObject.put("role", role);
            jsonObject.put("title", title);
            // Written so initSelf restores read state when it reads this JSON back.
            jsonObject.put("noticeTime", noticeTime);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public String getContent() {
        return content;
    }

    public long getEditTime() {
        return editTime;
    }

    public BaseUserEntity getEditorUser() {
        return editorUser;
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

    public long getNoticeTime() {
        return noticeTime;
    }

    public boolean hasNoticeUnRead() {
        // Null or empty content, as after clear, is never unread. Otherwise, e.g. editTime 500
        // with noticeTime 400 is unread, and with noticeTime 500 it is read.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (noticeTime == NOTICE_TIME_NONE) {
            return true;
        }
        return editTime != noticeTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setNoticeTime(long toSetNoticeTime) {
        // No check on the value; update uses it to mark the logged-in user's own edit as seen.
        this.noticeTime = toSetNoticeTime;
    }
}
