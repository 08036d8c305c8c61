/*
 * Shows the current room's restricted accompaniment list, either songs or singers, and handles
 * choosing, replacing, collecting and previewing entries. Intent extras set the operate mode, an
 * optional mic-queue entry to replace, and the restriction mode. onIViewCreated then wires the
 * model callbacks, the collect subscription and the media listener, and fetches restricted data
 * for the current room. Every asynchronous result comes back through the callback methods and is
 * forwarded to mView. Previewing the original audio mutes room playback through RoomManager,
 * tracked by isRoomMute, and the stop, pause and failure paths undo that mute through
 * clearRoomMuteIntercept.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.mood.accompany.MoodAccompanyDetailActivity2;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomAccompanyAndMicActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanySingerDetailActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.media.v55.MediaPlayListener;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanyRestrictEntity;
import com.pelnoren.chunk.model.accompany.AccompanySingersInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;
import com.pelnoren.party.R;

/**
 * Acts as presenter and also as callback for the restrict model, the common accompany model, the
 * collect manager and the media player, so all of their results arrive in this one object and
 * share its fields.
 */
public class AccompanyRestrictPresenter extends AccompanyRestrictContract.IPresenter implements AccompanyRestrictContract.IModel.IModelCallback, AccompanyCommonModel.AccompanyCommonCallback, AccompanyCollectManager.AccompanyCollectStatusSubscriber, MediaPlayListener {

    /**
     * Stays ACCOMPANY_DEFAULT unless the intent carries "accompany_operate". It is handed to
     * RecordController and to the singer and detail screens.
     */
    private AccompanyOperateEnum mOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT;
    /**
     * Supplies serverTypeValue for the restrict request, and is compared against the restrict type
     * the server returns.
     */
    private RoomConfig.RoomRestrictMode mRoomLimit = RoomConfig.RoomRestrictMode.Songs;
    /**
     * When non-null, a click replaces this mic-queue entry instead of requesting a new mic song.
     */
    private MicQueueUserEntity mReplaceSong;
    private AccompanyCommonModel mCommonModel;
    private Subscription mSubscriber;

    /**
     * Set only in playOrPauseOriginal and reset only in clearRoomMuteIntercept, so the room mute
     * is applied and cleared at most once per preview.
     */
    private boolean isRoomMute = false; //试听原唱时房间是否已静音

    @Override
    protected void onIViewReceivedIntent(Intent newIntent, boolean isFirstCreated, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(newIntent, isFirstCreated, savedInstanceState);
        if (null != newIntent) {
            Bundle bundle = newIntent.getExtras();
            if (null != bundle && !bundle.isEmpty()) {
                if (bundle.containsKey("accompany_operate")) {
                    mOperateEnum = AccompanyOperateEnum.check(bundle.getInt("accompany_operate"));
                }
                if (bundle.containsKey("song_bean")) {
                    mReplaceSong = bundle.getParcelable("song_bean");
                }
                if (bundle.containsKey("room_sing_restrict")) {
                    mRoomLimit = RoomConfig.RoomRestrictMode.look(bundle.getInt("room_sing_restrict"));
                }
            }
        }
    }

    @Override
    protected void onIViewCreated() {
        // With no activity (fragment detached), nothing is wired: no listener, no subscription, no
        // request.
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (null != activity) {
            // playPageCreate and registerPlayListener are paired with playPageDestroy and
            // unRegisterPlayListener in onIViewDestroyed.
            MediaPlayerManager.ins().playPageCreate();
            MediaPlayerManager.ins().registerPlayListener(this);
            RecordController.getInstance().setOperateEnum(mOperateEnum);
            // Callbacks are set before any request is issued, so every response has a receiver.
            mModel.setCallback(this);
            mCommonModel = new AccompanyCommonModel();
            mCommonModel.setCallback(this);
            mCommonModel.requestCollectedAccompanyIds(activity);
            mSubscriber = AccompanyCollectManager.ins().subscribe(this);
            requestRestrictData();
        }
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // Refreshes on every resume, so changes made on screens opened from here show when the
        // user returns.
        mView.onRefreshData();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (null != appStatusConfig) {
            // Records "limitBeat" for Songs mode and "limitSinger" for any other mode as the
            // current accompany source.
            appStatusConfig.setCurrentRoomAccompanySource(mRoomLimit == RoomConfig.RoomRestrictMode.Songs ? "limitBeat" : "limitSinger");
        }
    }

