/*
 * Runs the room's mic-queue screen. When the view is created it reads the caller's role from the
 * current room's configuration. It then passes each user action (delete, cut, prioritize, replace,
 * compere, sing, duet invite or removal, download) to the model, but only while the host activity
 * is still alive. Model callbacks come back as view updates and as changes to shared room state
 * through RoomManager. Live queue and duet changes arrive from the message dispenser under ids
 * 1135 and 1126; onIViewCreated registers for them and onIViewDestroyed unregisters both.
 */
package com.pelnoren.chunk.controller.activity.roomsub.accompany;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.MessageDispenser;
import com.pelnoren.chunk.app.im.message.MicDuetChangedMessage;
import com.pelnoren.chunk.app.im.message.MicQueueChangedMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.roomsub.voiceseats.VoiceSeatsInviteActivity;
import com.pelnoren.chunk.controller.dialog.DeleteMicSequenceWithReasonDialog;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.OuterAccompanyDownload;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.RemoveMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSModule;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.NormalRoomDuetInformationEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import java.util.List;

public class RoomMicSequencePresenter extends RoomMicSequenceContract.IPresenter implements RoomMicSequenceContract.IModel.IModelCallback, OuterAccompanyDownload.IOuterAccompanyListener, EventObserver {

    /**
     * Room id captured once in onIViewCreated. It stays null if no RoomManager existed at that
     * moment, and is empty if the configuration manager was null. It is passed to every model
     * request and compared with room ids from the user panel.
     */
    private String mRoomId;
    /**
     * Created in onIViewCreated, so onDownloadClick depends on the view having been created first.
     */
    private OuterAccompanyDownload mDownload;
    /**
     * Queue entry whose accompaniment is being downloaded, used to refresh that one row on
     * success. A later download click overwrites it, so only the most recent entry is refreshed.
     * It is cleared only on success.
     */
    private MicQueueUserEntity mDownloadMicQueueUserEntity;
    /**
     * Both flags stay false when no room is active at view creation; this class only hands them to
     * the view in onReceivedInitInfo.
     */
    private boolean hasManageRight; //拥有管理权限(房主，管理员，以及普通切歌模式)
    private boolean hasComperePermission; //拥有主持权限(房主，管理员)

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        mModel.setCallback(this);
        mDownload = new OuterAccompanyDownload(mView.onProvideViewInstance().getActivity(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT);
        mDownload.setOuterAccompanyListener(this);

        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null) {
            ConfigurationManager configurationManager = roomManager.getConfigurationManager();
            RoomConfig.RoleEnum roleEnum = configurationManager == null ? RoomConfig.RoleEnum.VISITOR : configurationManager.getIdentity();
            hasComperePermission = roleEnum == RoomConfig.RoleEnum.OWNER || roleEnum == RoomConfig.RoleEnum.MANAGER;
            roleEnum = configurationManager == null ? RoomConfig.RoleEnum.VISITOR : configurationManager.getIdentity();
            // A missing configuration manager counts as VISITOR and also fails the cut-song check,
            // so both flags end up false. Example: a MANAGER gets both flags true in any mode,
            // while a VISITOR in ORDINARY cut-song mode gets manage right but no compere
            // permission.
            hasManageRight = roleEnum == RoomConfig.RoleEnum.OWNER || roleEnum == RoomConfig.RoleEnum.MANAGER || (configurationManager != null && configurationManager.provideCutSongMode() == RoomConfig.RoomCutSongMode.ORDINARY);
            mRoomId = configurationManager == null ? "" : configurationManager.getRoomId();
            mView.onReceivedInitInfo(hasManageRight, hasComperePermission);
        }

