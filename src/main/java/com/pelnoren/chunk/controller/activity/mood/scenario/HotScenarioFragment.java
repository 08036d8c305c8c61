/*
 * Loads and shows a paged mood list for one scenario through presenter.requestScenarioHot, using
 * the id and type taken from the fragment arguments. When the app reports a current room type,
 * autoplay is off and a stream listener pauses playback once the stream enters push mode.
 * clickCanPlay decides by room type whether a tapped video may play. In a normal room it sets a
 * play mute intercept once, and onDestroyView clears it. Detail pages open through an activity
 * result launcher whose result updates the gift price, comment count and like state in the
 * adapter.
 */
package com.pelnoren.chunk.controller.activity.mood.scenario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoView;
import com.pelnoren.chunk.controller.activity.mood.IMoodEffectGift;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity;
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.StreamConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.fragment.mood.BaseMoodListFragment;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 场景任务热门页面
 */
public class HotScenarioFragment extends BaseMoodListFragment {

    /**
     * These are read from the "scenario_id" and "scenario_type" arguments and stay 0 when no
     * arguments were given.
     */
    private int scenarioId;
    private int scenarioType;

    /**
     * Captured once in onViewCreated. It is null when the status config is missing or reports no
     * room, and clickCanPlay branches on it.
     */
    private RoomConfig.RoomTypeEnum mRoomType;

    /**
     * Registered only when a room type was present. It pauses the adapter whenever the reported
     * status counts as push mode.
     */
    private final StreamManager.StreamStatusListener streamStatusListener = new StreamManager.StreamStatusListener() {
        @Override
        public void onStreamStatusChanged(int status) {
            if (StreamConfig.StreamMode.isPushMode(status)) {
                moodAdapter.pause();
            }
        }
    };

    /**
     * 是否执行了静音拦截操作
     */
    private boolean payMuteIntercept = false;