    @Override
    protected void onIViewStopped() {
        super.onIViewStopped();
        // Stopping also clears the room mute, so room audio is not left muted while the page is
        // hidden.
        onStopPlayback();
    }

    @Override
    protected void onIViewDestroyed() {
        // Unsubscribes before super so collect-status notifications stop reaching a destroyed
        // view.
        if (null != mSubscriber) {
            mSubscriber.unsubscribe();
            mSubscriber = null;
        }
        MediaPlayerManager.ins().playPageDestroy();
        MediaPlayerManager.ins().unRegisterPlayListener(this);
        super.onIViewDestroyed();
    }

    /**
     * Acts only if this presenter set the mute. It resets the flag first, so repeated calls from
     * lifecycle, UI and player paths do nothing after the first.
     */
    private synchronized void clearRoomMuteIntercept() {
        if (isRoomMute) {
            isRoomMute = false;
            RoomManager roomManager = RoomManager.currentNullableInstance();
            if (null != roomManager) {
                roomManager.clearPlayMuteIntercept();
            }
        }
    }

    @Override
    public AccompanyOperateEnum onProvideOperate() {
        return mOperateEnum;
    }

    @Override
    public MicQueueUserEntity onProvideReplaceSong() {
        return mReplaceSong;
    }

    @Override
    public RoomConfig.RoomRestrictMode onProvideRoomRestrict() {
        return mRoomLimit;
    }

    @Override
    public void requestRestrictData() {
        // Loading is hidden again in both onRequestRestrictDataSuccess and
        // onRequestRestrictDataFail.
        mView.showLoading(true);
        RoomManager roomManager = RoomManager.currentNullableInstance();
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (null == roomManager || null == activity) {
            return;
        }
        // Sends the room id and the mode's server value; the result arrives in
        // onRequestRestrictDataSuccess or onRequestRestrictDataFail.
        mModel.requestRestrictData(activity, roomManager.getConfigurationManager().getRoomId(), mRoomLimit.serverTypeValue);
    }