        //1135: 麦序变化，1126: 合唱变化
        IMManagerParty.instance().getMessageDispenser().addListener(this, 1135, 1126);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        final AppStatusConfig configInstance = BaseApplication.getAppStatusConfig();
        if (configInstance != null) {
            configInstance.setCurrentRoomAccompanySource("micQueue");
        }
        requestServerMicSequences();
    }

    @Override
    void requestServerMicSequences() {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mView.showLoading(true);
        mModel.requestServerMicSequences(activity, mRoomId);
    }

    @Override
    public void onMemberClicked(final MicQueueUserEntity entity) {
        if (entity == null) {
            return;
        }
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RoomManager instance = RoomManager.currentNullableInstance();
        if (instance != null) {
            UserPanelDialog.show(activity, "room_mic_sequence", entity.getUserId(), entity, mRoomId, instance.getConfigurationManager().getIdentity(), true, FollowConfig.FollowSource.ROOM_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
                @Override
                public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum mRoomTypeEnum) {
                    if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, mRoomId)) {
                        new EnterRoomUtils(activity).enterRoom(roomId, mRoomTypeEnum);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onDeleteClick(final MicQueueUserEntity item, boolean isAnchor) {
        if (item == null) {
            return;
        }
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null && roomManager.getConfigurationManager().provideCutSongMode() != RoomConfig.RoomCutSongMode.ORDINARY
                && !BaseUserConfig.ins().isLogin(item.getUserId())) {//非普通歌房，切其他人的歌，显示DeleteMicSequenceWithReasonDialog
            DeleteMicSequenceWithReasonDialog.show(activity, new DeleteMicSequenceWithReasonDialog.DeleteMicSequenceWithReasonDialogListener() {
                @Override
                public void onDeleteClicked(List<MicqueueRemoveReasonEntity> checkedReasonList) {
                    mModel.deleteMicSequence(activity, mRoomId, item, checkedReasonList);
                    DeleteMicSequenceWithReasonDialog.hide();
                }

                @Override
                public void onCancelClicked() {
                    DeleteMicSequenceWithReasonDialog.hide();
                }
            });
        } else {//普通歌房或删除自己的歌，显示此dialog
            DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.room_delete_song, R.string.confirm, () -> {
                mModel.deleteMicSequence(activity, mRoomId, item);
            }, R.string.cancel, null).show();
        }
    }

    @Override
    public void onCutSongClick(final MicQueueUserEntity item, boolean isAnchor) {
        if (item == null) {
            return;
        }
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.room_delete_song, R.string.confirm, () -> {
            mModel.deleteMicSequence(activity, mRoomId, item);
        }, R.string.cancel, null).show();
    }

    @Override
    public void onPriorityClick(MicQueueUserEntity item) {
        if (item == null) {
            return;
        }
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mModel.priorityMicSequence(activity, mRoomId, item);
    }

    @Override
    public void onReplaceClick(MicQueueUserEntity item) {
        if (item == null) {
            return;
        }
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Replacement is refused only when the entry is flagged as a duet and already has a
        // deputy. A duet entry with no deputy yet can still be replaced.
        if (item.getCurrentDuetDeputyUser() != null && item.isDuet()) {//是合唱模式
            mView.onReceivedToastNotify(R.string.room_mic_duet_replace_song_hint);
            return;
        }

        // The view keeps the entry as the replacement target, and the toast tells the user to pick
        // the new song.
        mView.onReceiveReplaceSong(item);
        mView.onReceivedToastNotify(R.string.room_mic_select_replace_song_hint);
    }

    @Override
    public void onMicCompereClick() {
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RoomManager instance = RoomManager.currentNullableInstance();
        if (instance != null) {
            long forbiddenMicTime = instance.getConfigurationManager().getForbiddenMicTime();
            if (CommonUtils.isBan(forbiddenMicTime)) {
                int timeLeftInMinutes = TimeFormat.getTimeLeftInMinutes(forbiddenMicTime);
                // The remaining minutes serve as both the plural quantity and the format argument.
                // Example: 3 minutes left picks the plural form and fills in 3.
                String pluralStr = mView.onProvideViewInstance().getResources().getQuantityString(R.plurals.ban_song_remind, timeLeftInMinutes, timeLeftInMinutes);
                mView.onReceivedToastNotify(pluralStr);
            } else {
                checkHeadset(() -> {
                    mModel.requestCompereMicSequence(activity, mRoomId);
                });
            }
        }
    }

    @Override
    public void onMicSingClick() {
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RoomManager instance = RoomManager.currentNullableInstance();
        if (instance != null) {
            long forbiddenMicTime = instance.getConfigurationManager().getForbiddenMicTime();
            if (CommonUtils.isBan(forbiddenMicTime)) {
                int timeLeftInMinutes = TimeFormat.getTimeLeftInMinutes(forbiddenMicTime);
                String pluralStr = mView.onProvideViewInstance().getResources().getQuantityString(R.plurals.ban_song_remind, timeLeftInMinutes, timeLeftInMinutes);
                mView.onReceivedToastNotify(pluralStr);
            } else {
                checkHeadset(() -> {
                    mView.onReceivedChangeToAccompanyPage();
                });
            }
        }
    }

    @Override
    public void onDownloadClick(MicQueueUserEntity entity) {
        if (entity == null) {
            return;
        }
        AccompanyEntity accompany = entity.getAccompany();
        if (accompany != null) {
            mDownloadMicQueueUserEntity = entity;
            mDownload.execute(accompany.getAccompanyId());
        }
    }

    @Override
    public void onDuetMemberClicked(final MicQueueUserEntity anchor, final CurrentDuetDeputyUserEntity deputy) {
        if (anchor == null || deputy == null) {
            return;
        }
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RoomManager instance = RoomManager.currentNullableInstance();
        if (instance != null) {
            UserPanelDialog.show(activity, "room_mic_sequence", deputy.getUserId(), deputy, mRoomId, instance.getConfigurationManager().getIdentity(), true, FollowConfig.FollowSource.ROOM_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {

                @Override
                public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum mRoomTypeEnum) {
                    if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, mRoomId)) {
                        EnterRoomUtils tools = new EnterRoomUtils(activity);
                        tools.enterRoom(roomId, mRoomTypeEnum, "userPanel");
                    }
                    return true;
                }

                @Override
                public NormalRoomDuetInformationEntity provideNormalRoomDuetInformation(int userId) {
                    // Duet details are supplied only when the logged-in user is the queue entry's
                    // owner and the panel is asking about this deputy; any other case returns
                    // null.
                    if (BaseUserConfig.ins().isLogin(anchor.getUserId()) && deputy.getUserId() == userId) {
                        return new NormalRoomDuetInformationEntity(mRoomId, deputy.getTaskId(), deputy.getDuetId());
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public void invitationDuetUser(MicQueueUserEntity item) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing() || item == null) {
            return;
        }
        VoiceSeatsInviteActivity.openInviteDuet(activity, mRoomId, item.getTaskId(), item.getAccompany());
    }

    /**
     * 踢出合唱
     */
    @Override
    public void removeDuetUser(MicQueueUserEntity item) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing() || item == null) {
            return;
        }
        // With no deputy on the entry there is nobody to remove, so no dialog is shown.
        CurrentDuetDeputyUserEntity deputy = item.getCurrentDuetDeputyUser();
        if (deputy == null) {
            return;
        }
        // The move reason decides the follow-up: onSingerUnderMicSucceed shows its success toast
        // only for APP_REMOVE, so a deputy quitting on their own sees no removal toast.
        if (BaseUserConfig.ins().isLogin(deputy.getUserId())) {//自己是副唱，主动退出合唱
            String message = activity.getString(R.string.room_duet_quit_deputy_hint_desc, item.getNickname());
            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, message, R.string.confirm, new HintAction() {
                @Override
                public void onAction() {
                    mModel.requestSingerUnderMic(activity, mRoomId, item, deputy, MicSequenceData.MoveReasonEnum.APP_USER_SELF);
                }
            }, R.string.cancel, null)
                    .title(R.string.room_duet_quit_deputy_hint_title)
                    .show();
        } else {//踢出副唱
            String name = deputy.getNickname();
            String message = activity.getString(R.string.room_duet_remove_from_mic_tips, name);
            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, message, R.string.confirm, new HintAction() {
                @Override
                public void onAction() {
                    mModel.requestSingerUnderMic(activity, mRoomId, item, deputy, MicSequenceData.MoveReasonEnum.APP_REMOVE);
                }
            }, R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void onRequestServerMicSuccess(List<MicQueueUserEntity> users, int modeType) {
        mView.showLoading(false);
        mView.onReceivedServerMicSuccess(users, modeType, isDuetRoom());
    }

    /**
     * Returns false when no room is active, so views then treat the room as non-duet.
     */
    private boolean isDuetRoom() {
        RoomManager roomManager = RoomManager.currentNullableInstance();
        return roomManager != null && roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet;
    }

    @Override
    public void onRequestServerFail(int errorCode, String errorMsg) {
        mView.showLoading(false);
        mView.onReceivedServerFai(errorCode, errorMsg);
    }

    @Override
    public void onPriorityMicSequenceSuccess(String message, MicQueueUserEntity user, AppendOrPriorMicQueueResponseEntity mResponse) {
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            mView.onReceivedPriorityMic(user, isDuetRoom());
        }
        RoomManager instance = RoomManager.currentNullableInstance();
        if (instance != null) {
            instance.modifyMicSequencePrior(mResponse);
        }
    }

    @Override
    public void onPriorityMicSequenceFail(MicQueueUserEntity user, int errorCode, String message) {
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Code 200001 shows a warning dialog, 110031 drops the entry from the view as if it
            // had been deleted, and any other code is shown as a toast.
            if (errorCode == 200001) {
                DialogUtil.showWarningDlg(activity, message);
            } else if (errorCode == 110031) {
                mView.onReceivedDeleteMic(user, isDuetRoom());
            } else {
                mView.onReceivedToastNotify(message);
            }
        }

    }

    @Override
    public void onDeleteMicSuccess(String message, MicQueueUserEntity user, RemoveMicQueueResponseEntity response, List<MicqueueRemoveReasonEntity> reasons) {
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            mView.onReceivedDeleteMic(user, isDuetRoom());
        }

        RoomManager instance = RoomManager.currentNullableInstance();
        if (instance != null) {
            boolean isMySelf = false;
            //更新麦序数据
            if (!response.isRemovedCurrent()) {//当前用户没有在唱歌，直接修改
                instance.modifyMicSequenceRemove(response);
            } else {//当前用户正在唱歌，停止歌曲
                if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                    isMySelf = true;
                    instance.stopSing(null);
                }
            }

            if (!isMySelf) {
                instance.modifyMicRemoveReasonMessage(response, reasons);
            }
        }

    }

    @Override
    public void onDeleteMicFail(MicQueueUserEntity user, int errorCode, String message) {
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (errorCode == 200001) {
                DialogUtil.showWarningDlg(activity, message);
            } else if (errorCode == 110031) {
                mView.onReceivedDeleteMic(user, isDuetRoom());
            } else {
                mView.onReceivedToastNotify(message);
            }
        }
    }

    @Override
    public void onCompereMicSequenceSuccess(String message, AppendOrPriorMicQueueResponseEntity response) {
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        MicQueueUserEntity task = response.getTask();
        mView.onReceiveCompereSuccess(task, true, isDuetRoom());

        //主持人是自己时同步主持背景音
        int userId = task.getUserId();
        if (BaseUserConfig.ins().isLogin(userId)) {
            RoomCompereBGSModule.syncRoomCompereBGS(activity, userId);
        }

        //刷新麦序
        RoomManager instance = RoomManager.currentNullableInstance();
        if (instance != null) {
            // A response flagged first is the caller's own task. Its id is cached for the
            // left-room state, its countdown timer is started, and the screen is finished. Any
            // other response is just appended to the shared queue.
            if (response.isFirst()) {
                String taskId = task.getTaskId();
                //自己的麦序，开启麦序计时
                instance.getMembersAndMicSequenceManager().appendOwnCompereCache(taskId);  //添加离开房间状态下的缓存
                instance.getMembersAndMicSequenceManager().startOwnMicNetworkInstabilityTimeCountDown(taskId);
                activity.finish();
            } else {
                instance.modifyMicSequenceAppend(response);
            }
        }
    }

    @Override
    public void onCompereMicSequenceFail(int errorCode, String message) {
        if (!TextUtils.isEmpty(message)) {
            mView.onReceivedToastNotify(message);
        }
    }

    @Override
    public void onSingerUnderMicSucceed(MicQueueUserEntity user, CurrentDuetDeputyUserEntity deputyUserEntity, MicSequenceData.MoveReasonEnum reason) {
        user.updateCurrentDuetDeputyUser(null);
        mView.onReceivedRefreshMicData(user, isDuetRoom());
        if (reason == MicSequenceData.MoveReasonEnum.APP_REMOVE) {//踢出合唱副唱
            final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
            if (activity != null && !activity.isFinishing()) {
                ToastUtils.showText(activity.getResources().getString(R.string.room_duet_remove_from_mic_success, deputyUserEntity.getNickname()));
            }
        }
    }

    @Override
    public void onSingerUnderMicFailed(int errorCode, String message) {
        // The request toasts every other failure itself; only 142009 is filtered out there.
        if (errorCode == 142009 && !TextUtils.isEmpty(message)) {
            mView.onReceivedToastNotify(message);
        }
    }

    private void checkHeadset(HintAction action) {
        // Runs the action straight away when a headset is connected or the headset hint was
        // already done. Otherwise it shows an HTML hint whose acknowledge button runs the action,
        // plus an extra line when StreamManager reports hardware support. If no room is active,
        // the activity is gone, or the hint renders empty, nothing is shown and the action never
        // runs.
        RoomManager instance = RoomManager.currentNullableInstance();
        if (instance == null) {
            return;
        }
        final FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (instance.isHeadsetConnected() || instance.getConfigurationManager().hasDoneHeadsetHint()) {
            action.onAction();
        } else {
            Spanned htmlClip = Html.fromHtml(activity.getResources().getString(R.string.room_none_microphone_hint));
            if (htmlClip != null && htmlClip.length() > 0) {
                DialogHint hint = DialogHint.make(DialogConfig.Type.Cancelable, 2, activity, htmlClip, R.string.public_i_known, action);
                if (StreamManager.ins().supportHw()) {
                    hint.extraHint(R.string.room_none_microphone_hint_extra);
                }
                hint.show();
            }
        }
    }

    @Override
    public void onAccompanyDownloadSucceed(AccompanyInfo accompanyInfo, boolean hasSingleTrack) {
        if (mDownloadMicQueueUserEntity != null) {
            mView.onReceivedToastNotify(R.string.accompany_mic_sequence_download_success);
            MicQueueUserEntity micQueueUserEntity = mDownloadMicQueueUserEntity;
            mView.onReceivedRefreshMicData(micQueueUserEntity, isDuetRoom());
            mDownloadMicQueueUserEntity = null;
        }
    }

    @Override
    public void onAccompanyDownloadFailedOrCanceled(int i) {

    }

    @Override
    public void onNotify(Object who, int what, Object... args) {
        if (what == 1135) {
            if (args != null && args.length == 1 && args[0] instanceof MicQueueChangedMessage) {
                final MicQueueChangedMessage data = (MicQueueChangedMessage) args[0];
                final MicQueueUserEntity micQueueUser = data.getMicQueueUser();
                RoomManager instance = RoomManager.currentNullableInstance();
                if (instance == null) {
                    return;
                }

                if (instance.getConfigurationManager().isSameRoom(data.getRoomId(), data.getRoomCode(), data.getRoomType())) {
                    mView.onPostToUi(() -> {
                        mView.onReceivedMicQueueChanged(micQueueUser);
                    });
                }
            }
        } else if (what == 1126) {
            if (args != null && args.length == 1 && args[0] instanceof MicDuetChangedMessage) {
                final MicDuetChangedMessage changeMessage = (MicDuetChangedMessage) args[0];
                mView.onPostToUi(() -> {
                    mView.onReceivedMicDuetChangedMessage(changeMessage);
                });
            }
        }
    }

    @Override
    protected void onIViewDestroyed() {
        MessageDispenser messageDispenser = IMManagerParty.instance().getMessageDispenser();
        messageDispenser.removeListener(1135, this);
        messageDispenser.removeListener(1126, this);
        super.onIViewDestroyed();
    }
}