    /**
     * Only a RESULT_OK result with data is applied, and all updates are keyed by the "mood_id"
     * extra. Gift price applies only above 0, comment count only above 0, and like state only when
     * the "data" mood is non-null.
     */
    private final ActivityResultLauncher<Intent> mStartActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (null == data) return;
            BaseMoodInfo moodInfo = data.getParcelableExtra("data");
            String moodId = data.getStringExtra("mood_id");
            int commentNum = data.getIntExtra("mood_comment_num", 0);
            long moodDetailGiftPrice = data.getLongExtra("mood_detail_gift_price", 0);
            if (moodDetailGiftPrice > 0) {
                if (null != moodAdapter) {
                    moodAdapter.refreshMoodGiftPrice(moodId, moodDetailGiftPrice);
                }
            }
            if (commentNum > 0) {
                if (null != moodAdapter) {
                    moodAdapter.commentMood(moodId, commentNum);
                }
            }
            if (null != moodInfo) {
                if (null != moodAdapter) {
                    moodAdapter.likeMood(moodId, moodInfo.getLikeCount(), moodInfo.isLike());
                }
            }
        }
    });

    /**
     * The ids are read when the arguments are assigned, so they are already set when onViewCreated
     * sends the first request.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (null != args) {
            scenarioId = args.getInt("scenario_id");
            scenarioType = args.getInt("scenario_type");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // Room presence is decided before super.onViewCreated runs: a room means autoPlay false
        // plus the stream listener, and no room means autoPlay true.
        mRoomType = null == appStatusConfig ? null : appStatusConfig.getCurrentRoomType();
        if (mRoomType != null) {
            autoPlay = false;
            StreamManager.ins().addStreamStatusListener(streamStatusListener);
        } else {
            autoPlay = true;
        }
        super.onViewCreated(view, savedInstanceState);
        // 设置尾部留空
        mRecyclerView.setClipToPadding(false);
        // Only the bottom padding is replaced, with 75dp converted to pixels; the left, top and
        // right padding are kept.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), DipPxConversion.dip2px(75.0f));
        showRefreshLoading();
        // The first load starts at 0 with load type 1, the same request that onRetry and a refresh
        // in onLoadData send.
        requestData(false, 0, 1);
    }

    @Override
    protected int adapterType() {
        return 3;
    }

    @Override
    protected void initEmptyView() {
        BaseTextView textView = mStateFrameLayout.findViewById(R.id.moodListEmptyText);
        textView.setText(R.string.mood_scenario_hot_empty);
    }

    @Override
    protected void addMoodClickEvent() {
    }

    @Override
    public void onRecyclerViewPullUpToRefresh() {
        // Loading more continues from the current item count with type 4. For example, 20 items
        // gives requestData(false, 20, 4). An empty list instead sends addPerson true from 0 with
        // type 1.
        int count = moodAdapter.getItemCount();
        requestData(count == 0, count, count > 0 ? 4 : 1);
    }

    @Override
    public void simulatePullDownToRefresh() {
    }

    @Override
    public void request(int dataType) {
        requestData(false, 0, dataType);
    }

    private void requestData(boolean addPerson, int start, int loadDataType) {
        presenter.requestScenarioHot(scenarioId, scenarioType, addPerson, start, loadDataType);
    }

    @Override
    public void onRefreshRecycleView(int loadDataType) {
        // Only load types 1 and 3 jump back to the top. Other types, such as the 4 used when
        // loading more, keep the scroll position.
        if ((loadDataType == 1 || loadDataType == 3) && null != mRecyclerView) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onRetry() {
        onBeforeRequest();
        requestData(false, 0, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending TREND_REQUEST_DATA is consumed and pauses the current item. Otherwise
        // resumeContinue restores playback with its saved status and clears both flags, while
        // pauseContinue alone is only cleared.
        if (TREND_REQUEST_DATA) {
            TREND_REQUEST_DATA = false;
            scrollListener.autoPauseAtPosition(scrollListener.currentPosition);
        } else {
            if (resumeContinue) {
                resumeContinue = false;
                pauseContinue = false;
                scrollListener.autoPlayAtPositionWithSavedStatus(scrollListener.currentPosition);
            } else if (pauseContinue) {
                pauseContinue = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current item is paused when playback was meant to continue or the page is not
        // showing.
        if (resumeContinue || !isPageShowing) {
            scrollListener.autoPauseAtPosition(scrollListener.currentPosition);
        }
    }

    public void onMoodLick(String moodId) {
        if (null != moodAdapter) moodAdapter.onMoodLick(moodId);
    }

    @Override
    public boolean clickCanPlay(String moodId, String videoPath) {
        boolean clickCanPlay = true;
        // No room (null) skips every check and allows play. Voice chat and the two flash room
        // types always block with a dialog, and grab rooms block with their own message. A normal
        // room allows play unless the stream is in push mode.
        if (mRoomType != RoomConfig.RoomTypeEnum.VoiceChat && mRoomType != RoomConfig.RoomTypeEnum.FlashCarousel && mRoomType != RoomConfig.RoomTypeEnum.FlashDuet) {
            if (mRoomType == RoomConfig.RoomTypeEnum.Grab) {
                if (getActivity() != null) {
                    DialogHint.make(DialogConfig.Type.UnCancelable, getActivity(), R.string.mood_detail_not_workable_in_grab_room, R.string.mood_plaza_more_option_delete_positive, null).show();
                }
                clickCanPlay = false;
            } else if (mRoomType == RoomConfig.RoomTypeEnum.Normal) {
                if (!StreamConfig.StreamMode.isPushMode(StreamManager.ins().getCurrentStreamStatus())) {
                    // The intercept is set at most once per view. The flag records it, so
                    // onDestroyView clears only an intercept this fragment set.
                    if (!payMuteIntercept) {
                        RoomManager roomManager = RoomManager.currentNullableInstance();
                        if (null != roomManager) {
                            payMuteIntercept = true;
                            roomManager.setPlayMuteIntercept();
                        }
                    }
                } else {
                    if (getActivity() != null) {
                        DialogHint.make(DialogConfig.Type.UnCancelable, getActivity(), R.string.mood_detail_video_not_workable_in_recording, R.string.mood_plaza_more_option_delete_positive, null).show();
                    }
                    clickCanPlay = false;
                }
            }
        } else {
            // 语聊房/快闪房中，视频不能被播放，直接拦截
            FragmentActivity activity = getActivity();
            if (null != activity) {
                DialogHint.make(DialogConfig.Type.UnCancelable, activity, R.string.mood_detail_video_not_workable_in_recording, R.string.mood_plaza_more_option_delete_positive, null).show();
            }
            clickCanPlay = false;
        }
        // Before play is allowed, the item at the current scroll position is unselected if it
        // holds a different video.
        if (clickCanPlay) {
            MoodVideoView adapterMoodView = moodAdapter.getCurrentMoodView(scrollListener.currentPosition);
            if (null != adapterMoodView && !adapterMoodView.isCurrentVideo(moodId, videoPath, 0)) {
                adapterMoodView.onUnselected();
            }
        }
        return clickCanPlay;
    }

    @Override
    public boolean onVideoClickToDetailActivity(BaseMoodInfo moodInfo, int position) {
        boolean result = true;
        Context context = getContext();
        if (null != context) {
            // isMoodDetailActivity is marked before launching. Without a context nothing is
            // launched and false is returned.
            isMoodDetailActivity = true;
            MoodDetailV2Activity.startMoodDetailV2ActivityForResult(context, moodInfo, MoodDetailV2Type.FROM_SCENARIO, position, mStartActivityLauncher);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onViewCanTouchIntercept(boolean intercept) {
    }

    @Override
    public void onDestroyView() {
        RoomManager roomManager = RoomManager.currentNullableInstance();
        // The intercept is cleared only if a room manager still exists and this fragment set it.
        // The flag is reset either way.
        if (null != roomManager && payMuteIntercept) {
            roomManager.clearPlayMuteIntercept();
        }
        payMuteIntercept = false;
        super.onDestroyView();
        // The listener is removed even when onViewCreated never added it because there was no
        // room.
        StreamManager.ins().removeStreamStatusListener(streamStatusListener);
    }

    @Override
    public void onSendEffectGift(String moodId, ArrayList<GiftSendEntity> giftSends) {
        FragmentActivity activity = getActivity();
        // The gift send goes ahead only when checkRun passes and the host activity implements
        // IMoodEffectGift; otherwise it is dropped.
        if (checkRun(activity) && activity instanceof IMoodEffectGift) ((IMoodEffectGift) activity).onSendEffectGift(moodId, giftSends);
    }

    @Override
    public void refreshMoodGiftPrice(String moodId, long moodGiftPrice) {
        moodAdapter.refreshMoodGiftPrice(moodId, moodGiftPrice);
    }

    @Override
    public void onLoadData(boolean isRefresh) {
        // A refresh sets the state layout to 1 and reloads from 0 with type 1. Otherwise loading
        // continues from the current item count with type 4.
        if (isRefresh) {
            mStateFrameLayout.setState(1);
            requestData(false, 0, 1);
        } else {
            requestData(false, moodAdapter.getItemCount(), 4);
        }
    }
}
