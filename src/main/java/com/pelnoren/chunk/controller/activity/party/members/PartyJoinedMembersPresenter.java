/*
 * Drives paging for the members screen: it takes the party id from the launch intent, requests the
 * first page when the view is created, and appends later pages from a running offset. A page of at
 * least 50 entries is taken to mean more may follow, and a shorter one ends load-more. Only the
 * first-page response sets the title count and leaves the loading state; on failure, network
 * errors show the retry page and other errors fall back to the content page. The model callback is
 * registered in onIViewCreated and cleared in onIViewDestroyed.
 */
package com.pelnoren.chunk.controller.activity.party.members;

import android.content.Intent;

import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.List;

public class PartyJoinedMembersPresenter extends PartyJoinedMembersContract.IPresenter implements PartyJoinedMembersContract.IModel.IModelCallback {

    private long mOffset;
    /**
     * Page length treated as full; a full page is the only signal used that more members may
     * exist.
     */
    private final int SERVER_MAX_ONCE_COUNT = 50;
    private int mPartyId;
    private int mMemberCount;

    @Override
    public void onIViewReceivedIntent(Intent intent) {
        if (intent != null) {
            mPartyId = intent.getIntExtra("partyId", 0);
            mMemberCount = 0;
        }
    }


    @Override
    public void onIViewCreated() {
        mModel.setCallback(this);
        // The title shows a count of 0 until the first response replaces it.
        mView.onReceivedPartyMembersTotalCount(mMemberCount);
        requestPartyMembers();

    }

    @Override
    public void onIViewDestroyed() {
        // With the callback cleared, the model drops late responses instead of reaching a
        // destroyed view.
        mModel.setCallback(null);
    }

    @Override
    public void requestPartyMembers() {
        mView.onReceivedShowLoadingPageInstructions();
        mModel.requestPartyMembersList(mView.provideActivity(), mPartyId);
    }

    @Override
    public void loadMorePartyMembers() {
        mModel.requestMorePartyMembersList(mView.provideActivity(), mPartyId, mOffset);
    }

    @Override
    public void showMemberPanel(BaseUserEntity baseUserEntity) {
        if(null == baseUserEntity){
            return;
        }
        // The user id is passed as whichUI, and no panel listener is supplied.
        mView.onReceivedShowUserPanel(baseUserEntity.getUserId(), baseUserEntity, null);
    }


    @Override
    public void onRequestPartyMembersListSucceed(List<BaseUserEntity> members, int memberCount) {
        int retCount = members.size();
        // Resets the offset to the first page's size, e.g. 50 members gives offset 50 for the next
        // load-more.
        mOffset = retCount;
        mView.onReceivedMembersList(members);
        // E.g. 50 entries keep load-more on and 37 turn it off; if exactly 50 exist, one extra
        // request returns empty and then ends paging.
        if (retCount >= SERVER_MAX_ONCE_COUNT) {
            mView.onReceivedHasMoreMembers();
        } else {
            mView.onReceivedNoMoreMembers();
        }
        // Only the first-page response updates the total; the memberCount of later pages is not
        // used.
        mMemberCount = memberCount;
        mView.onReceivedPartyMembersTotalCount(mMemberCount);
        mView.onReceivedShowSucceedPageInstructions();
    }

    @Override
    public void onRequestPartyMembersListFailed(int code, String message) {
        // Only base network errors swap to the retry page; other errors return from the loading
        // page to the content page and just show the toast.
        if (ErrorCodeConfig.hasBaseNetError(code)) {
            mView.onReceivedShowFailedPageInstructions();
        } else {
            mView.onReceivedShowSucceedPageInstructions();
        }
        mView.onReceivedFailToastNotify(message);
        mView.onReceivedRefreshComplete();
    }

    @Override
    public void onRequestMorePartyMembersListSucceed(List<BaseUserEntity> data, int memberCount) {
        int retCount = data.size();
        // Accumulates across pages, e.g. 50, 50 and 12 give offset 112, and the short last page
        // ends paging.
        mOffset += retCount;
        mView.onReceivedMoreMembersList(data);
        if (retCount >= SERVER_MAX_ONCE_COUNT) {
            mView.onReceivedHasMoreMembers();
        } else {
            mView.onReceivedNoMoreMembers();
        }
    }

    @Override
    public void onRequestMorePartyMembersListFailed(int code, String message) {
        // The offset is left unchanged, so the next load-more asks for the same page again; the
        // page state is not touched.
        mView.onReceivedFailToastNotify(message);
        mView.onReceivedRefreshComplete();
    }
}
