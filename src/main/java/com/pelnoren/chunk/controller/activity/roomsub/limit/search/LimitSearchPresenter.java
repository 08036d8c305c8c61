/*
 * Connects the limit search view to LimitSearchModel and also handles previews of the original
 * recording. searchType is read from the intent, defaulting to "beat", and the presenter registers
 * itself as all three of the model's callbacks. For song searches it requests the collected ids at
 * once, and search, favourite and select results come back through its callback methods to the
 * view or the view's callbacks. A preview plays a range of the original recording through
 * MediaPlayerManager and mutes room playback while it runs. The mute is cleared on pause, stop,
 * end or error, and playback stops whenever the page stops. The presenter registers as a play
 * listener when the view is created and unregisters when it is destroyed.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.accompany.MoodAccompanyDetailActivity2;
import com.pelnoren.chunk.controller.activity.mood.feedback.FeedbackToWebHelp;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.media.v55.MediaPlayListener;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.party.R;

import java.util.List;

/**
 * @Description:直播间搜索中间层
 */
public class LimitSearchPresenter extends LimitSearchContract.IPresenterSubscribe implements LimitSearchContract.IModelSubscribe.SearchCallback, LimitSearchContract.IPresenterSubscribe.RequestSelectDataCallback, LimitSearchContract.IPresenterSubscribe.RequestCollectDataCallback, MediaPlayListener {

    /**
     * The first resume only clears this flag; later resumes, such as returning from a detail page,
     * ask the view to refresh its data.
     */
    private boolean isFirst = true;

    /**
     * "beat" selects song mode, and any other value selects singer mode.
     */
    private String searchType; //搜索的类型

    /**
     * Set when the collected-ids request completes and passed into every later song search.
     */
    private boolean isRequestCollectDataSuccess;//是否请求收藏数据成功

