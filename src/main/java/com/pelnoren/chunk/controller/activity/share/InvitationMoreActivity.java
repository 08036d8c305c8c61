/*
 * Chat invitation picker that reuses the chat-initiate screen in invitation mode. When the user
 * confirms a selection, it sends either a party invitation, built from intent extras, or a room
 * invitation, built from roomCode and roomId. The partyType flag decides which one is sent.
 */
package com.pelnoren.chunk.controller.activity.share;

import android.content.Intent;

import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.chat.ChatInitiateActivity;
import com.pelnoren.chunk.controller.adapter.chat.ChatFriendListAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 聊天邀请更多
 */
public class InvitationMoreActivity extends ChatInitiateActivity {
    @Override
    public void receiveParam() {
        super.receiveParam();
        // Assigned after super.receiveParam(), so this invitation mode is the value in place once
        // the parent's parameter reading has run.
        mModeEnum = ChatFriendListAdapter.ModeEnum.INVITATION;
    }

    @Override
    protected boolean onSendInvitation(ArrayList<BaseUserEntity> selectBaseUserEntities) {
        // The result stays false on an empty selection, a null IM manager or a null intent; it
        // becomes true only when sendInvitation reports success.
        boolean success = false;
        if (!CollectionUtils.isEmpty(selectBaseUserEntities)) {
            IMManagerParty imManagerParty = IMManagerParty.instance();
            if (imManagerParty != null) {
                if (partyType) {
                    Intent partyIntent = getIntent();
                    if (partyIntent != null) {
                        String partyName = partyIntent.getStringExtra("partyName");
                        String partyId = partyIntent.getStringExtra("partyId");
                        String partyDetailUrl = partyIntent.getStringExtra("partyDetailUrl");
                        // partyTime falls back to 0 when the extra is absent; these four keys must
                        // match the ones SharePartyActivity puts on its intent.
                        long partyTime = partyIntent.getLongExtra("partyTime", 0L);
                        success = imManagerParty.getExtChat().sendInvitation(partyId, partyName, partyTime, partyDetailUrl, selectBaseUserEntities);
                        if (success) {
                            ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                        }
                    }
                } else {
                    success = imManagerParty.getExtChat().sendInvitation(roomCode, roomId, selectBaseUserEntities);
                    if (success) {
                        ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                    }
                }
            }
        } else {
            // A null or empty selection only shows a hint; nothing is sent and the method returns
            // false.
            ToastUtils.showText(R.string.private_chat_invitation_no_select);
        }
        return success;
    }
}
