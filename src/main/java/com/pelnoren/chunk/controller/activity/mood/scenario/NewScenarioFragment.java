/*
 * Shows a two-column grid of mood posts for one scenario, with paging and a loading, empty or
 * content state page around it. The scenario id and type come from the arguments; onViewCreated
 * builds the MoodData requester and adapter, then starts the first load. MoodData reports back
 * through requestSuccess (replaces items), addRequestSuccess (appends) or requestFail, and each of
 * these resets the state page and the load-more flag. A tapped card opens the mood detail screen
 * unless the user is in a room or stream mode that blocks it, and a tapped avatar opens the user
 * panel.
 */
package com.pelnoren.chunk.controller.activity.mood.scenario;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindChild2;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.StreamConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodData;
import com.pelnoren.chunk.model.home.mood.MoodHomeBannerEntity;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Acts as both the MoodData callback and a refresh child, so an outer refresh container can read
 * its RecyclerView, ask it to load, and be told through mRefreshCallback when a load ends.
 */
public class NewScenarioFragment extends BaseFragment implements MoodData.IMoodRequest<BaseMoodInfo>, IRefreshBindChild2 {

    /**
     * Set from outside by the owning container; may stay null, in which case the loading indicator
     * and end-of-load calls are skipped.
     */
    private IRefreshChildCallback mRefreshCallback;
    private MoodData moodData;
    /**
     * Both read from the arguments; a missing key leaves 0, since Bundle.getInt defaults to 0.
     */
    private int scenarioId;
    private int scenarioType;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Arguments can be set to null, so the ids are only overwritten when a bundle is present.
        if (args != null) {
            scenarioId = args.getInt("scenario_id");
            scenarioType = args.getInt("scenario_type");
        }
    }

    public void setRefreshCallback(IRefreshChildCallback refreshCallback) {
        mRefreshCallback = refreshCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mood_scenario_new_layout, container, false);
    }

    private NestedStateFrameLayout stateFrameLayout;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private RecyclerView recyclerView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        // Without a context nothing below is built, so moodData, adapter and the views all stay
        // null.
        if (context == null) {
            return;
        }
        moodData = new MoodData(context, this);
        adapter = new NewAdapter(context);
        stateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.state_frame_layout);
        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshSmartMoreLayout);
        recyclerView = (RecyclerView) findViewById(R.id.refresh_recycler_view);

        // Pull-to-refresh does nothing here; only load-more is wired, and it pages from the last
        // loaded item.
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                onLoadData(false);
            }
        });

        // 1: loading
        stateFrameLayout.setState(1);
        // Retrying from the failed page shows the container's refresh indicator, puts the page
        // back into loading, and starts again from the first page.
        stateFrameLayout.setFailedPageClickedListener(() -> {
            showRefreshLoading();
            stateFrameLayout.setState(1);
            onLoadData(true);
        });

        recyclerView.setAdapter(adapter);
        // With spanCount 2 and no outer margin, the 5dp gap is split so that the two columns share
        // it and touch neither screen edge.
        recyclerView.addItemDecoration(new SpacesItemDecoration(false, 2, DipPxConversion.dip2px(5), 0));
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        onLoadData(true);

    }

    private void showRefreshLoading() {
        if (mRefreshCallback != null) {
            mRefreshCallback.showRefreshLoading(true);
        }
    }

    /**
     * The refresh flag passed to MoodData is chosen by the caller; onLoadData passes false on both
     * paths.
     */
    private void requestData(boolean refresh, long createTime, int actionType) {
        moodData.getScenarioNew(scenarioId, scenarioType, refresh, createTime, actionType);
    }

    private NewAdapter adapter;

    @Override
    public void requestSuccess(List<BaseMoodInfo> result, int actionType) {
        // Replaces any existing items, so a first load or retry never keeps stale cards.
        adapter.setData(result);
        setStateFrameStateByAdapterItemCount();
        // An empty page turns load-more off; any non-empty result leaves it on, even if fewer
        // items came back than a full page.
        loadFinish(!CollectionUtils.isEmpty(result));
    }

    @Override
    public void addRequestSuccess(List<BaseMoodInfo> result) {
        adapter.addData(result);
        setStateFrameStateByAdapterItemCount();
        loadFinish(!CollectionUtils.isEmpty(result));
    }

    @Override
    public void requestFail(int actionType) {
        // Items already shown are kept, so a failed page-two load keeps the content state while a
        // failed first load shows the no-data page; further load-more is turned off.
        setStateFrameStateByAdapterItemCount();
        loadFinish(false);
    }

    private void setStateFrameStateByAdapterItemCount() {
        // 3: content shown, 2: no data
        if (adapter.getItemCount() > 0) {
            stateFrameLayout.setState(3);
        } else {
            stateFrameLayout.setState(2);
        }
    }

    /**
     * The swipe layout is only updated when a refresh callback is set, so without one load-more
     * stays in whatever state it had.
     */
    private void loadFinish(boolean hasMore) {
        if (mRefreshCallback != null) {
            swipeRefreshSmartMoreLayout.loadFinish();
            swipeRefreshSmartMoreLayout.setCanLoadMore(hasMore);
        }
        if (mRefreshCallback != null) {
            mRefreshCallback.loadFinish();
        }
    }

    /**
     * The checks run in order: first the app-wide current room type, then, only if a RoomManager
     * instance exists, the grab-room type and then whether the stream is in push mode. The first
     * check that matches shows an uncancelable dialog and stops.
     */
    private void toDetail(int normJosition) {
        final AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        RoomConfig.RoomTypeEnum currentRoomType = null;
        if (appStatusConfig != null) {
            currentRoomType = appStatusConfig.getCurrentRoomType();
        }
        if (currentRoomType == RoomConfig.RoomTypeEnum.VoiceChat || currentRoomType == RoomConfig.RoomTypeEnum.FlashCarousel || currentRoomType == RoomConfig.RoomTypeEnum.FlashDuet) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                DialogHint.make(DialogConfig.Type.UnCancelable, activity, R.string.mood_detail_video_not_workable_in_recording, R.string.mood_plaza_more_option_delete_positive, null).show();
            }
            return;
        }
        final RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null) {
            if (roomManager.getConfigurationManager().getRoomType() == RoomConfig.RoomTypeEnum.Grab) {
                if (getActivity() != null) {
                    DialogHint.make(DialogConfig.Type.UnCancelable, getActivity(), R.string.mood_detail_not_workable_in_grab_room, R.string.mood_plaza_more_option_delete_positive, null).show();
                }
                return;
            }
            final StreamManager streamManager = StreamManager.ins();
            if (StreamConfig.StreamMode.isPushMode(streamManager.getCurrentStreamStatus())) {
                if (getActivity() != null) {
                    DialogHint.make(DialogConfig.Type.UnCancelable, getActivity(), R.string.mood_detail_video_not_workable_in_recording, R.string.mood_plaza_more_option_delete_positive, null).show();
                }
                return;
            }
        }
        if (getContext() == null) {
            return;
        }

        // The position comes from the item view's tag, set during binding, and the item is opened
        // with source FROM_SCENARIO.
        MoodDetailV2Activity.startMoodDetailV2Activity(getContext(),
                (BaseMoodInfo) adapter.getItem(normJosition), MoodDetailV2Type.FROM_SCENARIO, 0);
    }

    private void openUserPanel(BaseUserEntity user) {
        if (user == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Opens the panel with the tag "mood_scenario_new" and the user's id plus the full entity.
        UserPanelDialog.show(activity, "mood_scenario_new", user.getUserId(), user, false, null);
    }

    /**
     * Called from outside when a post is liked elsewhere, so the matching card's like state and
     * count are kept in sync; before the view is created the adapter is null and the call is
     * ignored.
     */
    public void onMoodLick(String feedId) {
        if (adapter != null) {
            adapter.onMoodLick(feedId);
        }
    }

    @Override
    public void requestBannerAndTopicsSuccess(MoodHomeBannerEntity bannerResult, MoodHomeTopicsEntity topicsResult) {

    }

    /**
     * Splits the horizontal margin across columns by index so every cell keeps the same width.
     * Example with spanCount 2 and hMargin 10px, no outer margin: column 0 gets left 0, right 10 -
     * 1*10/2 = 5; column 1 gets left 1*10/2 = 5, right 10 - 2*10/2 = 0, giving a 10px gap in the
     * middle. With outer margin on, column 0 gets left 10, right 5 and column 1 gets left 5, right
     * 10, so each edge and the middle gap are all 10px.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final boolean hasLeftRightMargin;
        private final int mSpanCount;
        private final int mHMargin;
        private final int mVMargin;

        public SpacesItemDecoration(boolean hasLeftRightMargin, int spanCount, int hMargin, int vMargin) {
            this.hasLeftRightMargin = hasLeftRightMargin;
            mSpanCount = spanCount;
            mHMargin = hMargin;
            mVMargin = vMargin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 获取item的position
            int position = parent.getChildAdapterPosition(view);
            // item所在的列
            int column = position % mSpanCount;
            // Every item gets the same top space; this fragment passes 0.
            outRect.top = mVMargin;
            if (hasLeftRightMargin) {
                outRect.left = mHMargin - column * mHMargin / mSpanCount;
                outRect.right = (column + 1) * mHMargin / mSpanCount;
            } else {
                outRect.left = column * mHMargin / mSpanCount;
                outRect.right = mHMargin - (column + 1) * mHMargin / mSpanCount;
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onLoadData(boolean isRefresh) {
        // A refresh goes back to the loading state and asks with createTime 0 and action type 1;
        // load-more sends the last item's create time with action type 4, so the next page is
        // anchored at the oldest card shown.
        if (isRefresh) {
            stateFrameLayout.setState(1);
            requestData(false, 0L, 1);
        } else {
            BaseMoodInfo moodInfo = adapter.getLastMoodInfo();
            if (moodInfo != null) {
                requestData(false, moodInfo.getCreateTime(), 4);
            } else {
                // With no last item there is nothing to page from, so load-more ends and is turned
                // off.
                loadFinish(false);
            }
        }
    }

    @Override
    public boolean isInitLoading() {
        // Counts as loading before the view exists as well as while the state page shows state 1.
        return stateFrameLayout == null || stateFrameLayout.getState() == 1;
    }

    /**
     * Supplies the grid's cards, the image options they use, and a single click listener shared by
     * every card.
     */
    class NewAdapter extends BaseMoreAdapter<BaseMoodInfo> {

        private final DisplayImageOptions coverImageOptions;
        private final DisplayImageOptions headerImageOptions;

        NewAdapter(Context context) {
            // Covers are drawn with rounded corners of padding_normal and a default mood image;
            // avatars are drawn as circles with a default head image.
            coverImageOptions = LoadImageUtils.getBuilder(R.drawable.personalpage_mood_default)
                    .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.padding_normal)))
                    .build();
            headerImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                    .setDuplicateLoadUriToDisplay(false)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
        }

        /**
         * The listener tells clicks apart by view id and reads tag_0 to find its target: on the
         * card root it holds the Integer position, and on the avatar it holds the BaseUserEntity.
         */
        private final OnBaseClickListener clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                final int id = v.getId();
                if (id == R.id.item_root) {
                    int normPosition = (Integer) v.getTag(R.id.tag_0);
                    toDetail(normPosition);
                } else if (id == R.id.user_avatar) {
                    Object user = v.getTag(R.id.tag_0);
                    if (user != null) {
                        openUserPanel((BaseUserEntity) user);
                    }
                }
            }
        };

        /**
         * The index comes from getNorItemCount minus one; onLoadData treats a null result as
         * having nothing to page from.
         */
        BaseMoodInfo getLastMoodInfo() {
            return getItem(getNorItemCount() - 1);
        }

        /**
         * Only the first item whose feed id matches is changed, and only if it is not yet liked,
         * so a repeated like never counts twice. The refresh uses the item count read before the
         * loop.
         */
        void onMoodLick(String feedId) {
            int itemCount = getItemCount();
            for (int i = 0; i < getMData().size(); i++) {
                BaseMoodInfo moodInfo = (BaseMoodInfo) getMData().get(i);
                if (moodInfo != null && TextUtils.equals(moodInfo.getFeedId(), feedId)) {
                    if (!moodInfo.isLike()) {
                        moodInfo.setIsLike(true);
                        moodInfo.setLikeCount(moodInfo.getLikeCount() + 1);
                        notify(itemCount);
                    }
                    break;
                }
            }
        }

        /**
         * Two columns share the screen width minus 35dp. For example, on a 1080px screen at
         * density 3: (1080 - 105) / 2 = 487px, with integer division dropping the half pixel.
         */
        private final int itemWidth = (DeviceConfig.displayWidthPixels() - DipPxConversion.dip2px(35)) / 2;

        @Override
        public RecyclerView.ViewHolder createHolder(@NonNull View itemView, int viewType) {
            return new ViewHolder(itemView);
        }

        @Override
        public void convert(@NonNull RecyclerView.ViewHolder holder, int position, BaseMoodInfo item) {
            ViewHolder moodViewHolder = (ViewHolder) holder;
            moodViewHolder.bindData(item, position);
        }

        @Override
        public int getLayoutId(int itemViewType) {
            return R.layout.new_scenario_item_layout;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView bgView;
            private final BaseTextView likeCountTv;
            private final ImageView headerImage;
            private final BaseTextView timeTv;
            private final NicknameView nickName;
            private final View onLineFlag;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                // Fixes each card and its cover to itemWidth so both columns come out the same
                // width whatever the layout file says.
                itemView.getLayoutParams().width = itemWidth;
                bgView = itemView.findViewById(R.id.UserMoodListAdapter_bg_iv1);
                ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ConstraintLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.width = itemWidth;
                likeCountTv = (BaseTextView) itemView.findViewById(R.id.UserMoodListAdapter_like_count_tv1);
                headerImage = itemView.findViewById(R.id.user_avatar);
                timeTv = itemView.findViewById(R.id.time_tv);
                nickName = itemView.findViewById(R.id.user_nickname);
                onLineFlag = itemView.findViewById(R.id.online_flag);

                // Clicks on the root and the avatar go to the shared listener, which reads the
                // tags set in bindData.
                itemView.setOnClickListener(clickListener);
                headerImage.setOnClickListener(clickListener);
                // The nickname is given 50dp less than the card width, leaving room beside it for
                // the avatar.
                nickName.setMaxWidth(itemWidth - DipPxConversion.dip2px(50));
            }

            public void bindData(BaseMoodInfo info, int position) {
                if (info == null) {
                    return;
                }
                // The position and user are stored on the views so the shared listener can find
                // them, since recycled views are rebound with new items.
                itemView.setTag(R.id.tag_0, position);
                headerImage.setTag(R.id.tag_0, info.getUser());
                ImageLoader.ins().displayImage(info.getCover(), bgView, coverImageOptions);
                ImageLoader.ins().displayImage(info.getUser().getPortrait(), headerImage, headerImageOptions);
                likeCountTv.setText(String.valueOf(info.getLikeCount()));

                BaseUserEntity user = info.getUser();
                nickName.setNickname(user);

                // The dot is green when the poster is online and grey otherwise.
                onLineFlag.setBackground(ContextCompat.getDrawable(onLineFlag.getContext(),
                        info.isOnLine() ? R.drawable.circle_point_green : R.drawable.circle_point_grey));

                // The post time is formatted from the same create time that load-more uses as its
                // paging anchor.
                timeTv.setText(TimeFormat.getCommonFormatTime1(timeTv.getContext(), info.getCreateTime()));

            }
        }
    }
}
