/*
 * Shared presenter for accompaniment list pages. The intent extras set the operate mode and an
 * optional queued song to replace. When the view is created, the presenter subscribes to collect
 * changes, restricted-song changes and media-player events, and it releases them when the view is
 * destroyed. A room click either asks to replace the queued song, after a confirm dialog, or
 * requests a mic slot through the model. The model callbacks then show toasts or dialogs, or open
 * another page. Previewing an original track mutes room playback while it plays, and that mute is
 * lifted on pause, stop, failure or completion.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.mood.accompany.MoodAccompanyDetailActivity2;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomAccompanyAndMicActivity;
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitAddSongsStatusCallback;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitSongsStatusSubscriber;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitStatusManager;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanySingTypeSelectActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.media.v55.MediaPlayListener;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;
import com.pelnoren.party.R;

/**
 * V and M are bound to the contract's view and model, so subclasses share every callback below.
 * Each of mView, mModel and onProvideViewInstance() comes from the contract base.
 */
public abstract class AbsAccompanyBasePresenter<T, V extends AbsAccompanyBaseContract.IView<T>, M extends AbsAccompanyBaseContract.IModel>
        extends AbsAccompanyBaseContract.IPresenter<T, V, M>
        implements AbsAccompanyBaseContract.IModel.IModelCallback, AccompanyCollectManager.AccompanyCollectStatusSubscriber, LimitSongsStatusSubscriber, MediaPlayListener {

    /**
     * Handle from AccompanyCollectManager. It is unsubscribed and nulled on destroy, so a second
     * destroy does nothing.
     */
    private Subscription mSubscriber;
    /**
     * Handle from LimitStatusManager for restricted-song changes, released the same way as
     * mSubscriber.
     */
    private Subscription mLimitSongsSubscriber;

    /**
     * Used when the intent carries no "accompany_operate". It is passed to the detail page, and
     * its source is sent with requestAccompanyInfo.
     */
    private AccompanyOperateEnum mOperateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC;
    /**
     * When non-null, onRoomAccompanyClick replaces this queued song instead of requesting a new
     * mic slot.
     */
    private MicQueueUserEntity mReplaceSong;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean resetIntent, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, resetIntent, savedInstanceState);
        // Without an intent or extras, both fields keep their current values.
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.isEmpty()) {
            return;
        }
        if (bundle.containsKey("accompany_operate")) {
            int operate = bundle.getInt("accompany_operate");
            // The stored int goes through AccompanyOperateEnum.check, so the mapping of an unknown
            // value is decided there.
            mOperateEnum = AccompanyOperateEnum.check(operate);
        }
        if (bundle.containsKey("song_bean")) {
            mReplaceSong = bundle.getParcelable("song_bean");
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Both subscriptions deliver their callbacks to this presenter. The handles are kept only
        // so onIViewDestroyed can release them.
        mSubscriber = AccompanyCollectManager.ins().subscribe(this);
        mLimitSongsSubscriber = LimitStatusManager.instance().subscribeSongsStatusChanged(this);

        // Routes model results (mic request, replace, collect) back into the callbacks below.
        mModel.setCallback(this);
        // Paired with playPageDestroy and unRegisterPlayListener in onIViewDestroyed, so the page
        // and listener are registered only while the view exists.
        MediaPlayerManager.ins().playPageCreate();
        MediaPlayerManager.ins().registerPlayListener(this);
    }

    @Override
    protected void onIViewStopped() {
        super.onIViewStopped();
        // Stopping the page also ends any preview and lifts the room mute, so room audio does not
        // stay muted while the page is hidden.
        stopPlayBack();
    }

    @Override
    protected void onIViewDestroyed() {
        if (mSubscriber != null) {
            mSubscriber.unsubscribe();
            mSubscriber = null;
        }
        if (mLimitSongsSubscriber != null) {
            mLimitSongsSubscriber.unsubscribe();
            mLimitSongsSubscriber = null;
        }
        MediaPlayerManager.ins().playPageDestroy();
        MediaPlayerManager.ins().unRegisterPlayListener(this);
        // super is called last, after all subscriptions and player hooks are released.
        super.onIViewDestroyed();
    }

    public AccompanyOperateEnum getOperateEnum() {
        return mOperateEnum;
    }

    public MicQueueUserEntity getReplaceSong() {
        return mReplaceSong;
    }

    @Override
    public void setReplaceSong(MicQueueUserEntity entity) {
        mReplaceSong = entity;
    }

    @Override
    public void stopPlayBack() {
        MediaPlayerManager.ins().stopPlayback();
        // The mute is lifted after playback stops. It only takes effect if this presenter set it
        // in playOrPauseOriginal.
        clearRoomMuteIntercept();
    }

    @Override
    public void onLimitSongsAdd(int index, LimitSongsEntity o) {
        // The list index from the limit manager is passed as the id to notifyItemChangeById.
        mView.notifyItemChangeById(index);
    }

    @Override
    public void onLimitSongsRemove(int index) {
        mView.notifyItemChangeById(index);
    }

    @Override
    public void onAccompanyCollected(int beatId) {
        mView.notifyItemChangeById(beatId);
    }

    @Override
    public void onAccompanyUncollected() {
        // No beat id comes with an uncollect, so the whole list is refreshed.
        mView.notifyDataChange();
    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo info, MicDuetParamEntity param) {
        // The field is read once, so the choice between replace and request uses a single value.
        MicQueueUserEntity replaceSong = mReplaceSong;
        if (replaceSong != null) {
            onReplaceSong(info, replaceSong, param);
        } else {
            onRequestMicSong(info, param);
        }
    }

    @Override
    public void onAddHostMusic(AccompanyInfo info) {
        mView.onReceivedToastNotify(R.string.host_music_add_success);
        // Event 35 carries the added info; event 37 carries no payload.
        EventProxy.notifyEvent(35, info);
        EventProxy.notifyEvent(37);
    }

    private void onRequestMicSong(AccompanyInfo info, MicDuetParamEntity param) {
        if (info == null) {
            return;
        }
        // A null info is ignored and no request is sent.
        mModel.reMicQueue(onProvideViewInstance(), info, param);
    }

    private void onReplaceSong(AccompanyInfo info, MicQueueUserEntity entity, MicDuetParamEntity param) {
        if (entity == null || info == null) {
            return;
        }
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AccompanyEntity accompany = entity.getAccompany();
        if (accompany == null) {
            return;
        }
        // Confirming calls the model with the activity fetched at click time. Cancel has no
        // action, so it only closes the dialog.
        DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, activity.getString(R.string.accompany_replace_song_title, accompany.convertAccompanyName()),
                R.string.confirm, () -> mModel.onReplaceSong(onProvideViewInstance(), entity, info, param), R.string.cancel, null).show();
    }

    @Override
    public void openVip(int origin) {
        Bundle bundle = new Bundle();
        bundle.putInt("Origin", origin);
        // The "Origin" extra passes the caller's origin to the VIP shop. The view decides how to
        // start the intent.
        Intent intent = new Intent(onProvideViewInstance(), VipShopActivity.class);
        intent.putExtras(bundle);

        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    public void onMoodRecord(AccompanyInfo info) {
        SongsMoodRecordActivity.openWithAllMode(onProvideViewInstance(), info, null, false, null, null, true, 0);
    }

    @Override
    public void onCollectAccompany(AccompanyInfo info, int type, String collectFrom) {
        onCollectAccompany(info, type, collectFrom, null);
    }

    @Override
    public void onCollectAccompany(AccompanyInfo info, int type, String collectFrom, String collectId) {
        if (info == null) {
            return;
        }
        // Only the beat id is sent. collectId is null when the three-argument overload is used.
        mModel.onCollectAccompany(onProvideViewInstance(), info.getBeatId(), type, collectFrom, collectId);
    }

    @Override
    public void openAccompanySingTypeSelectPanel(AccompanyInfo info) {
        Bundle bun = new Bundle();
        Intent intent = new Intent(onProvideViewInstance(), AccompanySingTypeSelectActivity.class);
        // The accompaniment goes under the same "song_bean" key that onIViewReceivedIntent reads.
        bun.putParcelable("song_bean", info);
        intent.putExtras(bun);

        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    public void toAccompanyDetail(AccompanyInfo info) {
        // Beat ids of zero or below are rejected because the detail page is opened by id.
        if (info == null || info.getBeatId() <= 0) {
            return;
        }
        MoodAccompanyDetailActivity2.openWithBeatInfo(onProvideViewInstance(), info.getBeatId(), mOperateEnum, mReplaceSong);
    }

    @Override
    public void onRoomRestrictAddSong(AccompanyInfo info) {
        if (info != null) {
            // The info is converted to a limit entity. Success needs nothing here, because the
            // added song arrives through onLimitSongsAdd.
            LimitStatusManager.instance().addSongs(LimitStatusManager.Util.transformationAccompanyInfo(info), new LimitAddSongsStatusCallback() {
                @Override
                public void onAddSongsSuccess() {

                }

                @Override
                public void onAddSongsErrorMax(int maxCount) {
                    FragmentActivity activity = onProvideViewInstance();
                    if (activity != null && !activity.isFinishing()) {
                        Resources resources = activity.getResources();
                        // maxCount both picks the plural form and fills the format, for example 20
                        // gives the plural text with "20".
                        mView.onReceivedToastNotify(resources.getQuantityString(R.plurals.room_search_count_limited_songs, maxCount, maxCount));
                    }
                }
            });
        }
    }

    @Override
    public void onRequestSongMicSuccess(boolean isReplace, RoomConfig.RoomSingCountMode mode, AccompanyInfo info, MicDuetParamEntity param) {
        FragmentActivity activity = onProvideViewInstance();
        // No navigation happens while the app is in the background.
        if (activity == null || activity.isFinishing() || SystemUtils.isAppBroughtToBackground()) {
            return;
        }
        if (info == null) {
            return;
        }
        mView.notifyItemChangeById(info.getBeatId());
        // A replacement, or ONE sing-count mode, opens the room directly. Any other mode only
        // posts event 76.
        if (isReplace || RoomConfig.RoomSingCountMode.ONE == mode) {
            RoomActivity2.startActivityByAccompany(activity);
        } else {
            EventProxy.notifyEvent(76);
        }
    }

    @Override
    public boolean onRequestSongMicFail(int code, String msg) {
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (code == ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR || code == ErrorCodeConfig.ROOM_SING_LIMIT_SONG_ERROR) {
            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.room_restrict_sing_error_hint, R.string.confirm, () -> {
                // The error code picks which restrict mode the room page opens in: singers or
                // songs.
                RoomConfig.RoomRestrictMode type = code == ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR ? RoomConfig.RoomRestrictMode.Singers : RoomConfig.RoomRestrictMode.Songs;
                RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfRoomModeChange(activity, type);
            }).show();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestReplaceSongSuccess(ReplaceMicQueueResponseEntity response, MicQueueUserEntity mMicQueueInfo, AccompanyInfo info) {
        FragmentActivity activity = onProvideViewInstance();
        // With no current room, the response is dropped, since there is no mic sequence to update.
        RoomManager manager = RoomManager.currentNullableInstance();
        if (activity == null || activity.isFinishing() || manager == null) {
            return;
        }
        if (response == null || info == null) {
            return;
        }
        mView.onReceivedToastNotify(R.string.accompany_replace_song_success);
        mView.notifyItemChangeById(info.getBeatId());
        // The local mic sequence is updated from the response before the page showing it opens.
        manager.modifyMicSequenceReplace(response, mMicQueueInfo);
        RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfReplace(activity, response);
    }

    @Override
    public void onRequestReplaceSongFail(int code, String msg) {
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Branches that already gave their own feedback clear this flag. Codes left with it true
        // fall back to the server message.
        boolean isNeedReceivedToastNotify = true;
        if (code == ErrorCodeConfig.REPLACE_SONG_DISABLE) {
            mView.onReceivedToastNotify(R.string.accompany_replace_song_disable);
            isNeedReceivedToastNotify = false;
        } else if (code == ErrorCodeConfig.REPLACE_SONG_FAIL) {
            mView.onReceivedToastNotify(R.string.accompany_replace_song_fail_1);
            isNeedReceivedToastNotify = false;
        } else if (code == ErrorCodeConfig.REPLACE_SONG_FAIL_2) {
            ImmersiveHint.make(ImmersiveConfig.Type.Failed, activity, R.string.accompany_replace_song_fail_2).show();
            isNeedReceivedToastNotify = false;
        } else if (code == ErrorCodeConfig.REPLACE_SONG_FAIL_OTHER) {
        } else if (code == 130021) {
            BaseUserConfig.ins().setVipExpires();
        } else if (code == ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR || code == ErrorCodeConfig.ROOM_SING_LIMIT_SONG_ERROR) {
            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.room_restrict_sing_error_hint, R.string.confirm, () -> {
                RoomConfig.RoomRestrictMode type = code == ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR ? RoomConfig.RoomRestrictMode.Singers : RoomConfig.RoomRestrictMode.Songs;
                RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfRoomModeChange(activity, type);
            }).show();
            isNeedReceivedToastNotify = false;
        } else if (ErrorCodeConfig.hasBaseNetError(code)) {
            // Base network errors show no toast here.
            isNeedReceivedToastNotify = false;
        }
        if (isNeedReceivedToastNotify) {
            // An empty server message shows nothing.
            if (!TextUtils.isEmpty(msg)) {
                mView.onReceivedToastNotify(msg);
            }
        }
    }

    @Override
    public void onCollectAccompanySuccess(int type) {
        mView.onReceivedToastNotify(R.string.accompany_collect_success);
    }

    @Override
    public void onAddImportAccompanyToHostMusic(AccompanyInfo info) {

    }

    @Override
    public void onCancelCollectAccompanySuccess(AccompanyInfo info) {

    }

    @Override
    public void onCollectAccompanyFail(int code, String msg) {
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (code == ErrorCodeConfig.ACCOMPANIES_COLLECT_NOT_VIP_FULLED) {
            String title1 = activity.getString(R.string.accompany_collect_vip_max_limit_title_1);
            // The dialog text is title1, then the VIP limit, then title2. Only the limit is
            // coloured.
            SpannableStringBuilder builder = new SpannableStringBuilder(title1);
            String limit = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
            // For example, title1 of length 10 and limit "50" give a span from 10 to 12.
            int start = builder.length();
            builder.append(limit);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String title2 = activity.getString(R.string.accompany_collect_vip_max_limit_title_2);
            builder.append(title2);
            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity,
                    builder,
                    R.string.accompany_collect_open_vip, () -> {
                        Bundle bundle = new Bundle();
                        // Origin 20 marks this entry point. The shop is started straight on the
                        // activity with no transition animation, not through the view.
                        bundle.putInt("Origin", 20);
                        Intent intent = new Intent(activity, VipShopActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    },
                    R.string.accompany_collect_not_open_vip, null).show();
        } else if (code == ErrorCodeConfig.ACCOMPANIES_COLLECT_FULLED) {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed_by_fulled);
        } else {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
        }
    }

    /**
     * True only while this presenter has put the room under a play-mute intercept. It is set in
     * playOrPauseOriginal and reset in clearRoomMuteIntercept.
     */
    private boolean isRoomMute;

    /**
     * The room's intercept is cleared only if this presenter set it. The flag is reset even when
     * no room exists any more.
     */
    private synchronized void clearRoomMuteIntercept() {
        if (isRoomMute) {
            isRoomMute = false;
            RoomManager manager = RoomManager.currentNullableInstance();
            if (manager != null) {
                manager.clearPlayMuteIntercept();
            }
        }
    }

    @Override
    public void onCurrentMediaInfoChange(String mediaId, String mediaName) {

    }

    @Override
    public void onPlayStateChange(String mediaId, String mediaName, int state, int errorCode, Object... extras) {
        // State events are ignored once the page is gone or finishing.
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (state) {
            case 5: {
                // State 5 stops playback and lifts the mute on the current thread.
                stopPlayBack();
            }
            break;
            // States -2 and -1 reset the item and show a playback-failed toast. The view work runs
            // on the UI thread, since player callbacks may arrive on other threads.
            case -2:
            case -1: {
                // playback failed
                activity.runOnUiThread(() -> {
                    // mediaId is the beat id as a string, as passed to playRange. A non-numeric id
                    // leaves 0.
                    int beatId = 0;
                    try {
                        beatId = Integer.parseInt(mediaId);
                    } catch (NumberFormatException e) {
                    }
                    clearRoomMuteIntercept();
                    mView.onReceivePlayStartOrPause(beatId, false);
                    mView.onReceivedToastNotify(R.string.accompany_play_original_failed);
                });
            }
            break;
            // States 6 and 7 reset the item and lift the mute without a toast.
            case 6:
            case 7: {
                activity.runOnUiThread(() -> {
                    int beatId = 0;
                    try {
                        beatId = Integer.parseInt(mediaId);
                    } catch (NumberFormatException e) {
                    }
                    clearRoomMuteIntercept();
                    mView.onReceivePlayStartOrPause(beatId, false);
                });
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChange(String mediaId, String mediaName, int errorCode, int percentage, int duration, int position) {

    }

    @Override
    public void onCacheProgressChange(String mediaId, String mediaName, int percentage) {

    }

    @Override
    public void onSeekResult(String mediaId, String mediaName, int targetPosition, boolean result) {

    }

    @Override
    public void playOrPauseOriginal(AccompanyInfo info) {
        Activity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Nothing to preview without an original track URL.
        if (info == null || TextUtils.isEmpty(info.getOriginalBeatUrl())) {
            return;
        }
        RoomManager manager = RoomManager.currentNullableInstance();
        if (manager != null) {
            MembersAndMicSequenceManager membersAndMicSequenceManager = manager.getMembersAndMicSequenceManager();
            // The first user in the mic sequence, or the first duet deputy, may not preview.
            if (membersAndMicSequenceManager.isMicSequenceFirstUser(BaseUserConfig.ins().getUserIdInt())
                    || membersAndMicSequenceManager.isMicSequenceFirstDuetDeputyUser(BaseUserConfig.ins().getUserIdInt())) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.accompany_can_not_play_hint, R.string.confirm, null).show();
                return;
            }

            // A user on a voice seat is refused in the same way.
            if (manager.getVoiceSeatsManager().isSelfOnSeat()) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.accompany_can_not_play_hint, R.string.confirm, null).show();
                return;
            }

            if (!info.isPlaying()) {    //play
                // The mute is set only once per preview. A second press while playing reaches the
                // else branch and lifts it.
                if (!isRoomMute) {
                    isRoomMute = true;
                    manager.setPlayMuteIntercept();
                }
            } else {
                clearRoomMuteIntercept();
            }
        }
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // In a VoiceChat room the preview is refused here, and any mute set above is lifted.
        if (appStatusConfig != null && appStatusConfig.getCurrentRoomType() == RoomConfig.RoomTypeEnum.VoiceChat) {
            clearRoomMuteIntercept();
            DialogHint.make(DialogConfig.Type.UnCancelable, 1, activity, R.string.accompany_can_not_play_hint, R.string.mood_plaza_more_option_delete_positive, null).show();
            return;
        }
        // Toggles on the info's own playing flag, which the view must keep in step through
        // onReceivePlayStartOrPause.
        if (info.isPlaying()) {
            info.setPlaying(false);
            MediaPlayerManager.ins().pausePlayback();
            mView.onReceivePlayStartOrPause(info.getBeatId(), false);
        } else {
            info.setPlaying(true);

            int deputy = info.getDeputy();
            int half = info.getHalf();
            int prelude = info.getPreludeTime();
            // Playback starts 3 s before the prelude ends, but not before 0. For example, prelude
            // 10000 gives 7000 and prelude 2000 gives 0.
            int start = Math.max(0, prelude - 3 * 1000);
            if (deputy > 0 && half > 0) {
                // The deputy start is capped at the half mark. For example, deputy 45000 with half
                // 30000 gives 30000.
                deputy = Math.min(deputy, half);
            }
            if (deputy > 0) {
                // A positive deputy replaces the prelude-based start.
                start = deputy;
            }
            int end = 0;
            // end stays 0 when half is missing or equals start. For example, start 30000 and half
            // 30000 give end 0, while start 7000 and half 60000 give end 60000.
            if (half > 0 && half != start) {
                end = Math.max(start, half);
            }
            // The beat id is used as the media id, which onPlayStateChange parses back. This
            // presenter's hashCode is passed along with the request.
            MediaPlayerManager.ins().playRange(info.getOriginalBeatUrl(), String.valueOf(info.getBeatId()), start, end, hashCode(), false);
            mView.onReceivePlayStartOrPause(info.getBeatId(), true);
        }
    }

    @Override
    public void onRequestAccompanyInfo(AccompanyInfo info) {
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (info == null) {
            return;
        }
        // The source sent with the request comes from the current operate mode.
        mModel.requestAccompanyInfo(activity, getOperateEnum().getSource(), info);
    }
}