    @Override
    public void collectAccompany(AccompanyInfo accompanyInfo) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (null != activity) {
            // Collects by beat id with type "beat". The outcome arrives in
            // onCollectAccompanySuccess or onCollectAccompanyFail.
            mCommonModel.collectAccompany(activity, accompanyInfo.getBeatId(), "beat", null);
        }
    }

    @Override
    public void cancelCollectedAccompany(AccompanyInfo accompanyInfo) {
        if (null == accompanyInfo) {
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (null != activity) {
            mCommonModel.cancelCollectAccompany(activity, accompanyInfo);
        }
    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo accompanyEntity, MicDuetParamEntity micDuetParamEntity) {
        boolean isAccapellaAccompany = AccompanyConfig.isAccapellaAccompany(accompanyEntity.getBeatId());
        //  房间模式为 合唱 且房间不支持清唱时，清唱伴奏不允许点唱
        if (isAccapellaAccompany) {
            RoomManager roomManager = RoomManager.currentNullableInstance();
            if (null != roomManager) {
                if (roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet && !roomManager.getConfigurationManager().isDuetRoomEnableSing()) {
                    mView.onReceivedToastNotify(R.string.accompany_sing_duet_is_not_support_default);
                    return;
                }
            }
        }
        // A pending replace target takes priority: it routes to the confirm-and-replace flow
        // instead of a new mic request.
        if (null != mReplaceSong) {
            requestReplaceSong(accompanyEntity, mReplaceSong, micDuetParamEntity);
        } else {
            requestMicSong(accompanyEntity, micDuetParamEntity);
        }
    }

    private void requestMicSong(AccompanyInfo accompanyInfo, MicDuetParamEntity micDuetParamEntity) {
        if (null == accompanyInfo) {
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        // Skips the request when the activity is gone or finishing, since the success path would
        // navigate from it.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        mCommonModel.requestSongMic(activity, accompanyInfo, micDuetParamEntity);
    }

    private void requestReplaceSong(AccompanyInfo accompanyInfo, MicQueueUserEntity currentSong, MicDuetParamEntity micDuetParamEntity) {
        if (null == currentSong || null == accompanyInfo) {
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // The current entry's accompany supplies the name shown in the confirmation title. Without
        // it the method returns and no dialog is shown.
        AccompanyEntity accompanyEntity = currentSong.getAccompany();
        if (null == accompanyEntity) {
            return;
        }
        // The replace request runs only when the user confirms; cancel has no action.
        DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, activity.getString(R.string.accompany_replace_song_title, accompanyEntity.convertAccompanyName()), R.string.confirm, () -> mCommonModel.requestReplaceSong(activity, currentSong, accompanyInfo, micDuetParamEntity), R.string.cancel, null).show();
    }

    @Override
    public void onOpenVip(int origin) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The caller's origin is passed under "Origin". overridePendingTransition(0, 0) removes
        // the enter animation.
        bundle.putInt("Origin", origin);
        Intent vipIntent = new Intent(activity, VipShopActivity.class);
        vipIntent.putExtras(bundle);
        activity.startActivity(vipIntent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void toEnterSingerDetail(AccompanySingersInfo accompanySingersInfo) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (null != accompanySingersInfo && null != activity) {
            // Forwards the operate mode and replace target so the singer screen continues the same
            // operation.
            AccompanySingerDetailActivity.openSingerDetailActivity(activity, mOperateEnum, mReplaceSong, accompanySingersInfo.getSingerId(), accompanySingersInfo.getName());
        }
    }

    @Override
    public void setReplaceSong(MicQueueUserEntity replaceSong) {
        // Passing null switches later clicks back to requesting a new mic song.
        this.mReplaceSong = replaceSong;
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo accompanyEntity) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        // Only positive beat ids open the detail screen.
        if (null == activity || null == accompanyEntity || accompanyEntity.getBeatId() <= 0) {
            return;
        }
        MoodAccompanyDetailActivity2.openWithBeatInfo(activity, accompanyEntity.getBeatId(), mOperateEnum, mReplaceSong);
    }

    @Override
    public void onStopPlayback() {
        MediaPlayerManager.ins().stopPlayback();
        clearRoomMuteIntercept();
    }

    // --- 数据模块回调Start --
    @Override
    public void onRequestRestrictDataSuccess(AccompanyRestrictEntity response) {
        // Loading is hidden first, even when the response is null or its type is unknown.
        mView.showLoading(false);
        if (null == response) {
            return;
        }
        RoomConfig.RoomRestrictMode roomRestrictMode = RoomConfig.RoomRestrictMode.look(response.getRestrictType());
        // A restrict type that look cannot map is ignored without updating the view.
        if (null == roomRestrictMode) {
            return;
        }
        if (mRoomLimit == roomRestrictMode) {
            // An empty list for the current mode shows the default hint, and the response is still
            // delivered. For example, Songs mode with an empty song list shows the hint and then
            // passes the response on.
            boolean isNeedHint = (roomRestrictMode == RoomConfig.RoomRestrictMode.Songs && CollectionUtils.isEmpty(response.getSongList())) || (roomRestrictMode == RoomConfig.RoomRestrictMode.Singers && CollectionUtils.isEmpty(response.getSingerList()));
            if (isNeedHint) {
                mView.onReceiveShowAccompanyDefaultHint();
            }
            mView.onReceiveRestrictDataSuccess(response);
        } else {
            // The server's mode differs from the local one, for example Songs locally and Singers
            // from the server, so the accompany activity is reopened in the server's mode.
            FragmentActivity activity = mView.onProvideViewInstance().getActivity();
            if (null != activity) {
                RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfRoomModeChange(activity, roomRestrictMode);
            }
        }
    }

    @Override
    public void onRequestRestrictDataFail(int errorCode, String msg) {
        mView.showLoading(false);
        mView.onReceiveRestrictDataFail(errorCode, msg);
    }
    // --- 数据模块回调end ---

    // --- 收藏模块回调start ---

    @Override
    public void onRequestCollectedAccompanyIdsSuccess() {
        mView.onReceiveCollectedAccompanyIdsSuccess();
    }
    // --- 收藏模块回调end ---

    // --- 点歌回调start ---

    @Override
    public void onRequestSongMicSuccess(boolean isRoomAccompany, RoomConfig.RoomSingCountMode singCountMode, AccompanyInfo accompanyEntity, MicDuetParamEntity micDuetParamEntity) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // Results that arrive while the app is in the background are dropped, so no navigation
        // happens then.
        if (SystemUtils.isAppBroughtToBackground()) {
            return;
        }
        mView.onReceiveNotifyItemChanged(accompanyEntity);
        // A room accompaniment or a ONE count mode goes straight to the room. Otherwise the view
        // is told with the avatar, a flag for beat id 0 with beat type 2, and a duet flag that is
        // false when micDuetParamEntity is null.
        if (isRoomAccompany || singCountMode == RoomConfig.RoomSingCountMode.ONE) {
            RoomActivity2.startActivityByAccompany(activity);
        } else {
            boolean isDuet = null != micDuetParamEntity && micDuetParamEntity.isDuet();
            mView.onNotifySongMicSuccess(accompanyEntity.getSingerAvatar(), accompanyEntity.getBeatId() == 0 && accompanyEntity.getBeatType() == 2, isDuet);
        }
    }

    @Override
    public boolean onRequestSongMicFail(int code, String msg) {
        // Returns true only for the two restrict codes, signalling that the failure was handled
        // here; any other code returns false.
        boolean isHandle = false;
        // 140030: 房间限制歌手，140031: 房间限制歌曲
        if (code == 140030 || code == 140031) {
            mView.onReceivedShowRoomRestrictWarning(() -> {
                // Computed when the user acts on the warning: 140030 opens Singers mode and 140031
                // opens Songs mode.
                RoomConfig.RoomRestrictMode roomRestrict = code == 140030 ? RoomConfig.RoomRestrictMode.Singers : RoomConfig.RoomRestrictMode.Songs;
                FragmentActivity activity = mView.onProvideViewInstance().getActivity();
                if (null != activity) {
                    RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfRoomModeChange(activity, roomRestrict);
                }
            });
            isHandle = true;
        }
        return isHandle;
    }

    // --- 点歌回调end ---

    // --- 换歌回调start ---
    @Override
    public void onRequestReplaceSongSuccess(ReplaceMicQueueResponseEntity replaceMicQueueResponseEntity, MicQueueUserEntity currentSong, AccompanyInfo accompanyEntity) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        RoomManager roomManager = RoomManager.currentNullableInstance();
        // Each of these must be present. The steps that follow toast, refresh the item, update the
        // local mic sequence with the response and the replaced entry, then notify the view with
        // the task and the duet flag.
        if (null == activity || activity.isFinishing() || null == roomManager || null == replaceMicQueueResponseEntity) {
            return;
        }
        mView.onReceivedToastNotify(R.string.accompany_replace_song_success);
        mView.onReceiveNotifyItemChanged(accompanyEntity);
        roomManager.modifyMicSequenceReplace(replaceMicQueueResponseEntity, currentSong);
        mView.onNotifyReplaceSongSuccess(replaceMicQueueResponseEntity.getTask(), isDuetRoom());
    }

    /**
     * False when there is no room manager.
     */
    private boolean isDuetRoom() {
        RoomManager roomManager = RoomManager.currentNullableInstance();
        return null != roomManager && roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet;
    }

    @Override
    public void onRequestReplaceSongFail(int code, String msg) {
        // The server message is toasted unless a branch below handles the code itself. 110043 and
        // 130021 keep the flag true, so the server text is still shown.
        boolean isShowMsg = true;
        if (code == 110041) {
            mView.onReceivedToastNotify(R.string.accompany_replace_song_disable);
            isShowMsg = false;
        } else if (code == 110042) {
            mView.onReceivedToastNotify(R.string.accompany_replace_song_fail_1);
            isShowMsg = false;
        } else if (code == 110044) {
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Failed, R.string.accompany_replace_song_fail_2);
            isShowMsg = false;
        } else if (code == 110043) {
            // 直接显示服务端返回的提示
        } else if (code == 130021) {
            // Besides showing the server text, this marks the user's VIP as expired in
            // BaseUserConfig.
            BaseUserConfig.ins().setVipExpires();
        } else if (code == 140030 || code == 140031) {
            mView.onReceivedShowRoomRestrictWarning(() -> {
                FragmentActivity activity = mView.onProvideViewInstance().getActivity();
                if (null != activity) {
                    RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfRoomModeChange(activity, code == 140030 ? RoomConfig.RoomRestrictMode.Singers : RoomConfig.RoomRestrictMode.Songs);
                }
            });
            isShowMsg = false;
        } else if (ErrorCodeConfig.hasBaseNetError(code)) {
            isShowMsg = false;
        }
        // An empty server message produces no toast.
        if (isShowMsg && !TextUtils.isEmpty(msg)) {
            mView.onReceivedToastNotify(msg);
        }
    }
    // --- 换歌回调end ---

    // --- 收藏中心回调start ---

    @Override
    public void onCollectAccompanySuccess(int beatId) {
        mView.onReceivedToastNotify(R.string.accompany_collect_success);
    }

    @Override
    public void onCollectAccompanyFail(int code, String msg) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null) {
            return;
        }
        // The text is title_1, then the VIP collect limit in the accent color, then title_2. The
        // span bounds come from the length before and after appending the number, so only the
        // digits are colored; a limit of 50 gives end equal to start plus 2.
        if (code == 350005) {
            String title = activity.getString(R.string.accompany_collect_vip_max_limit_title_1);
            SpannableStringBuilder hint = new SpannableStringBuilder(title);
            String vipMaxStr = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
            int startIndex = hint.length();
            hint.append(vipMaxStr);
            int endIndex = hint.length();
            hint.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hint.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2));
            // Confirming opens VipShopActivity with Origin 20, the same steps onOpenVip performs.
            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, hint, R.string.accompany_collect_open_vip, new HintAction() {
                @Override
                public void onAction() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Origin", 20);
                    Intent vipIntent = new Intent(activity, VipShopActivity.class);
                    vipIntent.putExtras(bundle);
                    activity.startActivity(vipIntent);
                    activity.overridePendingTransition(0, 0);
                }
            }, R.string.accompany_collect_not_open_vip, null).show();
        } else if (code == 350002) {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed_by_fulled);
        } else {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
        }
    }

    @Override
    public void onAccompanyCollected(int beatId) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (null != activity && !activity.isFinishing()) {
            // Refreshes only the row with this beat id, and only while the activity is alive.
            mView.onReceiveNotifyItemChangedById(beatId);
        }
    }

    @Override
    public void onAccompanyUncollected() {

    }

    @Override
    public void onCancelCollectAccompanySuccess(AccompanyInfo accompanyEntity) {
    }
    // --- 收藏中心回调end

    // --- 播放器操作start ---
    @Override
    public void playOrPauseOriginal(AccompanyInfo accompanyEntity) {
        Activity activity = mView.onProvideViewInstance().getActivity();
        // Nothing happens without an original beat URL.
        if (null == activity || activity.isFinishing() || null == accompanyEntity || TextUtils.isEmpty(accompanyEntity.getOriginalBeatUrl())) {
            return;
        }
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (null != roomManager) {
            MembersAndMicSequenceManager membersAndMicSequenceManager = roomManager.getMembersAndMicSequenceManager();
            // The current user being first in the mic sequence, or first duet deputy, or on a
            // seat, blocks the preview with a dialog. No mute is set and nothing is played.
            if (membersAndMicSequenceManager.isMicSequenceFirstUser(BaseUserConfig.ins().getUserIdInt()) || membersAndMicSequenceManager.isMicSequenceFirstDuetDeputyUser(BaseUserConfig.ins().getUserIdInt())) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.accompany_can_not_play_hint, R.string.confirm, null).show();
                return;
            }
            if (roomManager.getVoiceSeatsManager().isSelfOnSeat()) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.accompany_can_not_play_hint, R.string.confirm, null).show();
                return;
            }
            // 设置房间端静音
            if (!accompanyEntity.isPlaying()) {
                // The flag keeps setPlayMuteIntercept from being applied twice when another item
                // starts while one is already muted.
                if (!isRoomMute) {
                    isRoomMute = true;
                    roomManager.setPlayMuteIntercept();
                }
            } else {
                // Pausing a playing item lifts the room mute before playback pauses. With no room
                // manager, the mute is never touched.
                clearRoomMuteIntercept();
            }
        }
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // This check runs after the mute block. In a voice chat room any mute set above is
        // cleared before this dialog returns, since nothing is played.
        if (null != appStatusConfig && appStatusConfig.getCurrentRoomType() == RoomConfig.RoomTypeEnum.VoiceChat) {    // 语音聊天房间内无法播放提醒
            clearRoomMuteIntercept();
            DialogHint.make(DialogConfig.Type.UnCancelable, 1, activity, R.string.accompany_can_not_play_hint, R.string.mood_plaza_more_option_delete_positive, null).show();
            return;
        }
        // The toggle follows the entity's own isPlaying flag, which is flipped here and reported
        // to the view by beat id.
        if (accompanyEntity.isPlaying()) {
            accompanyEntity.setPlaying(false);
            MediaPlayerManager.ins().pausePlayback();
            mView.onReceivePlayStartOrPause(accompanyEntity.getBeatId(), false);
        } else {
            accompanyEntity.setPlaying(true);
            // Example: deputy 30000, half 60000 gives start 30000 and end 60000. Deputy 90000,
            // half 60000 gives start 60000, and end becomes 0 because it equals start. Deputy 0,
            // half 0, prelude 10000 gives start 7000 (prelude minus 3000, floored at 0) and end 0.
            int startDuration = accompanyEntity.getDeputy();
            int endDuration = accompanyEntity.getHalf();
            int tempStart = Math.max(0, accompanyEntity.getPreludeTime() - 3000);
            if (startDuration > 0 && endDuration > 0) {
                startDuration = Math.min(startDuration, endDuration);
            }
            startDuration = startDuration > 0 ? startDuration : tempStart;
            endDuration = endDuration > 0 && endDuration != startDuration ? Math.max(startDuration, endDuration) : 0;
            // The beat id string is the media id, which onPlayStateChange parses back to find the
            // row; this.hashCode() is passed along with it.
            MediaPlayerManager.ins().playRange(accompanyEntity.getOriginalBeatUrl(), String.valueOf(accompanyEntity.getBeatId()), startDuration, endDuration, this.hashCode(), false);
            mView.onReceivePlayStartOrPause(accompanyEntity.getBeatId(), true);
        }
    }
