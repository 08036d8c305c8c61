package com.pelnoren.chunk.controller.activity.room.presenter;
import android.text.TextUtils;
import android.util.SparseIntArray;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimEnum;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.trigger.TriggerLaunchQueue;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.view.holder.DuetLowLatencyModeChangedImmersiveHintHolder;
import com.pelnoren.chunk.controller.dialog.room.ImageVerifyDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.micqueue.GiftConfigEntity;
import com.pelnoren.chunk.model.room.micqueue.RtcConfigEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber,
        NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback,
        RoomCompereTuneDialog.CompereListListener,
        CarDecorationAnimationObservable.EnterRoomAnimationCallback,
        MicSequenceAdjustManager.MicSequenceAdjustListener {

    private final TriggerLaunchQueue<BaseUserEntity> mEnterRoomQueue;

    private final SparseIntArray mRelationShipRecorder;

    private final MicSequenceAdjustManager mMicSequenceAdjustManager;

    private ImageVerifyDialog mImageVerifyDialog;

    @Override
    public void onRequestRemoveCurrentMicSequenceFailed(int errorCode, String errorMessage, MicQueueUserEntity micEntity, MicSequenceData.MoveReasonEnum moveReason) {
        processAfterRemoveCurrMicSequence(micEntity, moveReason);
        // A failed removal is still applied locally first. The taskId is kept for a silent retry
        // only when the removal came from a push-stream error, the error is a base network error,
        // and the removed user is the logged-in user.
        if (moveReason == MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION && ErrorCodeConfig.hasBaseNetError(errorCode)
                && micEntity != null && BaseUserConfig.ins().isLogin(micEntity.getUserId())){
            mModel.saveRequestRemoveByStreamErrorFailedTaskId(micEntity.getTaskId());
        }
    }


    @Override
    public void onRequestRemoveCurrentDuetDeputySucceed(MicQueueUserEntity micEntity, CurrentDuetDeputyUserEntity currentDeputy, MicSequenceData.MoveReasonEnum moveReason) {
        processAfterRemoveCurrDuetDeputy(micEntity, currentDeputy, moveReason);
    }

    @Override
    public void onRequestRemoveCurrentDuetDeputyFailed(MicQueueUserEntity micEntity, CurrentDuetDeputyUserEntity currentDeputy, MicSequenceData.MoveReasonEnum moveReason, int errorCode, String errorMessage) {
        processAfterRemoveCurrDuetDeputy(micEntity, currentDeputy, moveReason);
        // Mirrors the anchor case for the duet deputy: the deputy is stored for a later silent
        // retry only when its RTC stream was intercepted, the failure is a network error, and the
        // deputy is the logged-in user.
        if (moveReason == MicSequenceData.MoveReasonEnum.APP_DEPUTY_RTC_STREAM_INTERCEPTED
                && ErrorCodeConfig.hasBaseNetError(errorCode) && currentDeputy != null
                && BaseUserConfig.ins().isLogin(currentDeputy.getUserId())){
            mModel.saveRequestRemoveByStreamErrorFailedDeputy(currentDeputy);
        }
    }


    @Override
    public void onRequestUserAttentionsSucceed(int userId, int relation) {
        mRelationShipRecorder.put(userId, relation);
    }

    @Override
    public void onRequestFollowSingerSucceed(BaseUserEntity user) {
        MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
        if(mic != null && mic.getUserId() == user.getUserId()){
            mView.onReceivedSingerAFollowStatusChanged(true);
        }else{
            mView.onReceivedSingerBFollowStatusChanged(true);
        }
    }

    @Override
    public void onRequestSilenceFollowSingerSucceed(BaseUserEntity user, int relation) {
        mRelationShipRecorder.put(user.getUserId(), relation);
    }


    @Override
    public void onRequestSingingLyricSucceed(String taskId, NewLyricInfo info, MicQueueUserEntity micEntity, RoomConfig.SingModeEnum singMode) {
        MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
        // Lyric results arrive asynchronously; a result is dropped when no current mic entry
        // exists or its taskId no longer matches the head of the mic sequence, so a late download
        // for a song that already ended can never overwrite the current lyric.
        if(mic == null || micEntity == null || !TextUtils.equals(mic.getTaskId(), micEntity.getTaskId())){
            return;
        }
        mModel.saveCurrentLyric(info);
        // Sets two bits at once, 2097152 and 256 (2097408 = 2097152 + 256). The failure path sets
        // 2097152 and sets or clears 256 depending on the source, so 2097152 marks "lyric request
        // finished" whatever the outcome.
        addFlag(2097408);

        // Lyric delivery to the view is deferred until flag 4194304 is set; when it is not set
        // yet, only the lyric is saved here and the view gets it through another path.
        if(hasFlag(4194304)){
            // A duet always renders as NORMAL regardless of the room's sing mode; only solo songs
            // use the room's current mode for the refrain/normal flags below.
            RoomConfig.SingModeEnum currentSingMode = micEntity.isDuet() ? RoomConfig.SingModeEnum.NORMAL : mModel.provideRoomCurrentSingMode();
            // In duet half-song mode only rows before the locked row are shown. If the locked row
            // index is 5, buildNewWithPart(0, 4) keeps rows 0 to 4. A null info is passed through
            // unchanged.
            NewLyricInfo targetInfo = info != null && micEntity.isDuetHalfSongMode()
                    ? info.buildNewWithPart(0, NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(info) - 1) : info;
            mView.onReceivedDelayedLyric(micEntity, targetInfo, currentSingMode == RoomConfig.SingModeEnum.REFRAIN,
                    currentSingMode == RoomConfig.SingModeEnum.NORMAL, mModel.provideCurrentPullStreamPosition(),
                    mModel.provideCurrentPullStreamDuration());

            // The sing-mode reminder is shown only for a word-level lyric of a full song
            // (getHalfSong() == 0) in a non-NORMAL mode, and never when the singer is the compere.
            if(info != null && info.isWordLyric() && singMode != null
                    && singMode != RoomConfig.SingModeEnum.NORMAL
                    && info.getHalfSong() == 0 && !micEntity.isCompere()){
                FragmentActivity activity = mView.onProvideViewInstance();
                showDeepGreenImmersiveHint(activity.getString(R.string.room_singmode_remind, activity.getString(singMode.contentResId)));
            }
            processPullStreamStartedAndLyricDownloadFinished(micEntity, info);
        }
    }

    @Override
    public void onRequestSingingLyricFailed(boolean from, String errorTag, int errorCode, String errorMessage, MicQueueUserEntity micEntity, RoomConfig.SingModeEnum singMode) {
        MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
        // Same staleness guard as the success path: a failure for a task that is no longer at the
        // head of the mic sequence must not change flags or the view.
        if(mic == null || micEntity == null || !TextUtils.equals(mic.getTaskId(), micEntity.getTaskId())){
            return;
        }

        addFlag(2097152);
        // The flag 256 is cleared when the failure reports from as true and set otherwise, so the
        // two failure sources leave opposite states for the later pull-stream step.
        if(from){
            removeFlag(256);
        }else{
            addFlag(256);
        }

        if(hasFlag(4194304)){
            NewLyricInfo info = mModel.provideCurrentLyric();
            NewLyricInfo targetInfo = info != null && micEntity.isDuetHalfSongMode()
                    ? info.buildNewWithPart(0, NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(info) - 1) : info;
            // Non-short-circuit & is used, but both operands are plain booleans, so the result
            // equals from && info == null. The reminder below is shown only when from is true and
            // no lyric is saved.
            boolean validEmptyLyric = from & info == null;
            RoomConfig.SingModeEnum currentSingMode = micEntity.isDuet() ? RoomConfig.SingModeEnum.NORMAL : mModel.provideRoomCurrentSingMode();
            mView.onReceivedDelayedLyric(micEntity, targetInfo, currentSingMode == RoomConfig.SingModeEnum.REFRAIN,
                    currentSingMode == RoomConfig.SingModeEnum.NORMAL,
                    mModel.provideCurrentPullStreamPosition(), mModel.provideCurrentPullStreamDuration());
            if(validEmptyLyric && singMode != RoomConfig.SingModeEnum.NORMAL){
                FragmentActivity activity = mView.onProvideViewInstance();
                showDeepGreenImmersiveHint(activity.getString(R.string.room_singmode_remind, activity.getString(singMode.contentResId)));
            }
            // Null is passed instead of the saved lyric, so the pull-stream step always sees this
            // path as finished without a downloaded lyric.
            processPullStreamStartedAndLyricDownloadFinished(micEntity, null);
        }
    }

    @Override
    public void onRequestStaticLyricSucceed(String taskId, NewLyricInfo info, String lyricContent) {
        MicQueueUserEntity micEntity = mModel.provideMicSequenceCurrentFirst();
        if(micEntity == null || !TextUtils.equals(micEntity.getTaskId(), taskId)){
            return;
        }

        addFlag(256);
        mModel.saveCurrentLyric(info);
        // The lyric text is forwarded to the room with the same taskId only after the staleness
        // check, so other clients never receive a lyric for a replaced song.
        mModel.requestSendMicAccompanyLyricMessage(taskId, lyricContent);

        if(hasFlag(4194304)){
            NewLyricInfo targetInfo = info != null && micEntity.isDuetHalfSongMode()
                    ? info.buildNewWithPart(0, NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(info) - 1) : info;
            RoomConfig.SingModeEnum currentSingMode = micEntity.isDuet() ? RoomConfig.SingModeEnum.NORMAL : mModel.provideRoomCurrentSingMode();
            mView.onReceivedDelayedLyric(micEntity, targetInfo, currentSingMode == RoomConfig.SingModeEnum.REFRAIN,
                    currentSingMode == RoomConfig.SingModeEnum.NORMAL,
                    mModel.provideCurrentPullStreamPosition(), mModel.provideCurrentPullStreamDuration());
        }
    }

    @Override
    public void onRequestSyncServerMicSequenceFailed(int errorCode, String errorMessage) {
        mMicSequenceAdjustManager.refreshIsAdjusting(false);
        // Flag 536870912 marks a pending anchor stream-error adjustment, and flag2 131072 marks a
        // pending deputy one. The flag is cleared before the dialog is shown and set again only
        // when the user chooses retry, so one sync failure produces only one dialog.
        if(hasFlag(536870912)){
            removeFlag(536870912);
            mView.onReceivedDismissLoadingMongoliaLayerInstructions();
            mView.onReceivedShowPushStreamFailedDialogInstructions(R.string.room_push_rtmp_failed, new HintAction() {
                @Override
                public void onAction() {
                    // The retry first repeats any stored removal request that failed earlier, then
                    // asks the adjust manager again. The loading layer is shown only when the
                    // manager actually starts an adjustment.
                    String failedTaskId = mModel.provideRequestRemoveByStreamErrorFailedTaskId();
                    if(!TextUtils.isEmpty(failedTaskId)){
                        mModel.silenceRequestRemoveAnchorByStreamErrorAgain(mView.onProvideViewInstance(), failedTaskId);
                    }
                    addFlag(536870912);
                    if(mMicSequenceAdjustManager.adjustByRemoveMicWithStreamError()){
                        mView.onReceivedShowLoadingMongolianLayerInstructions();
                    }
                }
            }, new HintAction() {
                @Override
                public void onAction() {
                    // When the user declines the retry, the room is exited.
                    exitRoom(true);
                }
            });
        }else if(hasFlag2(131072)){
            removeFlag2(131072);
            mView.onReceivedDismissLoadingMongoliaLayerInstructions();
            mView.onReceivedShowPushStreamFailedDialogInstructions(R.string.room_duet_rtc_failed, new HintAction() {
                @Override
                public void onAction() {
                    DuetDeputyUserEntity failedDeputy = mModel.provideRequestRemoveByStreamErrorFailedDeputy();
                    if(failedDeputy != null){
                        mModel.silenceRequestRemoveDeputyByStreamErrorAgain(mView.onProvideViewInstance(),
                                failedDeputy.getTaskId(), failedDeputy.getDuetId());
                    }
                    addFlag2(131072);
                    if(mMicSequenceAdjustManager.adjustByRemoveMicWithStreamError()){
                        mView.onReceivedShowLoadingMongolianLayerInstructions();
                    }
                }
            }, new HintAction() {
                @Override
                public void onAction() {
                    exitRoom(true);
                }
            });
        }
    }

    @Override
    public void onSilenceRequestRemoveAnchorByStreamErrorAgainSucceed() {
        // The stored retry state is cleared only after the silent retry succeeds, so a failed
        // retry is attempted again the next time the user retries.
        mModel.clearRequestRemoveByStreamErrorFailedTaskId();
    }

    @Override
    public void onSilenceRequestRemoveDeputyByStreamErrorAgainSucceed() {
        mModel.clearRequestRemoveByStreamErrorFailedDeputy();
    }


    @Override
    public void onRequestCheckCurrentTreasureBoxSucceed(final String treasureId, final String treasureType, final int xInScreen, final int yInScreen, final int width, final int height) {
        // The image verification dialog is kept in a field so it can be referenced later. After
        // verification passes, the box is requested again with true and a null/0L tail for the
        // remaining arguments.
        mImageVerifyDialog = ImageVerifyDialog.make(mView.onProvideViewInstance(), "treasure", new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
            @Override
            public void onVerifySucceed() {
                mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(),
                        mModel.provideCurrentRoomType().getNewType(), true, treasureId, treasureType, xInScreen, yInScreen, width, height,
                        null, 0L);
            }
        });
        DialogHint.make(mImageVerifyDialog).show();
    }

    @Override
    public void onRequestGetCurrentTreasureBoxSucceed(final long kdNum, final BaseUserEntity owner, final MultiLanguageString msg,
                                                      final String animId, final int xInScreen, final int yInScreen, final int width, final int height) {
        // A kdNum of zero or less is treated as an empty box, both for picking the animation and
        // for skipping the balance update below.
        boolean emptyBox = kdNum <= 0;
        TreasureBoxAnimEnum animEnum = TreasureBoxAnimEnum.lookAnimationId(animId, emptyBox);
        // When no animation is found for animId, only the animation is skipped; the balance update
        // and the room message below still happen for a non-empty box.
        if(animEnum != null){
            if(emptyBox){
                mView.onReceivedGetCurrentTreasureBoxEmpty(animEnum);
            }else{
                String quantity = mView.onProvideViewInstance().getString(R.string.room_get_treasure_box_received_kd_num, kdNum);
                mView.onReceivedGetCurrentTreasureBoxSucceed(animEnum.fullAnimId, quantity, xInScreen, yInScreen, width, height);
                if(animEnum == TreasureBoxAnimEnum.Gold){
                    playSounding(1);
                }
            }
        }

        if(!emptyBox){
            BaseUserConfig.ins().insKdNumOnBurst(kdNum);
            mView.onReceivedGiftsPanelKDNumUpdated();
            if(msg != null && msg.hasContent()){
                mModel.requestSendIMGroupRoomCommonMessage(0, "", msg);
            }
        }
    }

    @Override
    public void onRequestGetCurrentTreasureBoxFailedByNoMore(String animId, int xInScreen, int yInScreen, int width, int height) {
        TreasureBoxAnimEnum animEnum = TreasureBoxAnimEnum.lookAnimationId(animId, true);
        if(animEnum != null){
            mView.onReceivedGetCurrentTreasureBoxEmpty(animEnum);
        }
        mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), false);
    }

    @Override
    public void onRequestGetCurrentTreasureBoxFailed(boolean showSafeCheck, final String treasureId, final String treasureType, final int xInScreen, final int yInScreen,
                                                     final int width, final int height, int errorCode, String errorMessage) {
        // Error code 3 is shown with the local "no network" text; every other code uses the
        // server's message.
        String errorMsg = 3 == errorCode ? mView.onProvideViewInstance().getResources().getString(R.string.http_network_none) : errorMessage;
        mView.onReceivedToastNotify(errorMsg);
        // Code 110039 triggers a resync of the box status. Code 110064 switches the box to
        // safety-verify mode and opens the captcha, but only when the server did not already
        // request the check (showSafeCheck is false).
        if(errorCode == 110039){
            mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), false);
        }else if(errorCode == 110064 && !showSafeCheck){

            HelperUtils.getHelperAppInstance().setRoomTreasureCaptchaSwitch(true);
            mModel.forceChangeLocalRoomTreasureBoxReceiveMode(RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY);
            mImageVerifyDialog = ImageVerifyDialog.make(mView.onProvideViewInstance(), "treasure", new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
                @Override
                public void onVerifySucceed() {
                    mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(),
                            mModel.provideCurrentRoomType().getNewType(), true, treasureId, treasureType, xInScreen, yInScreen, width, height,
                            null, 0L);
                }
            });
            DialogHint.make(mImageVerifyDialog).show();
        }
    }

    @Override
    public void onReceivedChatFirstAtMeIndexChanged(int index) {
        mView.onReceivedChatFirstAtMeIndexChanged(index);
    }


    @Override
    public void onReceiveRoomEnterMessage(BaseUserEntity user, boolean shouldDelay) {
        // Enter messages are queued, not shown at once; a quit message removes the user from the
        // queue, so a user who leaves before their turn gets no enter animation.
        mEnterRoomQueue.offer(user);
    }

    @Override
    public void onReceivedRoomQuitMessage(BaseUserEntity user, boolean shouldDelay) {
        mEnterRoomQueue.remove(user);
    }

    @Override
    public void onReceivedDeleteMicQueueReasonMessage(BaseUserEntity user, List<MicqueueRemoveReasonEntity> options, boolean shouldDelay, long messageCreateTime) {
        if(user == null || options == null){
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        String atPrefixString = activity.getString(R.string.at_prefix, BaseUserConfig.ins().getUserNickname());
        StringBuilder stringBuilder = new StringBuilder(atPrefixString);
        ArrayList<AtUserEntity> atUserList = new ArrayList<>();
        // The @ span covers exactly the prefix text, from offset 0 to the prefix length, so the
        // mention highlights only the logged-in user's name.
        atUserList.add(new AtUserEntity(BaseUserConfig.ins().getUserIdInt(), 0, atPrefixString.length()));
        String contentString;
        // With more than one reason, they are joined with the localized separator and no trailing
        // separator, so "A", "B", "C" becomes "A<sep>B<sep>C". With one reason it is used
        // directly, and an empty list falls back to the notice that has no reason.
        if(options.size() > 1){
            StringBuilder optionsStringBuilder = new StringBuilder();
            String splitString = activity.getString(R.string.room_remove_reason_split);
            Iterator<MicqueueRemoveReasonEntity> iterator = options.iterator();
            while (iterator.hasNext()){
                MicqueueRemoveReasonEntity entity = iterator.next();
                optionsStringBuilder.append(LangManager.instance().findValidText(entity));
                if(iterator.hasNext()){
                    optionsStringBuilder.append(splitString);
                }
            }
            contentString = activity.getString(R.string.room_remove_reason_notice, optionsStringBuilder.toString(), user.getNickname());
        }else if(options.size() == 1){
            contentString = activity.getString(R.string.room_remove_reason_notice, LangManager.instance().findValidText(options.get(0)), user.getNickname());
        }else{
            contentString = activity.getString(R.string.room_remove_reason_notice_2, user.getNickname());
        }
        stringBuilder.append(contentString);

        mModel.requestBuildLocalAllPageSystemChatMessage(stringBuilder.toString(), messageCreateTime, atUserList, null);
        // A dialog is shown as well as the chat line only when shouldDelay is true.
        if(shouldDelay){
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, contentString, R.string.confirm, null);
        }
    }

    @Override
    public void onReceivedCurrentSongCollectStatusChanged(int accompanyId, int collectStatus) {
        MicQueueUserEntity currentEntity = mModel.provideMicSequenceCurrentFirst();
        if(currentEntity != null && currentEntity.getAccompany() != null){
            boolean self = BaseUserConfig.ins().isLogin(currentEntity.getUserId());
            // The collect id depends on whether the current singer is the logged-in user, so the
            // same accompaniment can be matched against different ids for the singer and for
            // listeners.
            int realId = currentEntity.getAccompany().getBeatIdForCollect(self);
            if(realId == accompanyId){
                mView.onReceivedAccompanyCollectStatusChanged(collectStatus);
            }
        }

    }

    @Override
    public void onReceivedCurrentSongLowLatencyModeChanged(boolean isInServer, BaseUserEntity applicant, MicQueueUserEntity micEntity) {
        MicQueueUserEntity currentEntity = mModel.provideMicSequenceCurrentFirst();
        // micEntity is dereferenced without a null check, so callers must pass a non-null entity;
        // only the current mic task is applied.
        if(currentEntity != null && TextUtils.equals(micEntity.getTaskId(), currentEntity.getTaskId())){
            RtcConfigEntity entity = micEntity.getRtcConfig();
            if(entity != null){
                CurrentDuetDeputyUserEntity currentDeputyEntity = micEntity.getCurrentDuetDeputyUser();
                // Low-latency tuning changes only when the logged-in user is the current duet
                // deputy, and is skipped while no tune module exists; every other user only
                // updates the view state.
                if(currentDeputyEntity != null && BaseUserConfig.ins().isLogin(currentDeputyEntity.getUserId())){
                    TuneParametersModule module = mModel.provideTuneParametersModule();
                    if(module != null){
                        module.duet().setLowLatencyModeEnabled(entity.getLowLatencyModeEnabled());
                    }
                }
                mView.onReceivedLowLatencyModeChanged(entity.getLowLatencyModeEnabled());
                // The hint is shown only for a server-originated change that has a known applicant
                // and has hints enabled, and it stays up for 5000 ms.
                if(entity.getLowLatencyHintEnabled() && isInServer && applicant != null){
                    //显示提示
                    DuetLowLatencyModeChangedImmersiveHintHolder holder = new DuetLowLatencyModeChangedImmersiveHintHolder(entity.getLowLatencyModeEnabled(), applicant.getNickname());
                    ImmersiveHint.make(ImmersiveConfig.Type.Hint, mView.onProvideViewInstance(), holder)
                            .show(5000L);
                }
            }

            GiftConfigEntity giftConfigEntity = micEntity.getGiftConfig();
            // The gift track setting is applied whenever the task matches, even if there is no RTC
            // config, but only while a RoomManager instance exists.
            RoomManager manager = RoomManager.currentNullableInstance();
            if(manager != null && giftConfigEntity != null){
                manager.setHighTrackModel(giftConfigEntity);
            }
        }
    }
}
