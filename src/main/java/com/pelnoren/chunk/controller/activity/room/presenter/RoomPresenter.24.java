package com.pelnoren.chunk.controller.activity.room.presenter;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.YachtConfig;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollActivity;
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomActivity;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselActivity;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.model.BarrageBackgroundType;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity;
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.JumpRoomRequest;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.PushStreamRecordEntity;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;
import com.pelnoren.party.R;
import java.util.HashMap;
import java.util.List;

import party.xlog.android.sdk.LogApi;

/**
 * Presenter for a normal singing room. It relays model events to the view, tracks state in two
 * bit-flag sets (hasFlag/addFlag and hasFlag2/addFlag2), and routes jumps to other room types.
 */
public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    private List<SketchyPresentRankUserEntity> mSavedGiftRanking; // 缓存的房间简要榜单用户列表
    /**
     * Task ids (an anchor's task id or a duet deputy's duet id) mapped to true once that singer
     * finished the song or pushed at least 30% of it before being removed.
     */
    private final HashMap<String, Boolean> exceed30PercentTasks;
    private final Runnable mTurnAnchorAvatarRunnable;

    /**
     * Cleared whenever the presenter switches to another normal room in place, so entries never
     * carry over between rooms.
     */
    private final SparseArray<Long> mEnterRoomRecorder;

    /**
     * Runs only for listeners. If the first mic user is the logged-in user, nothing happens,
     * because that user pushes the stream instead of pulling it.
     */
    private void notifyPullStreamStarted() {
        MicQueueUserEntity current = mModel.provideMicSequenceCurrentFirst();
        if (current != null && current.getUserId() != BaseUserConfig.ins().getUserIdInt()) {
            boolean isDuet = current.isDuet();
            // A pending "next singer preparing" notice (flag 128) is delivered once, before the
            // pull-start notice, and then consumed.
            if (hasFlag(128)) {
                removeFlag(128);
                onReceivedNextSingerPreparingFancied(current, mModel.provideInitialSingerPendant());
            }
            addFlag(4194304);
            RoomConfig.SingModeEnum singMode = mModel.provideRoomCurrentSingMode();
            NewLyricInfo lyric = mModel.provideCurrentLyric();
            boolean lyricDownloadFinished = hasFlag(2097152);
            AccompanyEntity accompany = current.getAccompany();
            String accompanyName;
            if (accompany != null) {
                accompanyName = accompany.convertAccompanyName();
                // A missing name is reported and replaced by an empty string, so the view never
                // gets null. A null accompany also yields an empty string.
                if (accompanyName == null) {
                    // report the missing accompany name and fall back to an empty one
                    HashMap report = new HashMap<>();
                    String originalName = accompany.convertAccompanyName();
                    report.put("error", "AccompanyEntity#convertAccompanyName() is null");
                    report.put("accompanyId", accompany.getAccompanyId());
                    report.put("accompanyOriginalName", originalName == null ? "null" : originalName);
                    LogApi.ins().report("Room", report);
                    accompanyName = "";
                }
            } else {
                accompanyName = "";
            }
            // in duet half-song mode only the rows before the locked section are shown
            NewLyricInfo shownLyric = lyric != null && current.isDuetHalfSongMode()
                    ? lyric.buildNewWithPart(0,
                    NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(lyric) - 1) : lyric;
            // The first boolean argument is refrain mode for solo singing only. The second is true
            // for every duet and for solo normal mode.
            mView.onReceivedPullStreamStarted(lyricDownloadFinished, current, accompanyName, shownLyric,
                    !isDuet && singMode == RoomConfig.SingModeEnum.REFRAIN, isDuet || singMode == RoomConfig.SingModeEnum.NORMAL,
                    mModel.provideCurrentPullStreamPosition(), mModel.provideCurrentPullStreamDuration(),
                    mModel.provideCurrentPullStreamNormalModeDuration());
            if (isDuet) {
                processDuetSectionSingCharacterRecords(current.getTaskId());
            }
            // Lyric-dependent processing waits until flag 2097152 marks the lyric download
            // finished. Otherwise this step is skipped here.
            if (lyricDownloadFinished) {
                // The sing-mode reminder is for solo, non-normal modes only. It shows either for a
                // whole-song word lyric not sung by a compere, or when there is no lyric and flag
                // 256 is clear.
                if (!isDuet && singMode != RoomConfig.SingModeEnum.NORMAL && (lyric != null && lyric.isWordLyric()
                        && lyric.getHalfSong() == 0 && !current.isCompere() || !hasFlag(256) && lyric == null)) {
                    FragmentActivity activity = mView.onProvideViewInstance();
                    showDeepGreenImmersiveHint(activity.getString(R.string.room_singmode_remind,
                            activity.getString(singMode.contentResId)));
                }
                processPullStreamStartedAndLyricDownloadFinished(current, lyric);
            }
            // If the logged-in user is the duet deputy, the deputy-preparing callback is skipped
            // when the stream mode change came from that user's own request. Every other viewer
            // always gets it.
            if (isDuet) {
                CurrentDuetDeputyUserEntity deputy = current.getCurrentDuetDeputyUser();
                if (deputy != null && BaseUserConfig.ins().isLogin(deputy.getUserId())) {
                    if (!mModel.provideDuetDeputyStreamModeChangedBySelfRequest(deputy.getDuetId())) {
                        onReceivedNextDuetDeputyPreparing(current, deputy, null,
                                mModel.provideSavedAudioTaskId());
                    }
                } else {
                    onReceivedNextDuetDeputyPreparing(current, deputy, null,
                            mModel.provideSavedAudioTaskId());
                }
            }
        }
    }

    private void showDeepGreenImmersiveHint(String text){
        FragmentActivity activity = mView.onProvideViewInstance();
        mView.onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type.Hint, ContextCompat.getColor(activity, R.color.deepGreen), text);
    }

    private BarrageBackgroundType queryIsGiftRankingUser(BaseUserEntity user) {
        // A displayed yacht with a level above 0 takes priority over the gift ranking.
        if (user != null && user.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()) && user.getYachtLevel() > 0) {
            return BarrageBackgroundType.look(YachtConfig.getBarrageBackgroundType(user.getYachtLevel()));
        } else {
            // Rank is 1-based; the third list entry gives rank 3. -1 means not ranked, or no
            // ranking or user is available. The list is read once into a local so the loop uses
            // one reference.
            int rank = -1;
            final List<SketchyPresentRankUserEntity> savedGiftRanking = mSavedGiftRanking;
            if (savedGiftRanking != null && user != null) {
                for (int i = 0; i < savedGiftRanking.size(); i++) {
                    SketchyPresentRankUserEntity entity = savedGiftRanking.get(i);
                    if (entity != null && entity.getUserId() == user.getUserId()) {
                        rank = i + 1;
                        break;
                    }
                }
            }
            return BarrageBackgroundType.look(rank);
        }
    }


    /**
     * Logs a push stop caused by the server's leave-room reason, but only when the user leaving is
     * the current singer.
     */
    private void checkIsCurrentSingerLeaveRoom() {
        MicQueueUserEntity current = mModel.provideMicSequenceCurrentFirst();
        if(current != null && current.getUserId() == BaseUserConfig.ins().getUserIdInt()){
            AudioLogManager.instance().addError(AudioLogManager.TypeEnum.PUSH,AudioLogManager.ContentEnum.STOP_PUSH_WITH_REASON, MicSequenceData.MoveReasonEnum.SER_USER_LEAVE_ROOM.getReason());
        }
    }
    private void jump2HomePageByHyperLink(int scrollToCard) {
        FragmentActivity activity = mView.onProvideViewInstance();
        Intent intent = new Intent(activity, PelnoRenActivity.class);
        intent.putExtra("scroll_to_card", scrollToCard);
        // Brings an existing home activity to the front and clears the activities above it,
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        mView.onReceivedOpenActivityInstructions(intent, true);
    }


    /**
     * Flag2 64 marks a jump in progress. Every callback clears it: on success before leaving the
     * room, and on failure or the resource-download path without leaving.
     */
    private void jumpRoom(final EnterRoomConfig config) {
        addFlag2(64);

        JumpRoomRequest jumpRoomRequest = new JumpRoomRequest();
        jumpRoomRequest.jumpRoom(mView.onProvideViewInstance(), config, new JumpRoomRequest.JumpRoomCallback() {
            @Override
            public void onRequestNormalRoomInfoSucceed(JumpRoomRequest request, RoomEntity entity) {
                // The normal-room path clears flag2 64 inside processJumpNormalRoom, since that
                // method can also be called directly.
                processJumpNormalRoom(entity);
            }

            @Override
            public void onRequestGrabRoomInfoSucceed(JumpRoomRequest request, GoldenMelodyRoomEntity entity) {
                removeFlag2(64);
                // Grab rooms call exitRoom(false) and then finish the view. The other room types
                // call exitRoom(true) and issue no finish here.
                exitRoom(false);
                GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), entity);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onGrabRoomNoNeedRequest(JumpRoomRequest request, GoldenMelodyHomeStyleEntity entity) {
                removeFlag2(64);
                exitRoom(false);
                GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), entity);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestVoiceChatRoomSucceed(JumpRoomRequest request, VoiceChatRoomEntity voiceChatRoom, VoiceChatRoomConfigEntity voiceChatRoomConfig) {
                removeFlag2(64);
                exitRoom(true);
                VoiceChatRoomActivity.open(mView.onProvideViewInstance(), voiceChatRoom,voiceChatRoomConfig);
            }

            @Override
            public void onRequestClawDollRoomSucceed(JumpRoomRequest request, ClawDollRoomInfo info, String roomId) {
                removeFlag2(64);
                exitRoom(true);
                ClawDollActivity.open(mView.onProvideViewInstance(), info,roomId);
            }

            @Override
            public void onRequestNoviceTeachingRoomSucceed(JumpRoomRequest request, String roomId) {
                removeFlag2(64);
                exitRoom(true);
                GuessSongNoviceTeachingActivity.start(mView.onProvideViewInstance(), roomId);
            }

            @Override
            public void onRequestFlashCarouselRoomSucceed(JumpRoomRequest request, FlashCarouselRoomEntity entity) {
                removeFlag2(64);
                exitRoom(true);
                FlashCarouselActivity.open(mView.onProvideViewInstance(), entity);
            }

            @Override
            public void onRequestFlashDuetRoomSucceed(JumpRoomRequest request, FlashDuetRoomEntity entity) {
                removeFlag2(64);
                exitRoom(true);
                FlashDuetRoomActivity.open(mView.onProvideViewInstance(), entity, null, null);
            }

            @Override
            public void onRequestSingerDuelHomePageSucceed(JumpRoomRequest request, String entranceSource, SingerDuelForInviteesEntity entity) {
                removeFlag2(64);
                exitRoom(true);
                SingerDuelHomeActivity.open(mView.onProvideViewInstance(), entranceSource, entity);
            }

            @Override
            public void onRequestSharkBiteHomePageSucceed(JumpRoomRequest request, String roomId) {
                removeFlag2(64);
                exitRoom(true);
                SharkBiteHomeActivity.open(mView.onProvideViewInstance(), roomId);
            }

            @Override
            public void onRequestJumpRoomInfoFailed(JumpRoomRequest request, String errorTitle, RoomConfig.RoomTypeEnum roomType, int errorCode, String errorMsg, String errorDetail) {
                switch (roomType) {
                    case Normal:
                        removeFlag2(64);
                        // Flag2 128 is cleared only by a successful in-place switch. While it is
                        // still set, a failed jump notifies the connection intercept.
                        if (hasFlag2(128)) {
                            notifyConnectionIntercept();
                        }
                        break;
                    case Grab:
                        removeFlag2(64);
                        // Grab errors 440050 and 440048 never trigger the intercept notice.
                        if (errorCode != 440050 && errorCode != 440048 && hasFlag2(128)) {
                            notifyConnectionIntercept();
                        }
                        break;
                    case VoiceChat:
                        removeFlag2(64);
                        break;
                    default:
                        removeFlag2(64);
                        break;
                }
            }

            @Override
            public void onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest request) {
                removeFlag2(64);
            }
        });
    }

    /**
     * Before asking to remove the user, a task is marked once its progress reaches 30%. Progress
     * is (position - start) / duration. With start 10000, position 40000 and duration 100000 the
     * ratio is 0.3, so the task is marked.
     */
    private void removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum reasonEnum) {
        MicQueueUserEntity entity = mModel.provideMicSequenceCurrentFirst();
        if (entity != null) {
            CurrentDuetDeputyUserEntity deputy = entity.getCurrentDuetDeputyUser();
            if (BaseUserConfig.ins().isLogin(entity.getUserId())) {
                // A completed song always counts. Otherwise duration must be positive to avoid
                // dividing by zero.
                if(reasonEnum == MicSequenceData.MoveReasonEnum.APP_SING_COMPLETED){
                    exceed30PercentTasks.put(entity.getTaskId(), true);
                } else {
                    final PushStreamRecordEntity record = mModel.provideOnlineResourceAccompanyPushStreamRecord();
                    if (record != null && record.duration > 0 && ((record.position - mModel.provideCurrentPushStartTime()) * 1.0f / record.duration) >= 0.3) {
                        exceed30PercentTasks.put(entity.getTaskId(), true);
                    }
                }
                mModel.requestRemoveCurrentAnchor(mView.onProvideViewInstance(), entity, reasonEnum, true);
            } else if (deputy != null && BaseUserConfig.ins().isLogin(deputy.getUserId())) {
                final int startTime = mModel.provideCurrentPushDuetDeputyStartProgress();
                final int position = mModel.provideCurrentPushDuetDeputyStreamProgress();
                final int duration = mModel.provideCurrentPushDuetDeputyStreamDuration();
                if (duration > 0) {
                    if (((position - startTime) * 1.0f / duration) >= 0.3f) {
                        exceed30PercentTasks.put(deputy.getDuetId(), true);
                    }
                }
                mModel.requestRemoveCurrentDuetDeputy(mView.onProvideViewInstance(), entity, deputy, reasonEnum, true);
            }
        }
    }

    /**
     * Leaves the current room's streams and dialogs, then either switches in place (same room
     * type) or opens the room type's activity and exits this room.
     */
    public void processJumpNormalRoom(RoomEntity entity) {
        removeFlag2(64);

        BaseUserEntity micOneUserEntity = mModel.provideMicSequenceCurrentFirst();
        // With a first mic user present, the singer stops pushing and closes singer dialogs, while
        // everyone else stops pulling. With no mic user, an active interactive push (flag
        // 16777216) or pull (67108864) is stopped instead.
        if (micOneUserEntity != null) {
            if (micOneUserEntity.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                mModel.clearSavedAudioTaskId();
                mModel.requestStopPushStream(null);
                mView.onReceivedDismissCountDownDialogInstructions();
                mView.onReceivedDismissVoiceControlDialogInstructions();
                mView.onReceivedReleaseCompereVoiceControlDialogInstructions();
            } else {
                mModel.requestStopPullStream(null);
            }
        } else {
            if (hasFlag(16777216)) {
                mModel.requestStopPushInteractStream();
            } else if (hasFlag(67108864)) {
                mModel.requestStopPullInteractStream();
            }
        }
        mView.onReceivedSingingFinished(true);
        mView.onReceivedDismissInputPasswordDialogInstructions();
        mView.onReceivedVoteFinished();
        clearEnterRoomAnim();
        mEnterRoomRecorder.clear();
        // Clears a combined mask of room-state flags together, along with flag2 4, before the next
        // room starts.
        removeFlag(132645120);
        removeFlag2(4);

        // The pending avatar-turn task belongs to the old room and must not fire after the switch.
        mModel.requestCancelDelayedTask(mTurnAnchorAvatarRunnable);

        boolean stickerServerSwitch = HelperUtils.getHelperAppInstance().getNormalRoomStickerSwitch();
        if (stickerServerSwitch) {
            addFlag2(32);
        } else {
            removeFlag2(32);
        }

        mView.onProvideViewInstance().getResources();

        RoomConfig.RoomTypeEnum roomTypeEnum = entity.convertRoomType();

        // Only a room of the same type can reuse this presenter and activity. Any other type goes
        // through a fresh activity with the entity as an extra.
        if (roomTypeEnum == mModel.provideCurrentRoomType()) {
            int entranceTipColor = ContextCompat.getColor(mView.onProvideViewInstance(), R.color.color_4a70ff);
            int defaultBarrageColor = ContextCompat.getColor(mView.onProvideViewInstance(), R.color.color_71f2f2);
            int defaultBarrageFlagColor = ContextCompat.getColor(mView.onProvideViewInstance(), R.color.white);
            int consumeBarrageFlagColor = ContextCompat.getColor(mView.onProvideViewInstance(), R.color.color_ff583c);
            mModel.switchRoom(mView.onProvideViewInstance(), entity, entranceTipColor, defaultBarrageColor, defaultBarrageFlagColor, entranceTipColor, consumeBarrageFlagColor);
            mModel.setStickerServerSwitch(stickerServerSwitch, 2, 2000L);
            removeFlag2(128);
        } else {
            exitRoom(false);

            Bundle bundle = new Bundle();
            bundle.putParcelable("room_information", entity);
            mView.onReceivedOpenActivityInstructions(roomTypeEnum.actClass, bundle, true);
        }
    }

}