// --- 播放器操作end ---

    @Override
    public void onPlayStateChange(String mediaId, String mediaTag, int state, int percent, Object... extras) {
        Activity activity = mView.onProvideViewInstance().getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // The UI work for these states is posted with runOnUiThread; states not listed are
        // ignored.
        switch (state) {
            // For -2 and -1, a non-numeric media id leaves beatId at 0. The mute is cleared, the
            // row is marked stopped and the failure toast is shown.
            case -2:
            case -1:
                activity.runOnUiThread(() -> {
                    int beatId = 0;
                    try {
                        beatId = Integer.parseInt(mediaId);
                    } catch (NumberFormatException ignored) {}
                    clearRoomMuteIntercept();
                    mView.onReceivePlayStartOrPause(beatId, false);
                    mView.onReceivedToastNotify(R.string.accompany_play_original_failed);
                });
                break;
            case 5:
                // State 5 runs onStopPlayback on the calling thread, which stops playback and
                // clears the mute.
                onStopPlayback();
                break;
            case 6:
            // States 6 and 7 reset the mute and the row the same way as -2 and -1, but show no
            // toast.
            case 7:
                activity.runOnUiThread(() -> {
                    int beatId = 0;
                    try {
                        beatId = Integer.parseInt(mediaId);
                    } catch (NumberFormatException ignored) {}
                    clearRoomMuteIntercept();
                    mView.onReceivePlayStartOrPause(beatId, false);
                });
                break;
        }
    }

    @Override
    public void onProgressChange(String mediaId, String mediaTag, int totalDuration, int playProgress, int percent, int duration) {
    }

    @Override
    public void onSeekResult(String mediaId, String mediaTag, int percent, boolean success) {

    }

    @Override
    public void onCurrentMediaInfoChange(String mediaId, String mediaTag) {

    }

    @Override
    public void onCacheProgressChange(String mediaId, String mediaTag, int percent) {

    }
}
