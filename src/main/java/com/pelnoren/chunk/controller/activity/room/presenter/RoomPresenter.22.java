package com.pelnoren.chunk.controller.activity.room.presenter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.TextUtils;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.AudioPermissionManager;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.broadcast.NotificationLocalManager;
import com.pelnoren.chunk.controller.dialog.MicCountDownDialog;
import com.pelnoren.chunk.controller.dialog.RoomCompereCountDownDialog2;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.PushStreamRecordEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.party.R;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber,
        NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback,
        RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback,
        MicSequenceAdjustManager.MicSequenceAdjustListener {
    private boolean isShowSystemVolumeTooLowToast;
    private IBarrageControl mBarrageController;
    private final RoomConfig.NoneStaticUtils mUtils;

    /**
     * Builds the three sing-count choices in the fixed order None, TEN, ONE. The entry equal to
     * the given mode is marked selected. All three share one action, which sends the chosen mode's
     * server value to the model.
     */
    private OperatorConfig.OneItem<RoomConfig.RoomSingCountMode>[] buildRoomSingCountModeOperateItems(RoomConfig.RoomSingCountMode mode) {
        Resources resources = mView.onProvideViewInstance().getResources();
        HintAction2 action = new HintAction2<RoomConfig.RoomSingCountMode>() {
            @Override
            public void onAction(RoomConfig.RoomSingCountMode mode) {
                ((RoomContract.IModel) RoomPresenter.this.mModel)
                        .reviseRoomSongCountMode(((RoomContract.IView) RoomPresenter.this.mView).onProvideViewInstance(),
                        mode.serverTypeValue);
            }
        };
        return new OperatorConfig.OneItem[]{(OperatorConfig.OneItem) ((OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<>(resources.getString(RoomConfig.RoomSingCountMode.None.nameResId))
                .setData(RoomConfig.RoomSingCountMode.None)).setSelected(mode == RoomConfig.RoomSingCountMode.None))
                .setAction(action),
                (OperatorConfig.OneItem) ((OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<>(resources.getString(RoomConfig.RoomSingCountMode.TEN.nameResId))
                .setData(RoomConfig.RoomSingCountMode.TEN)).setSelected(mode == RoomConfig.RoomSingCountMode.TEN))
                .setAction(action),
                (OperatorConfig.OneItem) ((OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<>(resources.getString(RoomConfig.RoomSingCountMode.ONE.nameResId))
                .setData(RoomConfig.RoomSingCountMode.ONE)).setSelected(mode == RoomConfig.RoomSingCountMode.ONE))
                .setAction(action)};
    }

    /**
     * Returns null when no barrage controller has been attached yet, so callers must handle null.
     */
    private BaseDanmaku buildBaseDanmu() {
        IBarrageControl mBarrageController = this.mBarrageController;
        return mBarrageController != null ? mBarrageController.provideBaseDanmaku() : null;
    }

    /**
     * Each auto-open parameter maps to one flag bit. Unknown values, null and an empty string
     * change nothing.
     */
    private void checkAutoOpenParam(String param) {
        if (TextUtils.equals(param, "autoLibrary")) {
            addFlag(4);
        } else if (TextUtils.equals(param, "autoShare")) {
            addFlag(1);
        } else if (TextUtils.equals(param, "autoRoomCollect")) {
            addFlag2(512);
        }
    }

    private void handleSingPrepare(final MicQueueUserEntity current,
            final StreamConfigEntity streamConfig, final AnchorOrDuetDeputyDressInfo dressInfo,
            final boolean showDressInfo) {
        // 16777216 is 1 << 24. That bit is cleared before any early return below, so it never
        // survives into a new prepare round.
        removeFlag(16777216);
        // While flag 1024 is set, the user is taken off the mic with the phone-call reason and no
        // prepare UI is shown.
        if (hasFlag(1024)) {
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_PHONE_CALLING);
            return;
        }
        final boolean isCompere = current.isCompere();
        AccompanyEntity accompany = current.getAccompany();
        final AccompanyInfo accompanyInfo = accompany != null ? RecordController.getInstance()
                .getBeatInfo(accompany.getAccompanyId(), true) : null;
        // A compere may prepare with no resolved accompaniment. Anyone else needs a local beat, or
        // the toast at the end of this method is shown.
        if (isCompere || accompanyInfo != null) {
            // Flag 32 is added only when an audio permission check succeeds and removed when one
            // fails. When it is already set, the permission dialog is skipped and the countdown
            // opens at once.
            if (hasFlag(32)) {
                showPrepareCountDownDialog(current, accompanyInfo, streamConfig, dressInfo, showDressInfo);
                return;
            } else {
                RoomManager.instance().getAudioPermissionManager().check(mView.onProvideViewInstance(),
                        new AudioPermissionManager.AsyncResultListener() {
                    @Override
                    public void onSuccess() {
                        RoomPresenter.this.addFlag(32);
                        RoomPresenter.this.showPrepareCountDownDialog(current, accompanyInfo, streamConfig, dressInfo, showDressInfo);
                    }

                    @Override
                    public void onFail() {
                        RoomPresenter.this.removeFlag(32);
                        ((RoomContract.IView) RoomPresenter.this.mView)
                                .onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_check_record_permission_anchor,
                                R.string.go_setting, R.string.cancel, new HintAction() {
                            @Override
                            public void onAction() {
                                CommonUtils.jumpAppDetailSettingIntent(ActivityStack.getTop());
                            }
                        }, null);
                        RoomPresenter.this.removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_NO_RECORD_PERMISSION);
                    }
                });
                return;
            }
        }
        // This is reached only when the user is not a compere and no beat info was found. The user
        // stays in the mic queue here; this path shows the toast and nothing else.
        this.mView.onReceivedToastNotify(R.string.room_accompany_file_error);
    }

    /**
     * Prepares the current user as the duet deputy. A missing accompaniment removes them with the
     * not-exist reason, after a toast.
     */
    private void handleDuetDeputyPrepare(final MicQueueUserEntity anchor, final CurrentDuetDeputyUserEntity duetDeputyUser, final int audioTaskId) {
        if (hasFlag(1024)) {
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_PHONE_CALLING);
            return;
        }
        AccompanyEntity accompany = anchor.getAccompany();
        final AccompanyInfo accompanyInfo = accompany != null ? RecordController.getInstance()
                .getBeatInfo(accompany.getAccompanyId(), true) : null;
        if (accompanyInfo != null) {
            // Bit 8388608 is only ever added here, never cleared. It follows the original song's
            // presence only when the song exists.
            if (RecordController.getInstance().isOriginalSongExist(accompanyInfo)) {
                addFlag(8388608);
            }
            if (hasFlag(32)) {
                this.mModel.requestPushDuetDeputyStream(audioTaskId, anchor, duetDeputyUser, accompanyInfo);
                processDuetDeputyAnim(anchor, duetDeputyUser, duetDeputyUser.getDressInfo(),
                        mModel.provideShowDuetOnMicQueue() && duetDeputyUser.getShowDressInfo());
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.room_duet_has_joined);
            } else {
                // This uses the nullable instance, unlike handleSingPrepare. When no room manager
                // exists, the deputy is removed with the no-permission reason and no check is
                // made.
                RoomManager manager = RoomManager.currentNullableInstance();
                if (manager != null) {
                    manager.getAudioPermissionManager().check(mView.onProvideViewInstance(),
                            new AudioPermissionManager.AsyncResultListener() {
                        @Override
                        public void onSuccess() {
                            RoomPresenter.this.addFlag(32);
                            // The half-song end time is saved only on this first-grant path. The
                            // path above, where permission was already granted, does not touch it.
                            if (anchor.isDuetHalfSongMode()) {
                                ((RoomContract.IModel) RoomPresenter.this.mModel).saveDuetHalfSongModeEndTimeMillis(anchor.getDuetHalfDuration(), true);
                            } else {
                                ((RoomContract.IModel) RoomPresenter.this.mModel).saveDuetHalfSongModeEndTimeMillis(-1, false);
                            }
                            ((RoomContract.IModel) RoomPresenter.this.mModel)
                                    .requestPushDuetDeputyStream(audioTaskId, anchor, duetDeputyUser, accompanyInfo);
                            RoomPresenter.this.processDuetDeputyAnim(anchor, duetDeputyUser,
                                    duetDeputyUser.getDressInfo(),
                                    ((RoomContract.IModel) RoomPresenter.this.mModel).provideShowDuetOnMicQueue()
                                    && duetDeputyUser.getShowDressInfo());
                            ((RoomContract.IView) RoomPresenter.this.mView)
                                    .onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.room_duet_has_joined);
                        }

                        @Override
                        public void onFail() {
                            RoomPresenter.this.removeFlag(32);
                            ((RoomContract.IView) RoomPresenter.this.mView)
                                    .onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint,
                                    R.string.room_duet_join_failed_by_microphone_permission);
                            RoomPresenter.this.removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_NO_RECORD_PERMISSION);
                        }
                    });
                } else {
                    removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_NO_RECORD_PERMISSION);
                }
            }
        } else {
            mView.onReceivedToastNotify(R.string.room_accompany_file_error);
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_NOT_EXIST);
        }
    }

    private void showPrepareCountDownDialog(final MicQueueUserEntity singer,
            final AccompanyInfo accompany, StreamConfigEntity streamConfig, AnchorOrDuetDeputyDressInfo dressInfo, boolean showDressInfo) {
        if (!singer.isCompere()) {
            this.isShowSystemVolumeTooLowToast = false;
        }
        if (RecordController.getInstance().isOriginalSongExist(accompany)) {
            addFlag(8388608);
        }
        this.mModel.requestPreparedStream(mModel.provideSavedAudioTaskId(), singer.isDuet(), streamConfig);
        // This branch is taken when flag 524288 is set. It shows the compere countdown of 15000 ms
        // (15 s) in place of the singer dialog, so the accompaniment checks in the later branches
        // do not run.
        if (hasFlag(524288)) {
            // Bit 33554432 is cleared here for the compere case; the singer branch sets or clears
            // it from the accompaniment type.
            removeFlag(33554432);
            mView.onReceivedShowPrepareCompereCountDownDialogInstructions(15000L,
                    new RoomCompereCountDownDialog2.Builder.RoomCompereCountDownDialogListener() {
                @Override
                public void onStartClicked() {
                    // Integer.MIN_VALUE is the single top bit (1 << 31), so this clears only that
                    // one flag bit and leaves every other flag as it is.
                    RoomPresenter.this.removeFlag(Integer.MIN_VALUE);
                    // With no headset connected and no choice to skip the headset check, the push
                    // is not started. The user is removed from the mic and shown the no-microphone
                    // hint.
                    if (RoomManager.instance().isHeadsetConnected() || RoomManager.instance().hasIgnoreCheckHeadset()) {
                        // The compere pushes with whatever forceFindFirstCompereAccompany returns,
                        // not with the accompany passed in. Recording and draft are always off for
                        // the compere.
                        AccompanyInfo info = RoomPresenter.this.forceFindFirstCompereAccompany();
                        ((RoomContract.IModel) RoomPresenter.this.mModel)
                                .requestPushStream(singer, info, false, false, null);
                        RoomPresenter.this.processAnchorAnim(singer, dressInfo, showDressInfo);
                        return;
                    }
                    FragmentActivity activity = ((RoomContract.IView) RoomPresenter.this.mView)
                            .onProvideViewInstance();
                    // The removal happens before the hint text is built, so an empty or null hint
                    // still leaves the user off the mic. Only the dialog is skipped.
                    RoomPresenter.this.removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_NOT_INSERT_HEADSET);
                    Spanned spanned = CommonUtils.fromHtml(activity, R.string.room_none_microphone_hint);
                    if (spanned == null || spanned.length() <= 0) {
                        return;
                    }
                    // When StreamManager reports hardware support, the dialog gets an extra line
                    // of text as its last argument.
                    if (StreamManager.ins().supportHw()) {
                        ((RoomContract.IView) RoomPresenter.this.mView)
                                .onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200,
                                spanned, R.string.public_i_known, null, R.string.room_none_microphone_hint_extra);
                    } else {
                        ((RoomContract.IView) RoomPresenter.this.mView)
                                .onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200,
                                spanned, R.string.public_i_known, null);
                    }
                }

                @Override
                public void onDropCompere(boolean timeout) {
                    // While flag 16384 is set, dropping or timing out does nothing. The user is
                    // not removed and no timeout message is sent.
                    if (!RoomPresenter.this.hasFlag(16384)) {
                        RoomPresenter.this.removeSelfMicOrDuet(timeout ? MicSequenceData.MoveReasonEnum.APP_PREPARE_TIMEOUT
                                : MicSequenceData.MoveReasonEnum.APP_USER_WAIVE);
                        // Only a timeout posts the group message naming the singer. A plain waive
                        // removes the user quietly.
                        if (timeout) {
                            ((RoomContract.IModel) RoomPresenter.this.mModel)
                                    .requestSendIMGroupRoomCommonMessage(0, "", RoomPresenter.this.mUtils
                                    .getMultiLanguageString(((RoomContract.IView) RoomPresenter.this.mView)
                                    .onProvideViewInstance(), R.string.user_compere_prepare_timeout_hint, singer.getNickname()));
                        }
                    }
                }
            });
        } else if (accompany == null) {
            // With no accompaniment, a non-compere cannot sing, so they are removed right away and
            // no dialog is shown.
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_NOT_EXIST);
        } else {
            boolean isUnknownImport = accompany.isUnknownImport();
            boolean accapella = accompany.isAccapella();
            // Unknown imports and a cappella tracks set bit 33554432, and every other track clears
            // it. This keeps the bit from carrying over from the previous song.
            if (isUnknownImport || accapella) {
                addFlag(33554432);
            } else {
                removeFlag(33554432);
            }
            // The record option is offered only in duet play mode or normal sing mode, and never
            // for unknown imports or a cappella tracks. The second flag is true when the user's
            // level meets the helper's recording-level limit.
            mView.onReceivedShowPrepareCountDownDialogInstructions((mModel.provideRoomCurrentPlayMode() == RoomConfig.RoomPlayMode.Duet
                    || this.mModel.provideRoomCurrentSingMode() == RoomConfig.SingModeEnum.NORMAL) && !isUnknownImport && !accapella,
                    BaseUserConfig.ins().getLevel() >= HelperUtils.getHelperAppInstance().getRecordingSongLevelLimits(),
                    15000L, new MicCountDownDialog.Builder.OnSingCountListener() {
                @Override
                public void startSing(boolean recordFlag, boolean draftFlag) {
                    String draftId;
                    if (draftFlag) {
                        // The draft id is the user id, an underscore, and the server time. For
                        // example, user 42 at server time 123456 gives "42_123456". The id is null
                        // when no draft is asked for.
                        draftId = BaseUserConfig.ins().getUserId() + "_" + TimeFormat.getServerTimeByLocal();
                    } else {
                        draftId = null;
                    }
                    // The sing count is updated before the headset check, so it goes up even when
                    // the push is then refused for a missing headset.
                    RecordController.getInstance().updateAccompanySingTimes(accompany.getBeatId(), "room", singer.getTaskId());
                    if (!(RoomManager.instance().isHeadsetConnected() || RoomManager.instance().hasIgnoreCheckHeadset())) {
                        FragmentActivity activity = ((RoomContract.IView)mView).onProvideViewInstance();
                        removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_NOT_INSERT_HEADSET);
                        Spanned spanned = CommonUtils.fromHtml(activity, R.string.room_none_microphone_hint);
                        if (spanned == null || spanned.length() <= 0) {
                            return;
                        }
                        if (StreamManager.ins().supportHw()) {
                            ((RoomContract.IView)mView).onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.public_i_known, null, R.string.room_none_microphone_hint_extra);
                        } else {
                            ((RoomContract.IView)mView).onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.public_i_known, null);
                        }
                    } else {
                        mModel.requestPushStream(singer, accompany, recordFlag, draftFlag, draftId);
                        RoomPresenter.this.processAnchorAnim(singer, dressInfo, showDressInfo);
                        // A push record is saved only for online beats, meaning not a local import
                        // and a nonzero beat id. The drop path below uses the same test before
                        // reporting a record that never started.
                        if (!accompany.isLocalImport() && accompany.getBeatId() != 0) {
                            ((RoomContract.IModel) RoomPresenter.this.mModel)
                                    .saveOnlineResourceAccompanyPushStreamRecord(new PushStreamRecordEntity(((RoomContract.IModel) RoomPresenter.this.mModel)
                                    .provideSavedAudioTaskId(), accompany));
                        }
                    }
                    // Static lyrics are requested for unknown imports even when the headset check
                    // above removed the user.
                    if (isUnknownImport) {
                        ((RoomContract.IModel) RoomPresenter.this.mModel).requestStaticLyric(singer.getTaskId(), accompany);
                    }
                    if (draftFlag) {
                        // The analysis type is "normal" for duets and an empty string otherwise.
                        String analysisType = singer.isDuet() ? "normal" : "";
                        new BranchAnalysis().eventFeedCustom(((RoomContract.IView) RoomPresenter.this.mView)
                                        .onProvideViewInstance(), draftId, BaseUserConfig.ins().getUserId(), "saveDraft",
                                "room", analysisType, "audio");
                    }
                }

                @Override
                public void onDropSing(boolean timeout) {
                    if (!RoomPresenter.this.hasFlag(16384)) {
                        RoomPresenter.this.removeSelfMicOrDuet(timeout ? MicSequenceData.MoveReasonEnum.APP_PREPARE_TIMEOUT
                                : MicSequenceData.MoveReasonEnum.APP_USER_WAIVE);
                        if (timeout) {
                            ((RoomContract.IModel) RoomPresenter.this.mModel)
                                    .requestSendIMGroupRoomCommonMessage(0, "", RoomPresenter.this.mUtils
                                            .getMultiLanguageString((
                                                            (RoomContract.IView) RoomPresenter.this.mView)
                                                            .onProvideViewInstance(), R.string.user_sing_prepare_timeout_hint,
                                                    singer.getNickname()));
                        }
                        if (!accompany.isLocalImport() && accompany.getBeatId() != 0) {
                            RoomPresenter.this.reportPushStreamRecordWithNotStart(((RoomContract.IModel) RoomPresenter.this.mModel).provideSavedAudioTaskId(), accompany);
                        }
                    }
                }
            });
        }
        // The "your turn" reminder is skipped while flag 16 is set or while a text input screen is
        // on top. If the model marks this task as one not to notify, the method returns before the
        // background notification step as well.
        if (!(hasFlag(16) || (ActivityStack.getTop() instanceof TextInputActivity))) {
            if (this.mModel.provideDoNotNotifyYourTurnTask(singer.getTaskId())) {
                return;
            }
            Activity topWithoutFinish = ActivityStack.getTopWithoutFinish();
            // The reminder dialog appears only over some other screen of the app. The room, text
            // input and share screens are left out.
            if (topWithoutFinish != null && !(topWithoutFinish instanceof RoomActivity2) &&
                    !(topWithoutFinish instanceof TextInputActivity) &&
                    !(topWithoutFinish instanceof NewShareActivity)) {
                DialogHint.make(DialogConfig.Type.Cancelable, topWithoutFinish, R.string.room_mic_remind_content, R.string.confirm, null).show();
            }
        }
        // When the app is in the background, a local notification is posted instead, using the
        // application context. This keeps it from holding onto the activity.
        if (SystemUtils.isAppBroughtToBackground()) {
            String ID = this.mModel.provideRoomCurrentId();
            NotificationLocalManager.ins().newLocalNextSingerMessage(mView.onProvideViewInstance().getApplicationContext(), ID);
        }
    }

    /**
     * Runs the action right away when a headset is connected or the hint was already shown.
     * Otherwise the action runs when the hint dialog is dismissed. If the hint text comes out
     * empty, the action runs at once with no dialog.
     */
    private void checkHeadset(HintAction action) {
        if (RoomManager.instance().isHeadsetConnected() || this.mModel.provideHasDoneHeadsetHint()) {
            if (action != null) {
                action.onAction();
                return;
            }
            return;
        }
        Spanned spanned = CommonUtils.fromHtml((FragmentActivity) this.mView.onProvideViewInstance(), R.string.room_none_microphone_hint);
        if (spanned == null || spanned.length() <= 0) {
            if (action != null) {
                action.onAction();
            }
        } else if (StreamManager.ins().supportHw()) {
            this.mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.public_i_known, action, R.string.room_none_microphone_hint_extra);
        } else {
            this.mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.public_i_known, action);
        }
    }
}
