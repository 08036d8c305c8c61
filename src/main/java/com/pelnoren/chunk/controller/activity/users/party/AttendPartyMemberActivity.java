/*
 * Lists the members who joined a party in a grid that loads more pages on pull-up, with the
 * caller's member count in the title. receiveParam reads the party id and count from the intent.
 * initViews builds the grid and the retry handling. initData then makes the first request and sets
 * state 1 on room_member_sfl_content, so it relies on initViews having run first. Every request
 * goes through requestMember to PartyData, which reports back to this activity through onSuccess
 * or onFailed.
 */
package com.pelnoren.chunk.controller.activity.users.party;

import android.widget.GridView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.adapter.users.party.AttendPartyMemberAdapter;
import com.pelnoren.chunk.model.party.PartyData;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshGridView;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class AttendPartyMemberActivity extends BaseActivity implements PartyData.IRequestPartyMemberListener {
    private int memberCount;
    private StateFrameLayout room_member_sfl_content;
    private PullToRefreshGridView mMemberList;
    private AttendPartyMemberAdapter mAttendPartyMemberAdapter;
    private String partyId;

    private PartyData mData;

    @Override
    public void receiveParam() {
        partyId = getIntent().getStringExtra("partyId");
        // Defaults to 0 when the caller omits the extra; the value is used only in the title text.
        memberCount = getIntent().getIntExtra("member_count", 0);
    }

    @Override
    public void initData() {
        mData = new PartyData(this);
        // The initial load and a retry both request from index 0 with needDelay true, while paging
        // passes false.
        requestMember(0, true);
        room_member_sfl_content.setState(1);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.party_attend_member_layout);
        TopView top = (TopView) findViewById(R.id.topView);
        top.initCommonTop(getString(R.string.party_join_num,memberCount));
        room_member_sfl_content = (StateFrameLayout) findViewById(R.id.room_member_sfl_content);
        mMemberList = (PullToRefreshGridView) findViewById(R.id.room_member_gv);
        mAttendPartyMemberAdapter = new AttendPartyMemberAdapter(this);
        mMemberList.setAdapter(mAttendPartyMemberAdapter);
        mMemberList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mMemberList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The next page starts at the number of items already shown. For example, with 20
                // members loaded, pull-up requests index 20.
                requestMember(mAttendPartyMemberAdapter.getCount(), false);
            }
        });
        room_member_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                room_member_sfl_content.setState(1);
                requestMember(0, true);
            }
        });
    }

    private void requestMember(int index, boolean needDelay) {
        mData.requestPartyMembers(partyId, index, needDelay, this);
    }

    @Override
    public void onSuccess(ArrayList<BaseUserEntity> list, int total, int downId) {
        // Both callbacks end the pull-up animation first, whether or not the page brought data.
        mMemberList.onRefreshComplete();
        // A downId of 0 replaces the adapter contents, as for a first page. Any other value
        // appends the page to what is already shown.
        if (downId == 0) {
            mAttendPartyMemberAdapter.setData(list);
        } else {
            mAttendPartyMemberAdapter.addData(list);
        }

        room_member_sfl_content.setState(4);
        // Pull-up is switched off once the adapter holds at least total items. For example, with
        // total 25, pages of 20 and 5 reach 25 and disable it. The mode change is posted 40 ms
        // later rather than applied at once.
        if (mAttendPartyMemberAdapter.getCount() >= total) {
            mMemberList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMemberList.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }, 40);
        }
    }

    @Override
    public void onFailed(int status, String msg) {
        mMemberList.onRefreshComplete();
        // After a failed page, the items already shown stay visible. State 2 is set only when
        // nothing has loaded, and the retry listener recovers from that state by reloading from
        // index 0.
        if (mAttendPartyMemberAdapter.getCount() == 0) {
            room_member_sfl_content.setState(2);
        }
    }

}
