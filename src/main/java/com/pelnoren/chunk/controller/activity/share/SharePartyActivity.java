/*
 * Party share screen. Once the horizontal list is first laid out, it asks the IM chat extension
 * for up to four invitable friends and shows them in a ShareAndInvitationAdapter, or shows the
 * empty view when none come back. Tapping a friend sends a party invitation using the party fields
 * inherited from ShareActivity. The adapter's more action forwards those fields as extras to
 * InvitationMoreActivity and closes this screen. The adapter is created in initViews, and both the
 * friend request callback and the click listener act on it.
 */
package com.pelnoren.chunk.controller.activity.share;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.adapter.share.ShareAndInvitationAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class SharePartyActivity extends ShareActivity {
    private ShareAndInvitationAdapter mShareAndInvitationAdapter;

    @Override
    public void initViews() {
        super.initViews();
        mShareAndInvitationAdapter = new ShareAndInvitationAdapter(this);
        if (mHorizontalListView != null) {
            mHorizontalListView.setAdapter(mShareAndInvitationAdapter);
            // The friend request waits for the list's first global layout. The listener removes
            // itself, so the request fires once. Devices below API 16 use the older
            // removeGlobalOnLayoutListener name.
            mHorizontalListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mHorizontalListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mHorizontalListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // The same 4 is passed as the request limit and later to the adapter's
                    // setData.
                    onRequestFriends(4);
                }
            });
        }
        if (mShareAndInvitationAdapter != null) {
            mShareAndInvitationAdapter.setIOnClickListener(new ShareAndInvitationAdapter.IOnClickListener() {
                @Override
                public void onClick(BaseUserEntity... invitedUserEntities) {
                    // partyID, partyName, partyTime and partyDetailUrl are inherited from
                    // ShareActivity; the invitees are whatever the adapter passes to the click.
                    onSendInvitation(partyID, partyName, partyTime, partyDetailUrl, invitedUserEntities);
                }

                @Override
                public void onMoreClick() {
                    onOpenInvitationMoreActivity();
                }
            });
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * 功能描述：开始请求好友
     */
    private void onRequestFriends(final int maxCount) {
        // A negative count sends no request; the only caller here passes 4.
        if (maxCount >= 0) {
            IMManagerParty imManagerParty = IMManagerParty.instance();
            if (imManagerParty != null) {
                IMManagerPartyExtChat extChat = imManagerParty.getExtChat();
                extChat.requestInviteUserList(maxCount, new IMManagerPartyExtChat.IRequestInviteUserListListener() {
                    @Override
                    public void onSuccess(List<BaseUserEntity> baseUserEntities) {
                        // The callback can arrive after the screen has started finishing, so views
                        // are touched only while it is not finishing.
                        if (!isFinishing()) {
                            if (baseUserEntities != null) {
                                // A null or empty list shows the empty-state view. A non-empty
                                // list hides it and hands the list and maxCount to the adapter. If
                                // the adapter is null, a non-empty list changes nothing.
                                if (baseUserEntities.size() == 0) {
                                    notDataView.setVisibility(View.VISIBLE);
                                } else if (mShareAndInvitationAdapter != null) {
                                    notDataView.setVisibility(View.GONE);
                                    mShareAndInvitationAdapter.setData(baseUserEntities, maxCount);
                                }
                            } else {
                                notDataView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 功能描述：发送邀请
     */
    private void onSendInvitation(String partyId, String partyName, long partyTime, String partyDetailUrl, BaseUserEntity... invitedUserEntities) {
        // Requires a non-empty party id, name and detail URL; otherwise nothing is sent and no
        // toast appears.
        if (!TextUtils.isEmpty(partyId) && !TextUtils.isEmpty(partyName) && !TextUtils.isEmpty(partyDetailUrl)) {
            IMManagerParty imManagerParty = IMManagerParty.instance();
            if (imManagerParty != null){
                boolean success = imManagerParty.getExtChat().sendInvitation(partyId, partyName, partyTime, partyDetailUrl, invitedUserEntities);
                // Only success shows the sent hint; a false result from sendInvitation is silent.
                if (success) {
                    ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                }
            }
        }
    }

    /**
     * 功能描述：打开更多邀请与分享
     */
    private void onOpenInvitationMoreActivity() {
        Intent invitationMoreIntent = new Intent(this, InvitationMoreActivity.class);
        // These keys must match the getStringExtra and getLongExtra keys read in
        // InvitationMoreActivity.onSendInvitation; partyType true sends that screen down its party
        // branch.
        invitationMoreIntent.putExtra("partyName", partyName);
        invitationMoreIntent.putExtra("partyId", partyID);
        invitationMoreIntent.putExtra("partyTime", partyTime);
        invitationMoreIntent.putExtra("partyDetailUrl", partyDetailUrl);
        invitationMoreIntent.putExtra("partyType", true);
        startEnterActivity(invitationMoreIntent);
        // This screen finishes right after launching the picker, so backing out of the picker does
        // not return here.
        finish();
    }
}
