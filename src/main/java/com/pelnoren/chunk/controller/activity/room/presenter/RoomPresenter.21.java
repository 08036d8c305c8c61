package com.pelnoren.chunk.controller.activity.room.presenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.roomsub.limit.LimitSettingActivity;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAccompanyEntity;
import com.pelnoren.party.R;
import java.util.HashMap;

/**
 * 房间presenter层实现
 */

public class RoomPresenter extends RoomContract.IPresenter implements
        RoomContract.IModel.IModelSubscriber,
        //网络状态监听者
        NetworkUtils.MobileNetworkListener,
        //房间事件总接收
        EventObserver,
        //弹幕观察
        RoomBarrageFactory.BarrageFactoryCallback,
        //主持人互动弹窗观察接口
        RoomCompereTuneDialog.CompereListListener,
        //车库装扮动画展示
        CarDecorationAnimationObservable.EnterRoomAnimationCallback,
        //队列刷新与调整辅助类信息接口回调
        MicSequenceAdjustManager.MicSequenceAdjustListener {

    /**
     * Keyed by duet id. An entry counts only when its value is Boolean.TRUE, and it is removed
     * once it is read, so each segment gives at most one feedback prompt.
     */
    private final HashMap<String, Boolean> exceed30PercentTasks;//分唱队列各唱段中延续超过30%的任务；判断是否展示录音完成点赞反馈提示使用

    /**
     * Handles a duet deputy leaving the current mic sequence. It does nothing unless the leaving
     * user is the logged-in user, and nothing when willExitUser is null. It then shows a reason
     * dialog, may switch back to pulling the stream, and may offer like feedback.
     */
    private void processAfterRemoveCurrDuetDeputy(MicQueueUserEntity currMicSequenceFirst, CurrentDuetDeputyUserEntity willExitUser, MicSequenceData.MoveReasonEnum moveReason) {
        if (willExitUser != null && BaseUserConfig.ins().isLogin(willExitUser.getUserId())) {
            //房间消息提示判断
            switch (moveReason) {
                case APP_PREPARE_TIMEOUT:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200
                            , R.string.room_does_not_prepare, R.string.confirm, null);
                    break;
                case APP_TAKE_OFF_HEADSET:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200
                            , R.string.room_take_off_headset, R.string.confirm, null);
                    break;
                case APP_PHONE_CALLING:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200
                            , R.string.room_phone_offhook, R.string.confirm, null);
                    break;
                case APP_REENTER_ROOM:
                case SER_CHANGE_CHANNEL:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_unknown_error, R.string.confirm, null);
                    break;
                case APP_ACCOMPANY_DECODE_FAIL:
                case APP_ACCOMPANY_NOT_EXIST:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_accompany_file_error, R.string.confirm, null);
                    break;
                case APP_DEPUTY_RTC_START_FAILED:
                case APP_DEPUTY_RTC_STREAM_INTERCEPTED:
                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_duet_rtc_failed, R.string.confirm, null);
                    break;
                default:
                    break;
            }

            //被移除时的任务仍是当前队首任务时，切回拉流
            MicQueueUserEntity latestMicSequenceFirst = mModel.provideMicSequenceCurrentFirst();
            // The stream is switched back only if the removed user's task is still first in the
            // queue. If either entity is null or the queue has moved on, nothing is switched.
            if (currMicSequenceFirst != null && latestMicSequenceFirst != null
                    && TextUtils.equals(currMicSequenceFirst.getTaskId(), latestMicSequenceFirst.getTaskId())) {
                //未由自己请求切换过该唱段的流模式时，改为拉流
                String duetId = willExitUser.getDuetId();
                // The flag is saved before the stream is switched, so a later call for the same
                // duet id skips this block. Each segment switches back to pulling at most once.
                if (!mModel.provideDuetDeputyStreamModeChangedBySelfRequest(duetId)) {
                    mModel.saveDuetDeputyStreamModeChangedBySelfRequest(duetId);
                    mView.onReceivedPushDuetDeputyStreamReconnected();
                    mModel.setNotifyPullStreamStarted(true);
                    // The pull uses the audio task id saved in the model, not the id of
                    // latestMicSequenceFirst.
                    mModel.requestPullStream(false, mModel.provideSavedAudioTaskId(), null);

                    // The view is told about the deputy change only after the pull request has
                    // been sent.
                    mView.onReceivedDuetDeputyChanged(false, false, mModel.provideSelfIsAppliedDuetDeputy()
                            , latestMicSequenceFirst, null
                            , !hasFlag2(32768));
                }
            }

            //请求点赞反馈
            if (moveReason == MicSequenceData.MoveReasonEnum.APP_USER_SELF || moveReason == MicSequenceData.MoveReasonEnum.APP_SING_COMPLETED || moveReason == MicSequenceData.MoveReasonEnum.APP_DUET_HALF_MODE_COMPLETED) {
                // Feedback is offered only when the user left on their own, finished singing, or
                // finished the half-mode part. Other removal reasons never prompt.
                DuetAccompanyEntity accompany = willExitUser.getAccompany();
                // The prompt is limited to accompaniments from the online library. Without an
                // accompany entity there is no prompt.
                if (accompany != null && AccompanyConfig.isOnlineResourcesAccompany(accompany.getAccompanyId())) {//是歌库歌曲
                    int accompanyId = accompany.getAccompanyId();
                    final AccompanyInfo accompanyInfo = RecordController.getInstance().getBeatInfo(accompanyId, true);
                    //延续30%任务是否存在
                    if (accompanyInfo != null && accompanyInfo.isShowToast() && Boolean.TRUE.equals(exceed30PercentTasks.remove(willExitUser.getDuetId()))) {
                        RecordFeedbackManager.INSTANCE.requestBeatLikeToast(mView.onProvideViewInstance(), String.valueOf(accompanyId));
                        mView.onReceivedFeedbackHint(new OnBaseClickListener() {
                            @Override
                            public void onBaseClick(View view) {
                                // The view carries the like choice as a Boolean tag under tag_0. A
                                // missing tag or one of another type is ignored.
                                Object tag = view.getTag(R.id.tag_0);
                                if (tag instanceof Boolean) {
                                    beatLike(accompanyInfo, (boolean) tag);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Shows the failure dialog for the user's own removal as anchor. The model call decides
     * whether this task was already handled; a dialog appears only when it returns false and the
     * reason is non-null.
     */
    private void processSelfAnchorRemovedAfterServerNotify(String taskId, MicSequenceData.MoveReasonEnum moveReason) {
        //是否已处理过该唱段
        if (!mModel.clearHasNotifiedAnchorRemovedTaskId(taskId) && moveReason != null) {
            // Only stream failures produce a dialog here. Every other reason is silent.
            switch (moveReason) {
                case APP_PUSH_STREAM_EXCEPTION:
                case SER_TRTC_STREAM_ERROR:
                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_singing_intercepted_by_push_failed, R.string.confirm, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This is the deputy counterpart of the anchor case, with the same rule: nothing is shown when
     * the model call returns true or the reason is null.
     */
    private void processSelfDeputyRemovedAfterServerNotify(String duetId, MicSequenceData.MoveReasonEnum moveReason, MicQueueUserEntity currMicSequenceFirst) {
        //是否已处理过该唱段
        if (!mModel.clearHasNotifiedDeputyRemovedDuetId(duetId) && moveReason != null) {
            switch (moveReason) {
                case APP_PUSH_STREAM_EXCEPTION:
                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_singing_intercepted_by_push_failed, R.string.confirm, null);
                    break;
                case SER_TRTC_STREAM_ERROR:
                case SER_TRTC_DEPUTY_EXIT_ROOM:
                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_duet_rtc_failed, R.string.confirm, null);
                    break;
                case APP_ANCHOR_RTC_START_FAILED:
                case APP_ANCHOR_RTC_STREAM_INTERCEPTED:
                case SER_TRTC_ANCHOR_EXIT_ROOM:
                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_anchor_rtc_failed, R.string.confirm, null);
                    break;
                case APP_REMOVE:
                    // Nothing is shown when there is no current queue head. A missing
                    // accompaniment leaves the song name as an empty string.
                    if (currMicSequenceFirst != null) {
                        AccompanyEntity accompanyEntity = currMicSequenceFirst.getAccompany();
                        mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200
                                , mView.onProvideViewInstance().getResources().getString(R.string.room_duet_deputy_removed_by_anchor_operate_deputy_hint
                                        , currMicSequenceFirst.getNickname(), accompanyEntity == null ? "" : accompanyEntity.convertAccompanyName())
                                , R.string.confirm, null);
                    }
                    break;
                // Running out of sections shows a toast rather than a dialog.
                case APP_NO_SECTION:
                    mView.onReceivedToastNotify(R.string.room_duet_agree_invite_failed_no_more_sections);
                    break;
                case SER_ANCHOR_REMOVED:
                    // This hint also needs the queue head, because the anchor's nickname is shown
                    // in it.
                    if (currMicSequenceFirst != null) {
                        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, currMicSequenceFirst.getNickname()
                                , mView.onProvideViewInstance().getResources().getString(R.string.room_duet_deputy_removed_by_anchor_removed));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //演唱模式操作项
    private OperatorConfig.ThreeItem<RoomConfig.SingModeEnum>[] buildSingModeOperateItems(RoomConfig.SingModeEnum selected) {
        // One action is shared by all three items. The setting is changed only when the chosen
        // mode differs from the room's current mode, so picking the selected item sends no
        // request.
        HintAction2<RoomConfig.SingModeEnum> modeAction = new HintAction2<RoomConfig.SingModeEnum>() {
            @Override
            public void onAction(RoomConfig.SingModeEnum param) {
                if (mModel.provideRoomCurrentSingMode() != param)
                    mModel.reviseSingMode(mView.onProvideViewInstance(), param);
            }
        };
        Resources resources = mView.onProvideViewInstance().getResources();
        // The selected flag is compared by identity with each enum constant, so a null selection
        // leaves no item selected.
        return new OperatorConfig.ThreeItem[]{
                new OperatorConfig.ThreeItem<>(resources.getString(RoomConfig.SingModeEnum.NORMAL.contentResId), resources.getString(RoomConfig.SingModeEnum.NORMAL.descResId), RoomConfig.SingModeEnum.NORMAL.iconResId)
                        .setData(RoomConfig.SingModeEnum.NORMAL)
                        .setSelected(selected == RoomConfig.SingModeEnum.NORMAL)
                        .setAction(modeAction),
                new OperatorConfig.ThreeItem<>(resources.getString(RoomConfig.SingModeEnum.HALF.contentResId), resources.getString(RoomConfig.SingModeEnum.HALF.descResId), RoomConfig.SingModeEnum.HALF.iconResId)
                        .setData(RoomConfig.SingModeEnum.HALF)
                        .setSelected(selected == RoomConfig.SingModeEnum.HALF)
                        .setAction(modeAction),
                new OperatorConfig.ThreeItem<>(resources.getString(RoomConfig.SingModeEnum.REFRAIN.contentResId), resources.getString(RoomConfig.SingModeEnum.REFRAIN.descResId), RoomConfig.SingModeEnum.REFRAIN.iconResId)
                        .setData(RoomConfig.SingModeEnum.REFRAIN)
                        .setSelected(selected == RoomConfig.SingModeEnum.REFRAIN)
                        .setAction(modeAction)
        };
    }

    //禁麦模式操作项
    private OperatorConfig.OneItem<RoomConfig.BanMicModeEnum>[] buildBanMicModeOperateItems(RoomConfig.BanMicModeEnum selected) {
        // Like the sing-mode action, this skips the request when the ban-mic mode is unchanged.
        HintAction2<RoomConfig.BanMicModeEnum> banMicModeAction = new HintAction2<RoomConfig.BanMicModeEnum>() {
            @Override
            public void onAction(RoomConfig.BanMicModeEnum param) {
                if (mModel.provideRoomCurrentBanMicMode() != param) {
                    mModel.reviseRoomBanMicQueue(mView.onProvideViewInstance(), param);
                }
            }
        };
        Resources resources = mView.onProvideViewInstance().getResources();
        return new OperatorConfig.OneItem[]{
                new OperatorConfig.OneItem<>(resources.getString(RoomConfig.BanMicModeEnum.NONE.contentResId))
                        .setData(RoomConfig.BanMicModeEnum.NONE)
                        .setSelected(selected == RoomConfig.BanMicModeEnum.NONE)
                        .setAction(banMicModeAction),
                new OperatorConfig.OneItem<>(resources.getString(RoomConfig.BanMicModeEnum.MEMBER.contentResId))
                        .setData(RoomConfig.BanMicModeEnum.MEMBER)
                        .setSelected(selected == RoomConfig.BanMicModeEnum.MEMBER)
                        .setAction(banMicModeAction)
        };
    }

    //房间权限操作项
    private OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode>[] buildRestrictModeOperateItems(RoomConfig.RoomRestrictMode selected) {
        //无限制
        final Resources resources = mView.onProvideViewInstance().getResources();
        OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode> noneInfo = new OperatorConfig.FiveItem<>(resources.getString(RoomConfig.RoomRestrictMode.None.nameResId), resources.getString(RoomConfig.RoomRestrictMode.None.descResId), RoomConfig.RoomRestrictMode.None.hasSubpage, true)
                .setData(RoomConfig.RoomRestrictMode.None)
                .setSelected(selected == RoomConfig.RoomRestrictMode.None)
                .setAction(new HintAction2<RoomConfig.RoomRestrictMode>() {
                    @Override
                    public void onAction(RoomConfig.RoomRestrictMode param) {
                        // Only the unrestricted item changes the mode directly, and only when it
                        // differs from the current mode.
                        if (mModel.provideRoomCurrentRestrictMode() != param) {
                            mModel.reviseRoomRestrictMode(mView.onProvideViewInstance(), param);
                        }
                    }
                })
                .setSelectAction(new HintAction2<RoomConfig.RoomRestrictMode>() {//点击暂时没有效果
                    @Override
                    public void onAction(RoomConfig.RoomRestrictMode param) {

                    }
                });
        //公共行为
        HintAction2<RoomConfig.RoomRestrictMode> subpage = new HintAction2<RoomConfig.RoomRestrictMode>() {
            // The singers and songs items share this action. Both tapping the item and selecting
            // it open the limit-setting page instead of changing the mode here.
            @Override
            public void onAction(RoomConfig.RoomRestrictMode param) {
                Bundle bundle = new Bundle();
                bundle.putString("roomId", mModel.provideRoomCurrentId());
                // The page receives the mode's server type value together with the room id.
                bundle.putInt("type", param.serverTypeValue);
                mView.onReceivedOpenActivityInstructions(LimitSettingActivity.class, bundle, false);
            }
        };
        //仅主播可用
        OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode> singerInfo = new OperatorConfig.FiveItem<>(resources.getString(RoomConfig.RoomRestrictMode.Singers.nameResId), resources.getString(RoomConfig.RoomRestrictMode.Singers.descResId), RoomConfig.RoomRestrictMode.Singers.hasSubpage)
                .setData(RoomConfig.RoomRestrictMode.Singers)
                .setSelected(selected == RoomConfig.RoomRestrictMode.Singers)
                .setAction(subpage)
                .setSelectAction(subpage);
        //仅指定歌曲可用
        OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode> songInfo = new OperatorConfig.FiveItem<>(resources.getString(RoomConfig.RoomRestrictMode.Songs.nameResId), resources.getString(RoomConfig.RoomRestrictMode.Songs.descResId), RoomConfig.RoomRestrictMode.Songs.hasSubpage)
                .setData(RoomConfig.RoomRestrictMode.Songs)
                .setSelected(selected == RoomConfig.RoomRestrictMode.Songs)
                .setAction(subpage)
                .setSelectAction(subpage);
        return new OperatorConfig.FiveItem[]{noneInfo, singerInfo, songInfo};
    }

    //房间宝箱可领取模式
    private OperatorConfig.TwoItem<RoomConfig.RoomTreasureBoxReceiveMode>[] buildTreasureBoxReceiveModeOperateItems(RoomConfig.RoomTreasureBoxReceiveMode selectedMode) {
        //公共行为
        HintAction2<RoomConfig.RoomTreasureBoxReceiveMode> modeAction = new HintAction2<RoomConfig.RoomTreasureBoxReceiveMode>() {
            @Override
            public void onAction(RoomConfig.RoomTreasureBoxReceiveMode roomTreasureBoxReceiveMode) {
                // A request is sent only when the chosen treasure box mode differs from the
                // current one.
                if (mModel.provideRoomTreasureBoxReceiveMode() != roomTreasureBoxReceiveMode)
                    mModel.reviseTreasureBoxReceiveMode(mView.onProvideViewInstance(), roomTreasureBoxReceiveMode);
            }
        };
        Resources resources = mView.onProvideViewInstance().getResources();
        //无限制
        OperatorConfig.TwoItem<RoomConfig.RoomTreasureBoxReceiveMode> noLimit = new OperatorConfig.TwoItem<>(resources.getString(RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT.nameResId), resources.getString(RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT.descResId))
                .setData(RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT)
                .setSelected(selectedMode == RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT)
                .setAction(modeAction);
        //安全验证
        OperatorConfig.TwoItem<RoomConfig.RoomTreasureBoxReceiveMode> safetyVerify = new OperatorConfig.TwoItem<>(resources.getString(RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY.nameResId), resources.getString(RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY.descResId))
                .setData(RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY)
                .setSelected(selectedMode == RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY)
                .setAction(modeAction);
        return new OperatorConfig.TwoItem[]{noLimit, safetyVerify};
    }

    //房间切歌模式
    private OperatorConfig.TwoItem<RoomConfig.RoomCutSongMode>[] buildRoomCutSongModeOperateItems(RoomConfig.RoomCutSongMode selected) {
        //公共行为
        Resources resources = mView.onProvideViewInstance().getResources();
        // Unlike the other mode menus, this action does not compare with the current mode, so
        // choosing the already selected cut-song mode still sends a request.
        HintAction2<RoomConfig.RoomCutSongMode> modeAction = new HintAction2<RoomConfig.RoomCutSongMode>() {
            @Override
            public void onAction(RoomConfig.RoomCutSongMode param) {
                // The server type value is sent, not the enum constant.
                mModel.reviseRoomCutSingMode(mView.onProvideViewInstance(), param.serverTypeValue);
            }
        };
        OperatorConfig.TwoItem<RoomConfig.RoomCutSongMode> ordinary = new OperatorConfig.TwoItem<>(resources.getString(RoomConfig.RoomCutSongMode.ORDINARY.nameResId), resources.getString(RoomConfig.RoomCutSongMode.ORDINARY.descResId))
                .setData(RoomConfig.RoomCutSongMode.ORDINARY)
                .setSelected(selected == RoomConfig.RoomCutSongMode.ORDINARY)
                .setAction(modeAction);
        OperatorConfig.TwoItem<RoomConfig.RoomCutSongMode> admin = new OperatorConfig.TwoItem<>(resources.getString(RoomConfig.RoomCutSongMode.ADMIN.nameResId), resources.getString(RoomConfig.RoomCutSongMode.ADMIN.descResId))
                .setData(RoomConfig.RoomCutSongMode.ADMIN)
                .setSelected(selected == RoomConfig.RoomCutSongMode.ADMIN)
                .setAction(modeAction);
        return new OperatorConfig.TwoItem[]{ordinary, admin};
    }
}