    /**
     * True only while this presenter has set the room's play mute intercept, so the intercept is
     * cleared once and only if this presenter set it.
     */
    private boolean isRoomMute;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean needFinish, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, needFinish, savedInstanceState);
        if (intent != null && intent.hasExtra("searchType")) {
            searchType = intent.getStringExtra("searchType");
        } else {
            searchType = "beat";//默认是歌曲
        }
        // The callbacks are registered before the collected-ids request below, so its completion
        // reaches onRequestSuccess.
        mModel.setCallback(this);
        mModel.setCollectDataCallback(this);
        mModel.setRequestSelectDataCallback(this);
        // Collected ids only matter for song results, so singer mode skips the request.
        if (TextUtils.equals(searchType, "beat")) {
            mModel.requestCollectedAccompanyIds(mView.onProvideViewInstance());//获取收藏的伴奏id信息
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Paired with playPageDestroy and unRegisterPlayListener in onIViewDestroyed.
        MediaPlayerManager.ins().playPageCreate();
        MediaPlayerManager.ins().registerPlayListener(this);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        if (!isFirst) {
            mView.onNotifyData();
        }
        isFirst = false;
    }

    @Override
    public String receivedSearchConfig() {
        return searchType;
    }

    @Override
    public int provideEditTextHintString() {
        return TextUtils.equals("beat", searchType) ?
                R.string.room_search_song :
                R.string.room_search_singer;
    }

    @Override
    public void requestSearchBeat(String sourceKeyword, int offset, boolean showLoading, String words) {
        // Only shows the loading state; the mode decides whether the song or the singer request is
        // made.
        if (showLoading) {
            mView.showLoading();
        }
        if (TextUtils.equals("beat", searchType)) {
            mModel.requestSearchSong(mView.onProvideViewInstance(), words, sourceKeyword, offset, isRequestCollectDataSuccess);
        } else {
            mModel.requestSearchSinger(mView.onProvideViewInstance(), words, sourceKeyword, offset);
        }
    }

    @Override
    public void setSearchCallback(LimitSearchContract.IViewSubscribe.SearchCallback callback) {
        super.setSearchCallback(callback);
        searchCallback = callback;
    }

    @Override
    public void onItemCheckClicked(AccompanyInfo accompanyInfo) {
        mModel.onItemCheckClicked(accompanyInfo, searchType);
    }

    @Override
    public void onRequestSearchSucceed(String sourceKeyword, List<AccompanyInfo> dataList, int offset) {
        if (searchCallback != null) {
            searchCallback.onRequestSearchSucceed(sourceKeyword, dataList, offset);
        }
    }

    @Override
    public void onRequestSearchFailed(String sourceKeyword, int offset, int resultCode, String errorMsg) {
        // On failure the view's callback is told first, then the server's error message is shown
        // as a toast whether or not a callback is set.
        if (searchCallback != null) {
            searchCallback.onRequestSearchFailed(sourceKeyword, offset, resultCode, errorMsg);
        }
        mView.onReceivedToastNotify(errorMsg);
    }

    @Override
    public void requestCollectBeat(AccompanyInfo accompanyInfo) {
        mModel.requestCollectBeat(mView.onProvideViewInstance(), accompanyInfo);
    }

    @Override
    public void feedBackEmptySearch(String keyword) {
        FeedbackToWebHelp.INSTANCE.startFeedbackToWeb(mView.onProvideViewInstance(), keyword);
    }

    //----------------------http回调start-----------------------
    @Override
    public void onRequestSuccess() {
        // From here on, song searches pass true for collected data.
        isRequestCollectDataSuccess = true;
        if (requestCollectDataCallback != null) {
            requestCollectDataCallback.onRequestSuccess();
        }
    }

    @Override
    public void onCollectSuccess(AccompanyInfo accompanyInfo) {
        if (requestCollectDataCallback != null) {
            requestCollectDataCallback.onCollectSuccess(accompanyInfo);
        }
    }

    @Override
    public void onCollectFail(int resultCode, String errMsg) {
        Activity activity = (Activity) mView.onProvideViewInstance();
        // The tip is built as title part 1, then the VIP favourite limit in colour, then title
        // part 2. The confirm action opens VipShopActivity, and the cancel button has no action.
        if (resultCode == 350005) {//收藏歌曲超过限制，需要提示用户开通会员
            String rawTipsStr = activity.getString(R.string.accompany_collect_vip_max_limit_title_1);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(rawTipsStr);
            // The span covers exactly the appended number; for example, a 10-character first part
            // followed by "50" colours positions 10 to 12. SPAN_EXCLUSIVE_EXCLUSIVE keeps the text
            // appended afterwards uncoloured.
            int startPoint = spannableString.length();
            String collectNum = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
            spannableString.append(collectNum);
            int endPoint = spannableString.length();
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c)), startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2));
            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, spannableString,
                    R.string.accompany_collect_open_vip, new HintAction() {
                        @Override
                        public void onAction() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("Origin", 20);
                            Intent intent = new Intent(activity, VipShopActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            // Passing 0 for both animations opens the shop without a transition.
                            activity.overridePendingTransition(0, 0);
                        }
                    }, R.string.accompany_collect_not_open_vip, null)
                    .show();
        } else if (resultCode == 350002) {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed_by_fulled);
        } else {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
        }
    }

    @Override
    public void onSelectSuccess(AccompanyInfo accompanyInfo) {
        selectDataCallback.onSelectSuccess(accompanyInfo);
    }

    @Override
    public void onSelectFail(int maxAllowSize) {
        // maxAllowSize is used both as the plural quantity and as the format argument; for 5 it
        // picks the form for 5 and inserts "5".
        int stringsId = 0;
        switch (searchType) {
            case "beat":
                stringsId = R.plurals.room_search_count_limited_songs;
                break;
            default:
                stringsId = R.plurals.room_max_count_limited_singer;
                break;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) mView.onProvideViewInstance();
        // Nothing is shown if the page is gone or closing.
        if (fragmentActivity == null || fragmentActivity.isFinishing()) {
            return;
        }
        mView.onReceivedToastNotify(fragmentActivity.getResources().getQuantityString(stringsId, maxAllowSize, maxAllowSize));
    }

    //----------------------http回调end-----------------------
    private synchronized void clearRoomMuteIntercept() {
        if (isRoomMute) {
            isRoomMute = false;
            final RoomManager manager = RoomManager.currentNullableInstance();
            if (manager != null) {
                manager.clearPlayMuteIntercept();
            }

        }
    }


    @Override
    public void stopPlay() {
        MediaPlayerManager.ins().stopPlayback();
        clearRoomMuteIntercept();
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo accompanyInfo) {
        // Only items with a positive beat id open the detail page, so singer-only results are
        // ignored.
        if (accompanyInfo != null && accompanyInfo.getBeatId() > 0) {
            MoodAccompanyDetailActivity2.openWithBeatInfo(mView.onProvideViewInstance(), accompanyInfo.getBeatId(), AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT,null);
        }
    }


    @Override
    protected void onIViewStopped() {
        super.onIViewStopped();
        // Stopping the page always stops playback and releases the room mute.
        stopPlay();
    }

    @Override
    protected void onIViewDestroyed() {
        MediaPlayerManager.ins().playPageDestroy();
        MediaPlayerManager.ins().unRegisterPlayListener(this);
        super.onIViewDestroyed();
    }


    @Override
    public void playOrPauseOriginal(AccompanyInfo accompanyInfo) {
        Activity activity = (Activity) mView.onProvideViewInstance();
        if (activity.isFinishing()) {
            return;
        }
        final AccompanyInfo dataEntity = accompanyInfo;
        if (dataEntity == null || TextUtils.isEmpty(dataEntity.getOriginalBeatUrl())) {//原唱资源为空
            return;
        }
        // Inside a room, the current user may not preview when first in the mic sequence, when
        // first as duet deputy, when on a seat, or when the room type is VoiceChat. Outside a room
        // these checks and the mute are skipped.
        final RoomManager manager = RoomManager.currentNullableInstance();//干掉麦序第一个人的原唱播放
        if (manager != null) {
            MembersAndMicSequenceManager micManager = manager.getMembersAndMicSequenceManager();

            if (micManager.isMicSequenceFirstUser(BaseUserConfig.ins().getUserIdInt()) ||
                    micManager.isMicSequenceFirstDuetDeputyUser(BaseUserConfig.ins().getUserIdInt())) {//在麦序第一个人(主麦)

                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.accompany_can_not_play_hint,
                        R.string.confirm, null)
                        .show();
                return;
            }
            final boolean isSelfOnSeat = manager.getVoiceSeatsManager().isSelfOnSeat();
            if (isSelfOnSeat) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.accompany_can_not_play_hint,
                        R.string.confirm, null)
                        .show();
                return;
            }
            AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
            if (statusConfig != null && statusConfig.getCurrentRoomType() == RoomConfig.RoomTypeEnum.VoiceChat) {//语音房
                DialogHint.make(DialogConfig.Type.UnCancelable, 1, activity, R.string.accompany_can_not_play_hint,
                        R.string.mood_plaza_more_option_delete_positive, null)
                        .show();
                return;
            }
            // Before a start, the room's playback is muted once; when pausing, the mute is
            // released.
            if (!dataEntity.isPlaying()) {
                if (!isRoomMute) {
                    isRoomMute = true;
                    manager.setPlayMuteIntercept();
                }
            } else {
                clearRoomMuteIntercept();
            }
        }
        if (dataEntity.isPlaying()) {
            dataEntity.setPlaying(false);
            clearRoomMuteIntercept();
            MediaPlayerManager.ins().pausePlayback();
            mView.onReceivePlayStartOrPause(dataEntity.getBeatId(), false);
        } else {
            dataEntity.setPlaying(true);
            int deputyTime = dataEntity.getDeputy();
            final int halfTime = dataEntity.getHalf();
            // Preview range example: with prelude 20000, deputy 60000 and half 45000, deputy
            // becomes 45000, so the start is 45000; the end equals the start and so becomes 0.
            // With prelude 2000, deputy 0 and half 50000, the start is max(0, -1000) = 0 and the
            // end is 50000.
            int seekEnd = 0;
            int seekStart = Math.max(0, dataEntity.getPreludeTime() - 3000);
            deputyTime = (deputyTime > 0 && halfTime > 0) ? Math.min(deputyTime, halfTime) : deputyTime;
            seekStart = (deputyTime > 0) ? deputyTime : seekStart;
            seekEnd = (halfTime > 0 && halfTime != seekStart) ? Math.max(seekStart, halfTime) : 0;
            // The beat id is passed as the key string, and onPlayStateChange parses it back to
            // find the item.
            MediaPlayerManager.ins().playRange(dataEntity.getOriginalBeatUrl(), String.valueOf(dataEntity.getBeatId()), seekStart, seekEnd, LimitSearchPresenter.this.hashCode(), false);
            mView.onReceivePlayStartOrPause(dataEntity.getBeatId(), true);
        }
    }


    @Override
    public void onPlayStateChange(String key, String songName, int playState, int playStateExtra, Object... extra) {
        Activity activity = (Activity) mView.onProvideViewInstance();
        if (activity.isFinishing()) {
            return;
        }
        switch (playState) {
            case 6:
            case 7:
                // View updates are posted to the UI thread; a key that isn't a number reports beat
                // id 0.
                activity.runOnUiThread(() -> {
                    int beatId = 0;
                    try {
                        beatId = Integer.parseInt(key);
                    } catch (NumberFormatException e) {
                    }
                    clearRoomMuteIntercept();
                    mView.onReceivePlayStartOrPause(beatId, false);
                });
                break;
            case -2:
            case -1:
                // Handled like 6 and 7, with the play-original failure toast added.
                activity.runOnUiThread(() -> {
                    int beatId = 0;
                    try {
                        beatId = Integer.parseInt(key);
                    } catch (NumberFormatException e) {
                    }
                    clearRoomMuteIntercept();
                    mView.onReceivePlayStartOrPause(beatId, false);
                    mView.onReceivedToastNotify(R.string.accompany_play_original_failed);
                });
                break;
        }
    }


    /**
     * Progress, cache, seek and media-info events are not used by this page.
     */
    @Override
    public void onProgressChange(String key, String songName, int currentPosition, int duration, int cachePosition, int state) {

    }

    @Override
    public void onCacheProgressChange(String key, String songName, int progress) {

    }

    @Override
    public void onSeekResult(String key, String songName, int position, boolean seekResult) {

    }

    @Override
    public void onCurrentMediaInfoChange(String key, String songName) {

    }
}
