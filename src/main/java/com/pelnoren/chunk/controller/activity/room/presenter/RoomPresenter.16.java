package com.pelnoren.chunk.controller.activity.room.presenter;

import android.app.Activity;
import android.text.TextUtils;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.AudioPermissionManager;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.dialog.room.DuetAccompanyDownloadDialog;
import com.pelnoren.chunk.controller.dialog.room.DuetAppliedUsersDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.OuterAccompanyDownload;
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadConditionChecker;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity;
import com.pelnoren.party.R;

/**
 * Presenter for the room screen; this part handles duet invitations, deputy applications and
 * singer switches. Flag 65536 in the second flag set marks a duet accompaniment download in
 * progress, so only one invite download runs at a time.
 */
public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {
    /**
     * 当前显示中的 - 当前二重唱 - 已添加的用户列表 对话框
     */
    private DuetAppliedUsersDialog mCurrentShowingDuetAppliedUsersDialog;
    /**
     * 当前邀请当前用户 - 上舞 - 下载器
     */
    private OuterAccompanyDownload mCurrentDuetDeputyInviteDownloader;
    /**
     * 当前副唱 - 等待下载伴奏 - 进度弹窗
     */
    private DuetAccompanyDownloadDialog mCurrentDuetDeputyAccompanyDownloadDialog;
    
    // 二重唱 - Presenter 监听 ↓ ===========================================================================
    @Override
    public void onReceivedDuetInvitedSelf(String taskId, String inviteId, final BaseUserEntity invitedUser, final BaseUserEntity inviteUser) {
        // The invite only applies while its task is at the head of the mic queue. An invite for a
        // stale or absent task is dropped without showing a dialog.
        final MicQueueUserEntity mCurrentMicUser = mModel.provideMicSequenceCurrentFirst();
        if (mCurrentMicUser == null || !TextUtils.equals(mCurrentMicUser.getTaskId(), taskId)) {
            return;
        }
        // 如果有正在下载中的伴奏
        if (hasFlag2(65536)) {
            return;
        }
        final AccompanyEntity mCurrentAccompany = mCurrentMicUser.getAccompany();
        if (mCurrentAccompany == null) {
            return;
        }
        final String mCurrentTaskId = taskId;
        final String mCurrentInviteId = inviteId;
        DialogHint.make(DialogConfig.Type.Cancelable, 2, mView.onProvideViewInstance(), mView.onProvideViewInstance().getResources().getString(R.string.room_duet_invite_hint, inviteUser.getNickname(), mCurrentAccompany.convertAccompanyName()), R.string.room_duet_invite_allow, new HintAction() {
            @Override
            public void onAction() {
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager == null) {
                    return;
                }
                roomManager.getAudioPermissionManager().check(mView.onProvideViewInstance(), new AudioPermissionManager.AsyncResultListener() {
                    @Override
                    public void onSuccess() {
                        // 权限验证通过
                        addFlag(32);
                        // Permission checking is asynchronous. The queue head is read again here
                        // because the anchor may have changed while the user answered the dialog
                        // or the permission prompt.
                        final MicQueueUserEntity mNextMicUser = mModel.provideMicSequenceCurrentFirst();
                        if (mNextMicUser == null || !TextUtils.equals(mNextMicUser.getTaskId(), mCurrentTaskId)) {
                            mView.onReceivedToastNotify(R.string.room_duet_agree_invite_failed_anchor_changed);
                        } else if (mNextMicUser.getCurrentDuetDeputyUser() != null) {
                            mView.onReceivedToastNotify(R.string.room_duet_join_failed_has_another_deputy);
                        } else {
                            final AccompanyEntity mCurrentAccompany = mNextMicUser.getAccompany();
                            if (mCurrentAccompany == null) {
                                return;
                            }
                            // The in-progress flag is set only after every check has passed. An
                            // early return above leaves the flag clear, so a later invite is not
                            // blocked by a download that never started.
                            addFlag2(65536);
                            final OuterAccompanyDownload mCurrentAccompanyDownloader = new OuterAccompanyDownload(mView.onProvideViewInstance(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, null);
                            mCurrentAccompanyDownloader.setConditionChecker(new MoodRecordDownloadConditionChecker() {
                                @Override
                                public boolean onRequestAccompanyDetailSuccess(String newAccompanyUrl) {
                                    if (!TextUtils.equals(mCurrentAccompany.getLyricUrl(), newAccompanyUrl)) {
                                        // 下载资源验证失败
                                        mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.duet_accompany_resources_version_mismatch, R.string.confirm, null);
                                        // 清除下载中标志
                                        removeFlag2(65536);
                                        // 置空当前下载器
                                        if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                            // Only clear the field if it still points at this
                                            // downloader; a newer invite may have replaced it, and
                                            // nulling that one would lose track of the active
                                            // download.
                                            mCurrentDuetDeputyInviteDownloader = null;
                                        }
                                        // Returning false stops the download because the lyric URL
                                        // the server returns no longer matches the one in the
                                        // queue entry. The in-progress flag is cleared here too,
                                        // or later invites would be ignored.
                                        return false;
                                    }
                                    return true;
                                }
                            });
                            mCurrentAccompanyDownloader.setOuterAccompanyListener(new OuterAccompanyDownload.IOuterAccompanyListener() {
                                @Override
                                public void onAccompanyDownloadSucceed(AccompanyInfo accompanyInfo, boolean needReport) {
                                    // 清除下载中标志
                                    removeFlag2(65536);
                                    // 置空当前下载器
                                    if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                        mCurrentDuetDeputyInviteDownloader = null;
                                    }
                                    // Flag 16384 in the first flag set makes the presenter skip
                                    // the accept request. The in-progress flag and the downloader
                                    // field are still reset first, so state stays consistent even
                                    // when the result is dropped.
                                    if (hasFlag(16384)) {
                                        return;
                                    }
                                    // 需要上报数据
                                    if (needReport) {
                                        DGDataManager.ins().reportData(accompanyInfo, "view");
                                    }
                                    // The queue may have changed while the file downloaded, so the
                                    // head entry is read again. The accept is only sent if the
                                    // same task is still first and no other deputy has joined.
                                    MicQueueUserEntity mNextMicUser = mModel.provideMicSequenceCurrentFirst();
                                    if (mNextMicUser == null || !TextUtils.equals(mNextMicUser.getTaskId(), mCurrentTaskId)) {
                                        mView.onReceivedToastNotify(R.string.room_duet_agree_invite_failed_anchor_changed);
                                    } else if (mNextMicUser.getCurrentDuetDeputyUser() != null) {
                                        mView.onReceivedToastNotify(R.string.room_duet_join_failed_has_another_deputy);
                                    } else {
                                        mModel.requestAllowDuetDeputyInvite(mView.onProvideViewInstance(), mNextMicUser.getTaskId(), mCurrentInviteId, mCurrentAccompany.getAccompanyId());
                                    }
                                }
                                
                                @Override
                                public void onAccompanyDownloadFailedOrCanceled(int type) {
                                    // 清除下载中标志
                                    removeFlag2(65536);
                                    // 置空当前下载器
                                    if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                        mCurrentDuetDeputyInviteDownloader = null;
                                    }
                                }
                            });
                            // 记录当前下载器
                            mCurrentDuetDeputyInviteDownloader = mCurrentAccompanyDownloader;
                            mCurrentAccompanyDownloader.execute(mCurrentAccompany.getAccompanyId(), "duet");
                            // 移除副唱申请弹窗
                            dismissCurrentDuetDeputyApplyDialog();
                        }
                    }
                    
                    @Override
                    public void onFail() {
                        removeFlag(32);
                        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.room_duet_join_failed_by_microphone_permission);
                        // The inviter is told that the invite failed for lack of microphone
                        // permission (code 2). false marks this as a normal invite; the pre-invite
                        // path passes true.
                        roomManager.modifyDuetDeputyInviteReceiptMessage(mCurrentTaskId, mCurrentInviteId, 2, false, inviteUser.getUserId());
                    }
                });
            }
        }, R.string.room_duet_invite_ignore, new HintAction() {
            @Override
            public void onAction() {
                mModel.requestRefuseDuetDeputyInvite(mView.onProvideViewInstance(), mCurrentTaskId, mCurrentInviteId);
            }
        }).show();

        // 当前最外层的Activity不是房间，提示用户
        final Activity topActivity = ActivityStack.getTopWithoutFinish();
        // If the user is on another screen, a second notice is shown there as well, because the
        // invite dialog belongs to the room view. Text input and share screens count as part of
        // the room flow and get no extra notice.
        if (topActivity != null && !(topActivity instanceof RoomActivity2) && !(topActivity instanceof TextInputActivity) && !(topActivity instanceof NewShareActivity)) {
            DialogHint.make(DialogConfig.Type.Cancelable, topActivity, R.string.room_duet_received_duet_invitation, R.string.confirm, null).show();
        }
    }
    
    /**
     * Pre-invite: the task does not need to be at the head of the queue yet, so there is no queue
     * check. The accompaniment id, name and lyric URL all come from the message instead of the
     * queue entry.
     */
    @Override
    public void onReceivedDuetPreInvitedSelf(final String taskId, final int accompanyId, final String accompanyName, final String lyricUrl, final String inviteId, final BaseUserEntity invitedUser, final BaseUserEntity inviteUser) {
        // 如果有正在下载中的伴奏
        if (hasFlag2(65536)) {
            return;
        }
        DialogHint.make(DialogConfig.Type.Cancelable, 2, mView.onProvideViewInstance(), mView.onProvideViewInstance().getResources().getString(R.string.room_duet_invite_hint, inviteUser.getNickname(), LangManager.instance().convertString(accompanyName)), R.string.room_duet_invite_allow, new HintAction() {
            @Override
            public void onAction() {
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager == null) {
                    return;
                }
                roomManager.getAudioPermissionManager().check(mView.onProvideViewInstance(), new AudioPermissionManager.AsyncResultListener() {
                    @Override
                    public void onSuccess() {
                        addFlag(32);
                        // Unlike the regular invite, the in-progress flag is set as soon as
                        // permission is granted, because there is no queue state to check first.
                        addFlag2(65536);
                        final OuterAccompanyDownload mCurrentAccompanyDownloader = new OuterAccompanyDownload(mView.onProvideViewInstance(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, null);
                        mCurrentAccompanyDownloader.setConditionChecker(new MoodRecordDownloadConditionChecker() {
                            @Override
                            public boolean onRequestAccompanyDetailSuccess(String newAccompanyUrl) {
                                // The lyric URL comes from the invite message. A mismatch means
                                // the accompaniment resources changed after the invite was sent.
                                if (!TextUtils.equals(newAccompanyUrl, lyricUrl)) {
                                    // 下载资源验证失败
                                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.duet_accompany_resources_version_mismatch, R.string.confirm, null);
                                    // 清除下载中标志
                                    removeFlag2(65536);
                                    // 置空当前下载器
                                    if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                        mCurrentDuetDeputyInviteDownloader = null;
                                    }
                                    return false;
                                }
                                return true;
                            }
                        });
                        mCurrentAccompanyDownloader.setOuterAccompanyListener(new OuterAccompanyDownload.IOuterAccompanyListener() {
                            @Override
                            public void onAccompanyDownloadSucceed(AccompanyInfo accompanyInfo, boolean needReport) {
                                // 清除下载中标志
                                removeFlag2(65536);
                                // 置空当前下载器
                                if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                    mCurrentDuetDeputyInviteDownloader = null;
                                }
                                if (hasFlag(16384)) {
                                    return;
                                }
                                // 需要上报数据
                                if (needReport) {
                                    DGDataManager.ins().reportData(accompanyInfo, "view");
                                }
                                // The accept is sent with the ids from the message, without
                                // checking the queue again, because the task may not be at the
                                // head yet.
                                mModel.requestAllowDuetDeputyInvite(mView.onProvideViewInstance(), taskId, inviteId, accompanyId);
                            }

                            @Override
                            public void onAccompanyDownloadFailedOrCanceled(int type) {
                                // 清除下载中标志
                                removeFlag2(65536);
                                // 置空当前下载器
                                if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                    mCurrentDuetDeputyInviteDownloader = null;
                                }
                            }
                        });
                        // 记录当前下载器
                        mCurrentDuetDeputyInviteDownloader = mCurrentAccompanyDownloader;
                        mCurrentAccompanyDownloader.execute(accompanyId, "duet");
                        // 移除副唱申请弹窗
                        dismissCurrentDuetDeputyApplyDialog();
                    }
                    
                    @Override
                    public void onFail() {
                        removeFlag(32);
                        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.room_duet_join_failed_by_microphone_permission);
                        // Same as the regular invite, except the trailing flag is true to mark
                        // this as a pre-invite.
                        roomManager.modifyDuetDeputyInviteReceiptMessage(taskId, inviteId, 2, true, inviteUser.getUserId());
                    }
                });
            }
        }, R.string.room_duet_invite_ignore, new HintAction() {
            @Override
            public void onAction() {
                mModel.requestRefuseDuetDeputyInvite(mView.onProvideViewInstance(), taskId, inviteId);
            }
        }).show();

        // 当前最外层的Activity不是房间，提示用户
        final Activity topActivity = ActivityStack.getTopWithoutFinish();
        if (topActivity != null && !(topActivity instanceof RoomActivity2) && !(topActivity instanceof TextInputActivity) && !(topActivity instanceof NewShareActivity)) {
            DialogHint.make(DialogConfig.Type.Cancelable, topActivity, R.string.room_duet_received_duet_invitation, R.string.confirm, null).show();
        }
    }

    @Override
    public void onReceivedDuetPreJoinRemovedSelf(MicQueueUserEntity mPreRemovedUser, String userType) {
        // A dialog appears only when the removal reason matches APP_REMOVE (case-insensitive).
        // Other removal reasons pass silently. A missing accompaniment gives an empty song name
        // instead of failing.
        if (mPreRemovedUser != null && MicSequenceData.MoveReasonEnum.APP_REMOVE.getReason().equalsIgnoreCase(userType)) {
            AccompanyEntity mAccompany = mPreRemovedUser.getAccompany();
            mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, mView.onProvideViewInstance().getResources().getString(R.string.room_duet_deputy_removed_by_anchor_operate_deputy_hint, mPreRemovedUser.getNickname(), mAccompany == null ? "" : mAccompany.convertAccompanyName()), R.string.confirm, null);
        }
    }
    
    /**
     * 移除当前副唱申请弹窗
     */
    private void dismissCurrentDuetDeputyApplyDialog() {
        // The field is cleared before dismiss(), so a dismiss callback that reads it cannot
        // dismiss the same dialog twice.
        DuetAccompanyDownloadDialog mCurrentAccompanyDownloadDialog = mCurrentDuetDeputyAccompanyDownloadDialog;
        mCurrentDuetDeputyAccompanyDownloadDialog = null;
        if (mCurrentAccompanyDownloadDialog != null && mCurrentAccompanyDownloadDialog.isShowing()) {
            mCurrentAccompanyDownloadDialog.dismiss();
        }
    }
    
    @Override
    public void onReceivedSelfDuetInviteReceipt(String taskId, String inviteId, final BaseUserEntity inviteUser, int errorCode) {
        // Only error code 2 (microphone permission refused by the invitee) is shown. Other codes
        // are ignored.
        switch (errorCode) {
            case 2:
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, inviteUser.getNickname(), R.string.room_duet_invite_failed_by_microphone_permission);
                break;
        }
    }
    
    @Override
    public void onReceivedDuetApplyAppended(String taskId, DuetAppliedUserEntity mAppliedUser) {
        // Apply events count only for the current duet task at the head of the queue. Events for
        // other tasks are dropped.
        MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
        if (mMicUser == null || !mMicUser.isDuet()) {
            return;
        }
        if (!TextUtils.equals(mMicUser.getTaskId(), taskId)) {
            return;
        }
        // The open applicant list is always updated, even when a deputy already exists, so the
        // list stays accurate.
        if (mCurrentShowingDuetAppliedUsersDialog != null) {
            mCurrentShowingDuetAppliedUsersDialog.processNewUserApply(mAppliedUser);
        }
        // 当前没有副唱
        if (mMicUser.getCurrentDuetDeputyUser() == null) {
            // 当前登录用户为领唱
            if (BaseUserConfig.ins().isLogin(mMicUser.getUserId())) {
                // The new-applicant prompt goes only to the lead singer, and only while the deputy
                // seat is empty.
                mView.onReceivedNewDuetDeputyApply(mAppliedUser);
            }
        }
    }
    
    @Override
    public void onReceivedDuetApplyUpdated(String taskId, DuetAppliedUserEntity mAppliedUser) {
        MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
        if (mMicUser == null || !mMicUser.isDuet()) {
            return;
        }
        if (!TextUtils.equals(mMicUser.getTaskId(), taskId)) {
            return;
        }
        if (mCurrentShowingDuetAppliedUsersDialog != null) {
            mCurrentShowingDuetAppliedUsersDialog.processAppliedUserUpdated(mAppliedUser);
        }
    }
    
    @Override
    public void onReceivedDuetApplyRemoved(String taskId, int appliedUserId) {
        MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
        if (mMicUser == null || !mMicUser.isDuet()) {
            return;
        }
        if (!TextUtils.equals(mMicUser.getTaskId(), taskId)) {
            return;
        }
        // 移除 - 已申请用户
        if (mCurrentShowingDuetAppliedUsersDialog != null) {
            mCurrentShowingDuetAppliedUsersDialog.processAppliedUserCanceled(appliedUserId);
        }
    }
    
    /**
     * 申请用户变更 - 申请或者取消 二重唱
     */
    @Override
    public void onReceivedDuetApplyUsersChanged(String taskId, boolean isApply, BaseUserEntity applyUser, int duetApplyExpectTime) {
        MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
        if (mMicUser == null || !mMicUser.isDuet()) {
            return;
        }
        if (TextUtils.equals(mMicUser.getTaskId(), taskId)) {
            CurrentDuetDeputyUserEntity mDeputyUser = mMicUser.getCurrentDuetDeputyUser();
            // 非自动二重唱且尚无副唱
            if (!mMicUser.isAutoDuet() && mDeputyUser == null) {
                // This is reported only for manual duets with no deputy yet. The first argument
                // tells whether the logged-in user is the lead. The last argument is the inverse
                // of flag 32768 in the second flag set.
                mView.onReceivedAppliedDuetDeputyStatusChanged(BaseUserConfig.ins().isLogin(mMicUser.getUserId()), false, isApply, applyUser, duetApplyExpectTime, !hasFlag2(32768));
            }
        }
    }

    @Override
    public void onReceivedDuetSingerChanged(int mMicUserId, int mCurrentSingerId, int singerChangeState) {
        // State 1 and state 2 switch the queue animation one way or the other. Other values skip
        // the animation but still run the checks below.
        if (singerChangeState == 1) {
            mView.onReceivedSwitchDuetInMicQueueAnimation(true);
        } else if (singerChangeState == 2) {
            mView.onReceivedSwitchDuetInMicQueueAnimation(false);
        }
        int mCurrentLoginUserId = BaseUserConfig.ins().getUserIdInt();
        // The logged-in user is the singer being switched to. Only state 2 leads to the
        // deputy-side volume hint (false).
        if (mCurrentLoginUserId == mCurrentSingerId) {
            if (singerChangeState == 2) {
                MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
                // The hint is only offered if the lead in the event is still the head of the
                // queue.
                if (mMicUser == null || mMicUser.getUserId() != mMicUserId) {
                    return;
                }
                TuneParametersModule mTuneParameters = mModel.provideTuneParametersModule();
                if (mTuneParameters == null) {
                    return;
                }
                // The hint is offered only while remote auto volume is off, and only when the
                // helper's server-time check allows it. This keeps the popup from repeating too
                // often.
                if (!mTuneParameters.duet().isDuetRemoteAutoVolumeControlEnabled()) {
                    long mCurrentServerTime = TimeFormat.getServerTimeMillisByLocal();
                    // 当前时间允许弹出开启/关闭 副唱自动音量
                    if (HelperUtils.getHelperAppInstance().shouldShowDuetMutePopup(mCurrentServerTime)) {
                        // 提示修改远端自动音量控制
                        mView.onReceivedShowChangeRemoteAutoVolumeControlPopupHint(false);
                    }
                }
            }
            // Returning here keeps a user who matches both ids from also running the lead-side
            // branch.
            return;
        }
        // The logged-in user is the lead. Only state 1 leads to the lead-side hint (true), and
        // only if the singer in the event is the current deputy.
        if (mCurrentLoginUserId == mMicUserId) {
            if (singerChangeState == 1) {
                MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
                if (mMicUser == null || mMicUser.getUserId() != mMicUserId) {
                    return;
                }
                CurrentDuetDeputyUserEntity mDeputyUser = mMicUser.getCurrentDuetDeputyUser();
                // 没有副唱 或者 副唱不是该用户
                if (mDeputyUser == null || mDeputyUser.getUserId() != mCurrentSingerId) {
                    return;
                }
                TuneParametersModule mTuneParameters = mModel.provideTuneParametersModule();
                if (mTuneParameters == null) {
                    return;
                }
                if (!mTuneParameters.duet().isDuetRemoteAutoVolumeControlEnabled()) {
                    long mCurrentServerTime = TimeFormat.getServerTimeMillisByLocal();
                    // 当前时间允许弹出开启/关闭 副唱自动音量
                    if (HelperUtils.getHelperAppInstance().shouldShowDuetMutePopup(mCurrentServerTime)) {
                        // 提示修改远端自动音量控制
                        mView.onReceivedShowChangeRemoteAutoVolumeControlPopupHint(true);
                    }
                }
            }
        }
    }
}
