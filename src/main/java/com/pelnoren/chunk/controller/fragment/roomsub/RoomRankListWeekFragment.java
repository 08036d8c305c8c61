/*
 * Shows a room ranking list requested from RoomRankListData with type argument 0, plus a summary
 * bar rlTotal whose count shows the consumed number from the result. initView sets up the adapter,
 * data source and room arguments, and onRequestFragmentCreateHttp starts the first load.
 * getRankingSucceed or getRankingFailed then set the state layout and report to a host that
 * implements SwipeRefreshCallback.View. The state layout is held in this class's own field,
 * fetched from provideStateFrameLayout when the first request starts. An item decoration leaves
 * room below the last row while the summary bar shows.
 */
package com.pelnoren.chunk.controller.fragment.roomsub;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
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

public class RoomRankListWeekFragment extends BaseRankListFragment implements RankingListAdapter.RankingListAdapterListener, RoomRankListData.OnRoomRankListener, SwipeRefreshCallback.Action {


    private RankingListAdapter mAdapter;
    private RoomRankListData mRankData;
    private String mRoomId;
    /**
     * Assigned in onRequestFragmentCreateHttp. onShowRequestLoading, onRefreshPullImp and the
     * ranking callbacks use it without a null check and rely on that call having run, while
     * resumeLoading and refreshFinish check for null.
     */
    private NestedStateFrameLayout mStateFrameLayout;
    private String mRoomType;

    @Override
    protected void initView() {
        final FragmentActivity activity = getActivity();
        mAdapter = new RankingListAdapter();
        mAdapter.setOnItemClickListener(this);
        mRankData = new RoomRankListData(activity);
        mRankData.setOnRoomRankListener(this);
        // Without arguments, roomId and roomType stay null and requests go out with those values.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mRoomId = arguments.getString("roomId");
            mRoomType = arguments.getString("roomType");
        }
        super.initView();
    }

    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> provideRecyclerViewAdapter() {
        return mAdapter;
    }

    @Override
    protected void onRequestFragmentCreateHttp() {
        // Must come first, because onShowRequestLoading below dereferences mStateFrameLayout.
        mStateFrameLayout = provideStateFrameLayout();
        mStateFrameLayout.setLoadingRes(R.layout.item_bg_yc_0b);
        onShowRequestLoading(1);
        mRankData.getRoomRankList(mRoomId, 0, mRoomType);
        // Offsets are computed for each row at layout time. Example: with 10 rows and the bar
        // visible, the row at adapter position 9 gets a 60 dp bottom offset, converted to pixels
        // by DipPxConversion. Every other row gets no offset, and so does every row while the bar
        // is hidden.
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (rlTotal.getVisibility() == View.VISIBLE && parent.getChildAdapterPosition(view) == mAdapter.getItemCount() - 1) {
                    outRect.bottom = DipPxConversion.dip2px(60.0F);
                }
            }
        });
    }


    /**
     * Base load-more and pull-to-refresh are disabled; reloads come from the host through
     * doRefresh or from retry.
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
    public void doLoadMore() {

    }


    @Override
    public void provideCurrentLoadingState() {

    }

    @Override
    public void doRefresh() {
        onRefreshPullImp(true);
    }

    /**
     * Runs the base implementation first, then sets state 1 and requests type 0 again.
     */
    @Override
    public void onRefreshPullImp(boolean isDragged) {
        super.onRefreshPullImp(isDragged);
        mStateFrameLayout.setState(1);
        mRankData.getRoomRankList(mRoomId, 0, mRoomType);
    }

    /**
     * While state is 1 or no state layout exists, the host is told a refresh is running. Otherwise
     * isLoadingFinish is false only for state 3, the value set for a non-empty list, so an empty
     * (4) or failed (2) load reports true.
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
        super.onRetryClickImp();
        onShowRequestLoading(1);
        mRankData.getRoomRankList(mRoomId, 0, mRoomType);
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
        if (rankUserEntity == null) return;
        final FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            // Normal rooms need the current RoomManager for the viewer's identity and show nothing
            // without one; voice-chat rooms open the panel with no identity and no listener; other
            // room types do nothing.
            if (TextUtils.equals(mRoomType, RoomConfig.RoomTypeEnum.Normal.type)) {
                RoomManager manager = RoomManager.currentNullableInstance();
                if (manager != null) {
                    UserPanelDialog.show(activity, "room_week_rank", rankUserEntity.getUserId(), rankUserEntity,
                            mRoomId, manager.getConfigurationManager().getIdentity(), false, FollowConfig.FollowSource.ROOM_FOLLOW,
                            new UserPanelDialog.UserPanelListenerAdapter() {
                                @Override
                                public boolean onIntoRoomClicked(String targetRoomId, RoomConfig.RoomTypeEnum targetRoomType) {
                                    // Enters the target room only for a non-empty id that differs
                                    // from this room; true is returned in every case, so the panel
                                    // counts the click as handled.
                                    if (!TextUtils.isEmpty(targetRoomId) && !TextUtils.equals(targetRoomId, mRoomId)) {
                                        EnterRoomUtils enterRoomUtils = new EnterRoomUtils(activity);
                                        enterRoomUtils.enterRoom(targetRoomId, targetRoomType, "userPanel");
                                    }
                                    return true;
                                }
                            });
                }
            } else if (TextUtils.equals(mRoomType, RoomConfig.RoomTypeEnum.VoiceChat.type)) {
                UserPanelDialog.show(activity, "from_chatroom_week_rank", rankUserEntity.getUserId(), rankUserEntity,
                        mRoomId, null, false, FollowConfig.FollowSource.GUESS_FOLLOW, null);
            }
        }
    }

    @Override
    public void getRankingSucceed(RankingEntity rankingEntity, int type) {
        // The summary bar and total are shown only when there are entries. On an empty result the
        // bar is hidden again.
        if (rankingEntity.getRanking().size() > 0) {
            //更新列表
            mStateFrameLayout.setState(3);
            rlTotal.setVisibility(View.VISIBLE);
            // NumberUtil formats the consumed number from the result for display in the bar.
            tvCount.setText(NumberUtil.formatNumber(getContext(), rankingEntity.getConsumedKdNum()));
        } else {
            mStateFrameLayout.setState(4);
            rlTotal.setVisibility(View.GONE);
            setStateFrameLayoutEmptyView(R.drawable.public_img_list_empty, R.string.room_ranking_empty_content);
        }
        refreshFinish();
        mAdapter.setData(rankingEntity.getRanking());
    }

    /**
     * Reports to the host only while the fragment is visible. isLoadFinished is true for state 2
     * (failure) and state 4 (empty); state 3 and a missing layout, taken as 1, give false.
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
        // On failure, the previous rows and the summary bar's visibility stay as they were.
        mStateFrameLayout.setState(2);
        refreshFinish();
    }
}
