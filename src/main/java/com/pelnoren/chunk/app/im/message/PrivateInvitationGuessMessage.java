/*
 * Defines the guess-invitation link message. Link parsing, validation and content JSON all come
 * from PrivateInvitationLinkAbsMessage. This class only sets the content type, icon type, status
 * and read state for each way of creating the message, and supplies push text that names the
 * sender.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateInvitationGuessMessage extends PrivateInvitationLinkAbsMessage {

    /**
     * This is the received path. The parent throws when the content object is empty, and
     * Builder.build then returns null.
     */
    private PrivateInvitationGuessMessage(int platformType, JSONObject jsonObject, JSONObject contentJsonObj) throws JSONException {
        super(platformType, jsonObject, ContentType.INVITATION_GUESS, contentJsonObj);

        this.mIconType = IconType.INVITATION_GUESS_RECEIVE;
        this.mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    private PrivateInvitationGuessMessage(Builder builder) {
        super(builder);
        this.mContentType = ContentType.INVITATION_GUESS;
        this.mIconType = IconType.INVITATION_GUESS_SEND;
        this.mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    /**
     * This is the restore path. The parent already sets status 2, READ and the USER tag, so only
     * the icon and content type are set here.
     */
    public PrivateInvitationGuessMessage(BaseUserEntity targetUser, long msgId, String contentJson) {
        super(targetUser, msgId, contentJson);
        this.mIconType = IconType.INVITATION_GUESS_SEND;
        this.mContentType = ContentType.INVITATION_GUESS;
    }

    @Override
    public String getPushDes() {
        // The push text includes the sender's nickname.
        return ChatMessageTextUtil.createIMPrivateInvitationGuessMsgPushText(sender.getNickname());
    }

    public static class Builder extends PrivateInvitationLinkAbsMessage.Builder<PrivateInvitationGuessMessage, Builder> {

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject contentJsonObject) {
            super(minIMVersion, msgId, jsonObject, contentJsonObject);
        }

        public Builder() {
            super(1);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        /**
         * A jsonObject means a received payload, and JSONException gives null. Otherwise a
         * non-empty link is required, and without one the result is null.
         */
        @Override
        public PrivateInvitationGuessMessage build() {
            if (jsonObject != null) {
                try {
                    PrivateInvitationGuessMessage message = new PrivateInvitationGuessMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                    return message;
                } catch (JSONException e) {
                    return null;
                }
            } else if (!TextUtils.isEmpty(link)) {
                return new PrivateInvitationGuessMessage(this);
            }
            return null;
        }
    }
}
