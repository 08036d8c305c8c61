/*
 * Models a private chat message announcing a change to a CP invitation or relationship. It carries
 * a reason code, the invitation id, the inviting and invited users, a localized text for each side
 * and optional couple info. The Builder creates locally sent messages, while the string and
 * envelope constructors parse the same keys. The envelope path also keeps the raw content JSON so
 * getSubContentJson can return it unchanged. getPushDes chooses which side's text to show from the
 * reason, the sender and the current user's id in BaseUserConfig.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;
import android.util.Log;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.coupling.CoupleRelationChangeReasonType;
import com.pelnoren.chunk.controller.activity.couple.info.CPCoupleEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description CP关系变更消息
 */

public class PrivateCpRelationChangeMessage extends PrivateAbstractMessage {
    public static final String ACTION = "CP_INVITATION_CHANGE";

    /**
     * Keys read by both parsing constructors and written back by getSubContentJson; changing one
     * breaks the round trip.
     */
    private static final String REASON = "reason";
    private static final String INVITATION_ID = "invitationId";
    private static final String INVITE_USER = "inviteUser";
    private static final String INVITED_USER = "invitedUser";
    private static final String TEXT_OF_INVITE_USER = "textOfInviteUser";
    private static final String TEXT_OF_INVITED_USER = "textOfInvitedUser";
    private static final String COUPLE_INFO = "coupleInfo";

    /**
     * Reason code; isInviteInvalid tests for 3 and getPushDes handles 4 apart from the other
     * codes.
     */
    @CoupleRelationChangeReasonType
    private volatile int reason;
    private volatile int invitationId;
    private volatile BaseUserEntity inviteUser;
    private volatile BaseUserEntity invitedUser;
    private volatile MultiLanguageString textOfInviteUser;
    private volatile MultiLanguageString textOfInvitedUser;
    /**
     * Null unless the content held a coupleInfo object that assertSelfNonNull accepted.
     */
    private volatile CPCoupleEntity coupleInfo;
    protected volatile JSONObject jsonContent;

    /**
     * Copies every builder field without checks, so unset ones stay null or 0; marked READ with
     * status 2 and the send-side relation icon.
     */
    public PrivateCpRelationChangeMessage(PrivateCpRelationChangeMessage.Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        this.reason = builder.reason;
        this.invitationId = builder.invitationId;
        this.inviteUser = builder.inviteUser;
        this.invitedUser = builder.invitedUser;
        this.textOfInviteUser = builder.textOfInviteUser;
        this.textOfInvitedUser = builder.textOfInvitedUser;
        this.coupleInfo = builder.coupleInfo;
        this.mIconType = IconType.CP_INVITE_RELATION_SEND;
        this.mContentType = ContentType.CP_RELATION_CHANGE;
        this.mStatus = 2;
        this.mReadStatus = ReadStatus.READ;
        this.mSysTag = SysTag.USER;
    }

