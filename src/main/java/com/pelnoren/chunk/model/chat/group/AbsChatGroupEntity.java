/*
 * Models a chat group's server-side state (ids, cover, name, member count, mute-all, status, ban,
 * invite restriction and notice) and tells subscribers when any of it changes. An entity is filled
 * from JSON via initSelf, from a Parcel, or from the four-argument constructor, and can be written
 * back to JSON or a Parcel. The update methods compare incoming values with the current ones,
 * assign only those that differ and call notifyDataChanged with the matching TYPE_ constant. next
 * routes each change to the subscriber interface for that type, and checkBinder rejects a
 * subscriber that cannot receive its type. Subclasses supply the group type.
 */
package com.pelnoren.chunk.model.chat.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.GroupConfig;
import com.pelnoren.chunk.app.im.group.GroupBasicAttribute;
import com.pelnoren.chunk.app.im.group.GroupNoticeAttribute;
import com.pelnoren.chunk.app.im.group.GroupSettingAttribute;
import com.pelnoren.chunk.app.tools.binding.MainThreadBindable;
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public abstract class AbsChatGroupEntity extends MainThreadBindable<ChatGroupAttributesSubscriber> implements IEntity, Parcelable {
    /**
     * Change types passed to notifyDataChanged and switched on in next and checkBinder; each maps
     * to one ChatGroupAttributesSubscriber sub-interface and one field, with TYPE_NOTICE covering
     * the whole notice.
     */
    public static final int TYPE_NAME = 1;
    public static final int TYPE_COVER = 2;
    public static final int TYPE_MEMBER_COUNT = 3;
    public static final int TYPE_MUTE_ALL = 4;
    public static final int TYPE_STATUS = 5;
    public static final int TYPE_BAN = 6;
    public static final int TYPE_INVITE_RESTRICTION = 7;
    public static final int TYPE_NOTICE = 8;

    private String groupId;
    private String imGroupId;
    private String cover;
    private String name;
    /**
     * muteAll and isBan hold 1 for on; the boolean accessors test for exactly 1.
     */
    private int muteAll;
    /**
     * 1 is normal, 2 dissolved and 3 limited, as the status accessors below test.
     */
    @GroupConfig.GroupStatus
    private int status;
    private int isBan;
    /**
     * 1 means only the owner may invite, per isOnlyOwnerInvite; initSelf defaults this to 3.
     */
    @GroupConfig.GroupInviteRestriction
    private int inviteRestriction;
    private int memberNum;
    /**
     * Final and created here, so every construction path, including the four-argument constructor,
     * has a non-null notice that is updated in place rather than replaced.
     */
    private final ChatGroupNoticeInfo notice = new ChatGroupNoticeInfo();

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected AbsChatGroupEntity(Parcel in) {
        groupId = in.readString();
        imGroupId = in.readString();
        cover = in.readString();
        name = in.readString();
        muteAll = in.readInt();
        status = in.readInt();
        isBan = in.readInt();
        inviteRestriction = in.readInt();
        memberNum = in.readInt();
        // A null or non-notice parcelable leaves the notice empty; otherwise its contents are
        // copied into the existing notice with flag 0.
        Parcelable parcelable = in.readParcelable(ChatGroupNoticeInfo.class.getClassLoader());
        if (parcelable instanceof ChatGroupNoticeInfo) {
            notice.update((ChatGroupNoticeInfo)parcelable,0);
        }
    }

    /**
     * Sets only the ids, cover and name; the int fields stay at Java's 0, unlike initSelf, which
     * defaults status to 1 and inviteRestriction to 3.
     */
    public AbsChatGroupEntity(String groupId, String imGroupId, String cover, String name) {
        this.groupId = groupId;
        this.imGroupId = imGroupId;
        this.cover = cover;
        this.name = name;
    }

    protected AbsChatGroupEntity(JSONObject object) {
        initSelf(object);
    }

    /**
     * Missing string keys become empty strings through optString, so absent ids make
     * assertSelfNonNull fail. The group type is not read here; it comes from the subclass.
     */
    @Override
    public void initSelf(JSONObject object) {
        if (object != null) {
            groupId = object.optString("groupId");
            imGroupId = object.optString("imGroupId");
            cover = object.optString("cover");
            name = object.optString("name");
            memberNum = object.optInt("memberNum",0);
            muteAll = object.optInt("muteAll",0);
            status = object.optInt("status", 1);
            isBan = object.optInt("isBan",0);
            inviteRestriction = object.optInt("inviteRestriction",3);
            notice.initSelf(object.optJSONObject("notice"));
        } else {
            // A null object resets every scalar field but leaves the notice as it was.
            groupId = null;
            imGroupId = null;
            cover = null;
            name = null;
            memberNum = 0;
            muteAll = 0;
            status = 1;
            isBan = 0;
            inviteRestriction = 3;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        // True only when both ids are non-null and non-empty; no other field is checked.
        return imGroupId != null && imGroupId.length() > 0 && groupId != null && groupId.length() > 0;
    }

    /** 获取群类型（1:家族群,2:VIP群） */
    @GroupConfig.GroupType
    public abstract int getGroupType();

    /**
     * groupType is written for readers of the JSON even though initSelf does not read it back.
     * org.json drops a key whose value is null, so a null cover or name is left out. An exception
     * stops the puts and the object filled so far is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupId", groupId);
            jsonObject.put("groupType", getGroupType());
            jsonObject.put("imGroupId", imGroupId);
            jsonObject.put("cover", cover);
            jsonObject.put("name", name);
            jsonObject.put("memberNum", memberNum);
            jsonObject.put("muteAll", muteAll);
            jsonObject.put("status", status);
            jsonObject.put("isBan", isBan);
            jsonObject.put("inviteRestriction", inviteRestriction);
            jsonObject.put("notice", notice.toJson());
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * attribute must not be null. Applies only mute-all and invite restriction, firing one
     * notification per changed field, mute-all first, and returns true if either changed.
     */
    public boolean updateGroupSettings(GroupSettingAttribute attribute) {
        boolean update = false;
        if (this.muteAll != attribute.getMuteAll()) {
            this.muteAll = attribute.getMuteAll();
            notifyDataChanged(TYPE_MUTE_ALL);
            update = true;
        }
        if (this.inviteRestriction != attribute.getInviteRestriction()) {
            this.inviteRestriction = attribute.getInviteRestriction();
            notifyDataChanged(TYPE_INVITE_RESTRICTION);
            update = true;
        }
        return update;
    }

    public boolean updateGroupBasic(GroupBasicAttribute groupBasicAttribute) {
        boolean update = false;
        // Attributes for another group id or group type are ignored with no change. Example: same
        // id and type, a new name and member count going from 10 to 20 fire TYPE_NAME then
        // TYPE_MEMBER_COUNT and return true. imGroupId, mute-all, invite restriction and the
        // notice are never touched here.
        if (!TextUtils.equals(groupId, groupBasicAttribute.getGroupId()) || groupBasicAttribute.getGroupType() != getGroupType()) {
            return false;
        }
        if (!TextUtils.equals(cover, groupBasicAttribute.getCover())) {
            cover = groupBasicAttribute.getCover();
            notifyDataChanged(TYPE_COVER);
            update = true;
        }
        if (!TextUtils.equals(name, groupBasicAttribute.getName())) {
            name = groupBasicAttribute.getName();
            notifyDataChanged(TYPE_NAME);
            update = true;
        }
        if (status != groupBasicAttribute.getStatus()) {
            status = groupBasicAttribute.getStatus();
            notifyDataChanged(TYPE_STATUS);
            update = true;
        }
        if (isBan != groupBasicAttribute.getIsBan()) {
            isBan = groupBasicAttribute.getIsBan();
            notifyDataChanged(TYPE_BAN);
            update = true;
        }
        if (memberNum != groupBasicAttribute.getMemberNum()) {
            memberNum = groupBasicAttribute.getMemberNum();
            notifyDataChanged(TYPE_MEMBER_COUNT);
            update = true;
        }
        return update;
    }

    /**
     * The notice decides whether it changed; only a returned 1 fires TYPE_NOTICE, and the raw flag
     * goes back to the caller.
     */
    public int updateGroupNotice(GroupNoticeAttribute groupNoticeAttbute, boolean force) {
        int flag = notice.update(groupNoticeAttbute, force);
        if (1 == flag) {
            notifyDataChanged(TYPE_NOTICE);
        }
        return flag;
    }

    /**
     * Notifies only when the notice reports that its read state actually changed.
     */
    public boolean setNoticeHasRead() {
        boolean result = notice.setHasRead();
        if (result) {
            notifyDataChanged(TYPE_NOTICE);
        }
        return result;
    }

    public boolean clearNotice() {
        // Any non-zero result from clear counts as a change.
        boolean result = notice.clear() != 0;
        if (result) {
            notifyDataChanged(TYPE_NOTICE);
        }
        return result;
    }

    /**
     * 根据另一个群聊实体更新群聊信息
     */
    public boolean update(AbsChatGroupEntity entity, int noticeFlag) {
        // Refuses entities for another group: a null entity, a different groupId or imGroupId, or
        // another group type returns false with nothing applied. Otherwise each differing field is
        // copied and fires its own notification, then the notice is merged with noticeFlag passed
        // through. Any change makes the result true.
        boolean update = false;
        if(entity == null || !TextUtils.equals(groupId, entity.groupId) || !TextUtils.equals(imGroupId, entity.imGroupId) || entity.getGroupType() != getGroupType()) {
            return false;
        }
        if (!TextUtils.equals(cover, entity.cover)) {
            cover = entity.cover;
            notifyDataChanged(TYPE_COVER);
            update = true;
        }
        if (!TextUtils.equals(name, entity.name)) {
            name = entity.name;
            notifyDataChanged(TYPE_NAME);
            update = true;
        }
        if (muteAll != entity.muteAll) {
            muteAll = entity.muteAll;
            notifyDataChanged(TYPE_MUTE_ALL);
            update = true;
        }
        if (status != entity.status) {
            status = entity.status;
            notifyDataChanged(TYPE_STATUS);
            update = true;
        }
        if (inviteRestriction != entity.inviteRestriction) {
            inviteRestriction = entity.inviteRestriction;
            notifyDataChanged(TYPE_INVITE_RESTRICTION);
            update = true;
        }
        if (isBan != entity.isBan) {
            isBan = entity.isBan;
            notifyDataChanged(TYPE_BAN);
            update = true;
        }
        if (memberNum != entity.memberNum) {
            memberNum = entity.memberNum;
            notifyDataChanged(TYPE_MEMBER_COUNT);
            update = true;
        }
        // Unlike updateGroupNotice, any non-zero notice result notifies here, not only 1.
        if (notice.update(entity.notice, noticeFlag) != 0) {
            notifyDataChanged(TYPE_NOTICE);
            update = true;
        }
        return update;
    }

    /** 获取群封面 */
    public String getCover() {
        return cover;
    }

    /** 获取群昵称 */
    public String getName() {
        return name;
    }

    /** 获取群成员个数 */
    public int getMemberNum() {
        return memberNum;
    }

    /** 获取服务端群聊id */
    public String getGroupId() {
        return groupId;
    }

    /** 获取IM群聊id */
    public String getImGroupId() {
        return imGroupId;
    }

    /** 是否是Vip组 */
    public boolean isVipGroup() {
        // Type 2 is VIP and 1 is family, as the getGroupType Javadoc lists.
        return getGroupType() == 2;
    }

    /** 是否是家族组 */
    public boolean isFamilyGroup() {
        return 1 == getGroupType();
    }

    /** 是否只有群主能邀请 */
    public boolean isOnlyOwnerInvite() {
        return 1 == inviteRestriction;
    }

    /** 是否禁言所有人 */
    public boolean isMuteAll() {
        return this.muteAll == 1;
    }

    /** 获取禁言状态 */
    public int getMuteAll() {
        return this.muteAll;
    }

    /** 群是否已经解散了 */
    public boolean statusDissolution() {
        return status == 2;
    }

    /** 群状态是否被限制 */
    public boolean statusLimited() {
        return status == 3;
    }

    /** 群状态是否正常 */
    public boolean statusNormal() {
        return status == 1;
    }

    /** 获取群状态 */
    @GroupConfig.GroupStatus
    public int getStatus() {
        return status;
    }

    /** 群是否被封禁 */
    public boolean getIsBan() {
        return this.isBan == 1;
    }

    /** 群是否被封禁 */
    public boolean isBan() {
        return this.isBan == 1;
    }

    /** 获取邀请权限 */
    @GroupConfig.GroupInviteRestriction
    public int getInviteRestriction() {
        return inviteRestriction;
    }

    public ChatGroupNoticeInfo getNotice() {
        return notice;
    }

    /**
     * Delivers one change to one subscriber. The callback runs only when the subscriber implements
     * that type's sub-interface, and it receives the field's value at delivery time, not the
     * object argument. Unknown types and mismatched subscribers do nothing.
     */
    @Override
    protected void next(int type, ChatGroupAttributesSubscriber subscribed, Object object) {
        switch (type) {
            case TYPE_MEMBER_COUNT:
                if (subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupMemberCountSubscriber) {
                    ((ChatGroupAttributesSubscriber.ChatGroupMemberCountSubscriber)subscribed).onGroupMemberCountUpdated(this, memberNum);
                }
                break;
            case TYPE_COVER:
                if(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupCoverSubscriber) {
                    ((ChatGroupAttributesSubscriber.ChatGroupCoverSubscriber)subscribed).onGroupCoverUpdated(cover);
                }
                break;
            case TYPE_NAME:
                if (subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupNameSubscriber) {
                    ((ChatGroupAttributesSubscriber.ChatGroupNameSubscriber)subscribed).onGroupNameUpdated(this, name);
                }
                break;
            case TYPE_MUTE_ALL:
                if(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupMuteAllSubscriber) {
                    ((ChatGroupAttributesSubscriber.ChatGroupMuteAllSubscriber)subscribed).onGroupMuteAllUpdated(isMuteAll());
                }
                break;
            case TYPE_STATUS:
                if(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupStatusSubscriber) {
                    ((ChatGroupAttributesSubscriber.ChatGroupStatusSubscriber)subscribed).onGroupStatusUpdated(status);
                }
                break;
            case TYPE_BAN:
                if(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupBanSubscriber) {
                    ((ChatGroupAttributesSubscriber.ChatGroupBanSubscriber)subscribed).onGroupBanUpdated(isBan());
                }
                break;
            case TYPE_INVITE_RESTRICTION:
                if(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupInviteRestrictionSubscriber) {
                    ((ChatGroupAttributesSubscriber.ChatGroupInviteRestrictionSubscriber)subscribed).onGroupInviteRestrictionUpdated(inviteRestriction);
                }
                break;
            case TYPE_NOTICE:
                if(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupNoticeSubscriber) {
                    ((ChatGroupAttributesSubscriber.ChatGroupNoticeSubscriber)subscribed).onGroupNoticeUpdated(notice);
                }
                break;
        }
    }

    /**
     * Throws IllegalArgumentException when the subscriber does not implement the sub-interface for
     * the given type, so a wrong pairing fails here instead of being skipped silently in next.
     * Unknown types pass.
     */
    @Override
    protected void checkBinder(int type, ChatGroupAttributesSubscriber subscribed) throws IllegalArgumentException {
        switch (type) {
            case TYPE_MEMBER_COUNT:
                if (!(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupMemberCountSubscriber)) {
                    throw new IllegalArgumentException("subscriber not equals subscribe type");
                }
                break;
            case TYPE_COVER:
                if (!(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupCoverSubscriber)) {
                    throw new IllegalArgumentException("subscriber not equals subscribe type");
                }
                break;
            case TYPE_NAME:
                if (!(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupNameSubscriber)) {
                    throw new IllegalArgumentException("subscriber not equals subscribe type");
                }
                break;
            case TYPE_MUTE_ALL:
                if (!(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupMuteAllSubscriber)) {
                    throw new IllegalArgumentException("subscriber not equals subscribe type");
                }
                break;
            case TYPE_STATUS:
                if(!(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupStatusSubscriber)) {
                    throw new IllegalArgumentException("subscriber not equals subscribe type");
                }
                break;
            case TYPE_BAN:
                if(!(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupBanSubscriber)) {
                    throw new IllegalArgumentException("subscriber not equals subscribe type");
                }
                break;
            case TYPE_INVITE_RESTRICTION:
                if(!(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupInviteRestrictionSubscriber)) {
                    throw new IllegalArgumentException("subscriber not equals subscribe type");
                }
                break;
            case TYPE_NOTICE:
                if(!(subscribed instanceof ChatGroupAttributesSubscriber.ChatGroupNoticeSubscriber)) {
                    throw new IllegalArgumentException("subscriber not equals subscribe type");
                }
                break;
        }
    }

    /**
     * Equality needs the same concrete class and compares group type, cover, name, isBan and both
     * ids. Member count, mute-all, status, invite restriction and notice are ignored, so entities
     * that differ only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbsChatGroupEntity chatGroup = (AbsChatGroupEntity) o;
        if (getGroupType() != chatGroup.getGroupType()) return false;
        // cover and name are compared null-safely, like the ids.
        if (!TextUtils.equals(cover, chatGroup.cover)) return false;
        if (!TextUtils.equals(name, chatGroup.name)) return false;
        if (isBan != chatGroup.isBan) return false;
        if (!TextUtils.equals(groupId, chatGroup.groupId)) {
            return false;
        }
        return TextUtils.equals(imGroupId, chatGroup.imGroupId);
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields equals compares, so equal entities share a hash. Updates
        // to cover, name or isBan change the hash value.
        int result = cover != null ? cover.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (imGroupId != null ? imGroupId.hashCode() : 0);
        result = 31 * result + isBan;
        result = 31 * result + getGroupType();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor, with the notice written last as a parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(imGroupId);
        dest.writeString(cover);
        dest.writeString(name);
        dest.writeInt(muteAll);
        dest.writeInt(status);
        dest.writeInt(isBan);
        dest.writeInt(inviteRestriction);
        dest.writeInt(memberNum);
        dest.writeParcelable(notice, flags);
    }
}
