/*
 * Shows one room ranking list, requested from RoomRankListData with type argument 1 for the room
 * id and room type taken from the fragment arguments. initView builds the adapter and data source
 * before calling the base class, and onRequestFragmentCreateHttp starts the first request. Results
 * arrive through getRankingSucceed or getRankingFailed, which set the state layout and report back
 * to the host. When the host activity implements SwipeRefreshCallback.View, it is told when
 * loading starts and finishes, and its refresh requests come back through doRefresh. The summary
 * bar rlTotal stays hidden for this list.
 */
package com.pelnoren.chunk.controller.fragment.roomsub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.adapter.rank.RankingListAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.fragment.gift.BaseRankListFragment;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.chunk.model.room.DetailedPresentRankUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.RankingEntity;
import com.pelnoren.chunk.model.room.RoomRankListData;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

public class RoomRankListTotalFragment extends BaseRankListFragment implements RankingListAdapter.RankingListAdapterListener, RoomRankListData.OnRoomRankListener, SwipeRefreshCallback.Action {

    private RankingListAdapter mAdapter;
    private RoomRankListData mRankData;
    private String mRoomId;
    private String mRoomType;

    /**
     * The adapter, data source and room arguments are set up before super.initView runs. Without
     * arguments, roomId and roomType stay null and requests are still sent with those nulls.
     */
    @Override
    protected void initView() {
        final FragmentActivity activity = getActivity();
        mAdapter = new RankingListAdapter();
        mAdapter.setOnItemClickListener(this);
        mRankData = new RoomRankListData(activity);
        mRankData.setOnRoomRankListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mRoomId = arguments.getString("roomId");
            mRoomType = arguments.getString("roomType");
        }
        super.initView();
    }

    /**
     * The base list's own load-more and pull-to-refresh are turned off; reloads come only from the
     * host through doRefresh or from the retry button.
     */
    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected boolean canRefresh() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> provideRecyclerViewAdapter() {
        return mAdapter;
    }

    @Override
    protected void onRequestFragmentCreateHttp() {
        mStateFrameLayout.setLoadingRes(R.layout.item_bg_yc_0b);
        // Sets state 1 and tells the host a refresh has started before the request goes out.
        onShowRequestLoading(1);
        mRankData.getRoomRankList(mRoomId, 1, mRoomType);
        // This list shows no summary bar.
        rlTotal.setVisibility(View.GONE);
    }

    @Override
    public void onRefreshPullImp(boolean isDragged) {
        // Each reload requests the whole list again with the same type argument 1.
        mStateFrameLayout.setState(1);
        mRankData.getRoomRankList(mRoomId, 1, mRoomType);
    }

    @Override
    public void provideCurrentLoadingState() {

    }

    @Override
    public void doLoadMore() {

    }

    @Override
    public void doRefresh() {
        onRefreshPullImp(true);
    }

    /**
     * Reports the current status to the host. While a request is pending (state 1) or no state
     * layout exists, the host is told a refresh is running. Otherwise isLoadingFinish is false
     * only for state 3, the value set for a non-empty list, so an empty result (4) or a failure
     * (2) reports true.
     */
    @Override
    public void resumeLoading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SwipeRefreshCallback.View) {
            if (mStateFrameLayout != null && mStateFrameLayout.getState() != 1) {
                boolean isLoadingFinish = mStateFrameLayout.getState() != 3;
                ((SwipeRefreshCallback.View) activity).onReceivedLoadFinish(isLoadingFinish, false);
            } else {
                ((SwipeRefreshCallback.View) activity).onReceivedRefresh();
            }
        }
    }

    @Override
    protected void onRetryClickImp() {
        // Sends the same request again after the base retry handling.
        super.onRetryClickImp();
        onShowRequestLoading(1);
        mRankData.getRoomRankList(mRoomId, 1, mRoomType);
    }

    @Override
    public void onShowRequestLoading(int type) {
        mStateFrameLayout.setState(1);
        FragmentActivity activity = getActivity();
        if (activity instanceof SwipeRefreshCallback.View) {
            ((SwipeRefreshCallback.View) activity).onReceivedRefresh();
        }
    }

    @Override
    public void onUserClicked(DetailedPresentRankUserEntity rankUserEntity) {
        // Null entries are ignored.
        if (rankUserEntity == null) return;
        final FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            // The panel depends on the room type. A normal room needs the current RoomManager for
            // the viewer's identity and shows nothing without one; a voice-chat room opens the
            // panel with no identity and no listener; any other type opens nothing.
            if (TextUtils.equals(mRoomType, RoomConfig.RoomTypeEnum.Normal.type)) {
                RoomManager manager = RoomManager.currentNullableInstance();
                if (manager != null) {
                    UserPanelDialog.show(activity, "room_total_rank", rankUserEntity.getUserId(), rankUserEntity,
                            mRoomId, manager.getConfigurationManager().getIdentity(), false,
                            FollowConfig.FollowSource.ROOM_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
                                // Enters the target room only for a non-empty id that differs from
                                // this room; returns true in every case, so the panel treats the
                                // click as handled.
                                @Override
                                public boolean onIntoRoomClicked(String targetRoomId, RoomConfig.RoomTypeEnum targetRoomType) {
                                    if (!TextUtils.isEmpty(targetRoomId) && !TextUtils.equals(targetRoomId, mRoomId)) {
                                        EnterRoomUtils enterRoomUtils = new EnterRoomUtils(activity);
                                        enterRoomUtils.enterRoom(targetRoomId, targetRoomType, "userPanel");
                                    }
                                    return true;
                                }
                            });
                }
            } else if (TextUtils.equals(mRoomType, RoomConfig.RoomTypeEnum.VoiceChat.type)) {
                UserPanelDialog.show(activity, "from_chatroom_total_rank", rankUserEntity.getUserId(), rankUserEntity,
                        mRoomId, null, false, FollowConfig.FollowSource.GUESS_FOLLOW, null);
            }
        }
    }

    @Override
    public void getRankingSucceed(RankingEntity rankingEntity, int type) {
        // getRanking() must be non-null here because its size is read directly. An empty list sets
        // state 4 with the empty view, and refreshFinish then reports loading as finished.
        if (rankingEntity.getRanking().size() > 0) {
            //更新列表
            mStateFrameLayout.setState(3);
        } else {
            mStateFrameLayout.setState(4);
            setStateFrameLayoutEmptyView(R.drawable.public_img_list_empty, R.string.room_ranking_empty_content);
        }
        refreshFinish();
        mAdapter.setData(rankingEntity.getRanking());
    }

    /**
     * Reports to the host only while the fragment is visible. isLoadFinished is true for state 2
     * (set by getRankingFailed) and state 4 (empty result); state 3 and a missing layout, taken as
     * 1, report false.
     */
    @Override
    protected void refreshFinish() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof SwipeRefreshCallback.View && isVisible()) {
            int state = mStateFrameLayout == null ? 1 : mStateFrameLayout.getState();
            boolean isLoadFinished = state == 2
                    || state == 4;
            ((SwipeRefreshCallback.View) activity).onReceivedLoadFinish(isLoadFinished, false);
        }
    }

    @Override
    public void getRankingFailed(int code, int statusCode, String errorStr) {
        // A failure leaves the adapter's earlier rows in place and changes only the state.
        mStateFrameLayout.setState(2);
        refreshFinish();
    }
}