    /**
     * Parses a stored content string; empty or unparsable content leaves all fields at their
     * defaults, though the content type is still set.
     */
    public PrivateCpRelationChangeMessage(BaseUserEntity sender, long sendTime, String content) {
        super(sender, "CHAT_PRIVATE", sendTime, 1);
        if (!TextUtils.isEmpty(content)) {
            JSONObject json = null;
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                this.mContentType = ContentType.CP_RELATION_CHANGE;
                return;
            }
            this.reason = json.optInt(REASON);
            this.invitationId = json.optInt(INVITATION_ID);
            // optJSONObject yields null for a missing key, and the result goes straight into the
            // entity constructors, so these four fields are assigned a new object whenever parsing
            // gets this far.
            this.inviteUser = new BaseUserEntity(json.optJSONObject(INVITE_USER));
            this.invitedUser = new BaseUserEntity(json.optJSONObject(INVITED_USER));
            this.textOfInviteUser = new MultiLanguageString(json.optJSONObject(TEXT_OF_INVITE_USER));
            this.textOfInvitedUser = new MultiLanguageString(json.optJSONObject(TEXT_OF_INVITED_USER));
            JSONObject coupleJson = json.optJSONObject(COUPLE_INFO);
            // Couple info is kept only when present and accepted by assertSelfNonNull; otherwise
            // it stays null and getSubContentJson leaves the key out.
            if (null != coupleJson) {
                CPCoupleEntity couple = new CPCoupleEntity(coupleJson);
                if (couple.assertSelfNonNull()) {
                    this.coupleInfo = couple;
                }
            }
        }
        this.mContentType = ContentType.CP_RELATION_CHANGE;
    }

    /**
     * Envelope path: null or empty content throws JSONException, which build logs before returning
     * null.
     */
    public PrivateCpRelationChangeMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContent) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.CP_RELATION_CHANGE);
        if (jsonContent == null || jsonContent.length() == 0) {
            throw new JSONException("content json is empty");
        }
        this.reason = jsonContent.optInt(REASON);
        this.invitationId = jsonContent.optInt(INVITATION_ID);
        this.inviteUser = new BaseUserEntity(jsonContent.optJSONObject(INVITE_USER));
        this.invitedUser = new BaseUserEntity(jsonContent.optJSONObject(INVITED_USER));
        this.textOfInviteUser = new MultiLanguageString(jsonContent.optJSONObject(TEXT_OF_INVITE_USER));
        this.textOfInvitedUser = new MultiLanguageString(jsonContent.optJSONObject(TEXT_OF_INVITED_USER));
        JSONObject coupleJson = jsonContent.optJSONObject(COUPLE_INFO);
        if (null != coupleJson) {
            CPCoupleEntity couple = new CPCoupleEntity(coupleJson);
            if (couple.assertSelfNonNull()) {
                this.coupleInfo = couple;
            }
        }
        // Keeping the raw content lets getSubContentJson return exactly what was received.
        this.jsonContent = jsonContent;
        // Received messages start UNREAD with status 53 and the receive-side icon, unlike the
        // READ, status 2 send path.
        this.mIconType = IconType.CP_INVITE_RELATION_RECEIVE;
        this.mStatus = 53;
        this.mReadStatus = ReadStatus.UNREAD;
        this.mSysTag = SysTag.USER;
    }

    @CoupleRelationChangeReasonType
    public int getReason() {
        return reason;
    }

    public int getInvitationId() {
        return invitationId;
    }

    /**
     * True only for reason 3; every other code, including 4, gives false.
     */
    public boolean isInviteInvalid() {
        return reason == 3;
    }

    public BaseUserEntity getInviteUser() {
        return inviteUser;
    }

    public BaseUserEntity getInvitedUser() {
        return invitedUser;
    }

    public MultiLanguageString getTextOfInviteUser() {
        return textOfInviteUser;
    }

    public MultiLanguageString getTextOfInvitedUser() {
        return textOfInvitedUser;
    }

    public CPCoupleEntity getCoupleInfo() {
        return coupleInfo;
    }

    @Override
    public String getPushDes() {
        // A null invitedUser counts as not invited; otherwise the invited user's id is compared
        // with the logged-in user's id.
        boolean isCurUserInvited = (null != invitedUser && invitedUser.getUserId() == BaseUserConfig.ins().getUserIdInt()) ? true : false;
        MultiLanguageString content;
        // For reason 4 the choice depends on who sent the message, not on the current user: if
        // inviteUser has id 7 and the sender also has id 7, the invited user's text is used; any
        // other sender gets the inviting user's text.
        if (reason == 4) {
            content = getSender().getUserId() == getInviteUser().getUserId() ? getTextOfInvitedUser() : getTextOfInviteUser();
        } else {
            //被动的人，需要取invitedUsertext;主动的看被动的
            content = isCurUserInvited ? getTextOfInvitedUser() : getTextOfInviteUser();
        }
        // The final wording is built by ChatMessageTextUtil from the reason, the chosen text,
        // whether the current user is the invited one, and the sender.
        return ChatMessageTextUtil.createIMPrivateCpRelationChangePushText(reason, content, isCurUserInvited, sender);
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        if (this.jsonContent != null) {
            return this.jsonContent;
        }
        // The four user and text fields are written without null checks, while coupleInfo below is
        // written only when set.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(REASON, reason);
        jsonObject.put(INVITATION_ID, invitationId);
        jsonObject.put(INVITE_USER, inviteUser.toJsonObject());
        jsonObject.put(INVITED_USER, invitedUser.toJsonObject());
        jsonObject.put(TEXT_OF_INVITE_USER, textOfInviteUser.toJsonObject());
        jsonObject.put(TEXT_OF_INVITED_USER, textOfInvitedUser.toJsonObject());
        if (null != coupleInfo) {
            jsonObject.put(COUPLE_INFO, coupleInfo.toJsonObject());
        }
        return jsonObject;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateCpRelationChangeMessage, PrivateCpRelationChangeMessage.Builder> {

        @CoupleRelationChangeReasonType
        private volatile int reason;
        private volatile int invitationId;
        private volatile BaseUserEntity inviteUser;
        private volatile BaseUserEntity invitedUser;
        private volatile MultiLanguageString textOfInviteUser;
        private volatile MultiLanguageString textOfInvitedUser;
        private volatile CPCoupleEntity coupleInfo;

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContent) {
            super(minIMVersion, msgId, jsonObject, jsonContent);
        }

        public Builder() {
            super(1);
        }

        public Builder setReason(@CoupleRelationChangeReasonType int reason) {
            this.reason = reason;
            return getSubBuilder();
        }

        public Builder setInvitationId(int invitationId) {
            this.invitationId = invitationId;
            return getSubBuilder();
        }

        public Builder setInviteUser(BaseUserEntity inviteUser) {
            this.inviteUser = inviteUser;
            return getSubBuilder();
        }

        public Builder setInvitedUser(BaseUserEntity invitedUser) {
            this.invitedUser = invitedUser;
            return getSubBuilder();
        }

        /**
         * Returns this directly rather than through getSubBuilder; both give the same builder
         * here.
         */
        public Builder setCoupleEntity(CPCoupleEntity couple) {
            this.coupleInfo = couple;
            return this;
        }

        public Builder setTextOfInviteUser(MultiLanguageString textOfInviteUser) {
            this.textOfInviteUser = textOfInviteUser;
            return getSubBuilder();
        }

        public Builder setTextOfInvitedUser(MultiLanguageString textOfInvitedUser) {
            this.textOfInvitedUser = textOfInvitedUser;
            return getSubBuilder();
        }

        @Override
        public PrivateCpRelationChangeMessage build() {
            // An envelope means a received message, and a parse failure is logged with the message
            // id before null is returned. The local path builds with no field check, so it never
            // yields null.
            PrivateCpRelationChangeMessage message = null;
            //如果是服务器发布的消息
            if (this.jsonObject != null) {
                try {
                    message = new PrivateCpRelationChangeMessage(this.minIMVersion, this.jsonObject, this.jsonContentObject);
                    message.setMsgId(this.msgId);
                } catch (JSONException e) {
                    Log.w("PrivateCpRelationMsg", "failed to parse cp relation change message " + this.msgId, e);
                }

            } else {//如果客户端发出的消息
                message = new PrivateCpRelationChangeMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
