/*
 * Holds one member's role, title, mute deadline and the time that state was last updated, and
 * pushes changes to bound subscribers through MainThreadBindable. New state is merged by update,
 * updateWithoutRoleAndTitle or updateToVisitor. Each of these compares fields and calls
 * notifyDataChanged with TYPE_ROLE or TYPE_FORBIDDEN_CHAT only for what actually changed. next
 * then routes each event to the matching subscriber sub-interface, and checkBinder rejects a
 * subscriber that cannot receive the event type it binds to. The is... queries map the role string
 * to a MemberRole through MemberRole.look.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.binding.MainThreadBindable;
import com.pelnoren.chunk.controller.activity.family.FamilyConfig.MemberRole;
import com.pelnoren.chunk.model.chat.group.subscriber.ChatGroupPersonalStatusSubscriber;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupRoleEntity extends MainThreadBindable<ChatGroupPersonalStatusSubscriber> implements Parcelable, IEntity {

    /**
     * These event codes are shared by notifyDataChanged, next and checkBinder.
     */
    public static final int TYPE_ROLE = 1;//角色
    public static final int TYPE_FORBIDDEN_CHAT = 2;//禁言

    private long updateTime;//更新时间
    private String role;//角色
    public String title;


    private long mutedTime;//禁言到

    /**
     * Leaves updateTime and mutedTime at 0, so a later update carrying any positive updateTime is
     * accepted.
     */
    public GroupRoleEntity(String role, String title) {
        this.role = role;
        this.title = title;
    }

    public GroupRoleEntity(JSONObject json) {
        initSelf(json);
    }

    /**
     * Must read fields in the same order writeToParcel writes them.
     */
    private GroupRoleEntity(Parcel in) {
        this.updateTime = in.readLong();
        this.role = in.readString();
        this.title = in.readString();
        this.mutedTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.updateTime);
        dest.writeString(this.role);
        dest.writeString(this.title);
        dest.writeLong(this.mutedTime);
    }

    /**
     * Missing keys become 0 or an empty string; a null json leaves every field untouched.
     */
    @Override
    public void initSelf(JSONObject json) {
        if (null != json) {
            this.updateTime = json.optLong("updateTime");
            this.role = json.optString("role");
            this.title = json.optString("title");
            this.mutedTime = json.optLong("mutedTime");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(role);
    }

    public String getRole() {
        return role;
    }

    public void updateRole(MemberRole role) {
        this.role = role.role;
    }

    public String getTitle() {
        return title;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * If a role or title is null, its key is left out, since JSONObject.put with a null value
     * removes the mapping.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("updateTime", updateTime);
            json.put("role", role);
            json.put("title", title);
            json.put("mutedTime", mutedTime);
        } catch (JSONException e) {
        }
        return json;
    }

    public boolean isMember() {
        MemberRole r = MemberRole.look(role);
        return r == MemberRole.Member;
    }

    public boolean isOwner() {
        return MemberRole.look(role) == MemberRole.Owner;
    }

    public boolean isVisitor() {
        return MemberRole.look(role) == MemberRole.visitor;
    }

    public boolean isDeputy() {
        return MemberRole.look(role) == MemberRole.Deputy;
    }

    public boolean isAdmin() {
        return isOwner() || isDeputy();
    }

    /**
     * A null or empty role counts as a plain member before MemberRole is consulted.
     */
    public boolean isMemberOrEmpty() {
        return null == role || 0 == role.length() || isMember();
    }

    public boolean isEmptyTitle() {
        return null == title || 0 == title.length();
    }

    public long getMutedTime() {
        return mutedTime;
    }

    public void setMutedTime(long mutedTime) {
        this.mutedTime = mutedTime;
    }

    /**
     * Ignores any source that is not strictly newer: current 100 and incoming 100 returns false
     * with nothing touched. Role and title are copied together when either differs, firing one
     * TYPE_ROLE event. A mutedTime of -1 is skipped and leaves the mute unchanged. updateTime
     * advances even when no other field changes, so the return value reports only field changes.
     */
    public boolean update(GroupRoleEntity groupRole) {
        if(groupRole.updateTime <= updateTime) return false;
        updateTime = groupRole.updateTime;
        boolean isChanged = false;

        if (!TextUtils.equals(title, groupRole.title) ||
                !TextUtils.equals(role, groupRole.role)) {
            title = groupRole.title;
            role = groupRole.role;
            notifyDataChanged(TYPE_ROLE);
            isChanged = true;
        }
        if(groupRole.mutedTime != -1 && groupRole.mutedTime != mutedTime) {
            mutedTime = groupRole.mutedTime;
            notifyDataChanged(TYPE_FORBIDDEN_CHAT);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Uses the same staleness rule as update, but the timestamp comes from the caller and only
     * mutedTime is merged from groupRole.
     */
    public boolean updateWithoutRoleAndTitle(GroupRoleEntity groupRole, long updateTime) {
        if(updateTime <= this.updateTime) return false;
        this.updateTime = updateTime;
        boolean isChanged = false;
        if(groupRole.mutedTime != -1 && groupRole.mutedTime != mutedTime) {
            mutedTime = groupRole.mutedTime;
            notifyDataChanged(TYPE_FORBIDDEN_CHAT);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Unlike the other merges, this has no staleness check and always overwrites updateTime, even
     * with an older value. The title is cleared, the role set to visitor and the mute set to 0.
     * Each event fires only when its field was not already at that visitor value.
     */
    public void updateToVisitor(long updateTime) {
        this.updateTime = updateTime;
        if(!TextUtils.equals(title, "") || !TextUtils.equals(role, MemberRole.visitor.role)) {
            title = "";
            role = MemberRole.visitor.role;
            notifyDataChanged(TYPE_ROLE);
        }
        if(mutedTime != 0) {
            mutedTime = 0;
            notifyDataChanged(TYPE_FORBIDDEN_CHAT);
        }
    }

    public static final Creator<GroupRoleEntity> CREATOR = new Creator<GroupRoleEntity>() {
        @Override
        public GroupRoleEntity createFromParcel(Parcel in) {
            return new GroupRoleEntity(in);
        }

        @Override
        public GroupRoleEntity[] newArray(int size) {
            return new GroupRoleEntity[size];
        }
    };

    /**
     * MainThreadBindable calls this once per bound subscriber. It hands over the entity's current
     * role, title and mutedTime rather than the data argument.
     */
    @Override
    protected void next(int type, ChatGroupPersonalStatusSubscriber subscriber, Object data) {
        switch (type) {
            case TYPE_ROLE:
                if(subscriber instanceof ChatGroupPersonalStatusSubscriber.ChatGroupRoleSubscriber) {
                    ((ChatGroupPersonalStatusSubscriber.ChatGroupRoleSubscriber) subscriber).onRoleUpdated(role, title);
                }
                break;
            case TYPE_FORBIDDEN_CHAT:
                if(subscriber instanceof ChatGroupPersonalStatusSubscriber.ChatGroupForbiddenSubscriber) {
                    ((ChatGroupPersonalStatusSubscriber.ChatGroupForbiddenSubscriber) subscriber).onForbiddenChatUpdated(mutedTime);
                }
                break;
        }
    }

    /**
     * Any type filter other than the two known codes passes without a check.
     */
    @Override
    protected void checkBinder(int typefilter, ChatGroupPersonalStatusSubscriber binder) throws IllegalArgumentException {
        switch (typefilter) {
            case TYPE_ROLE:
                if(!(binder instanceof ChatGroupPersonalStatusSubscriber.ChatGroupRoleSubscriber)) {
                    throw new IllegalArgumentException("subscriber not equals subscribe type");
                }
                break;
            case TYPE_FORBIDDEN_CHAT:
                if(!(binder instanceof ChatGroupPersonalStatusSubscriber.ChatGroupForbiddenSubscriber)) {
                    throw new IllegalArgumentException("subscriber not equals subscribe type");
                }
                break;
        }
    }
}
