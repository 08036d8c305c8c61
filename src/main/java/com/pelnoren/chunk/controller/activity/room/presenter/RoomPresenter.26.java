package com.pelnoren.chunk.controller.activity.room.presenter;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.fragment.app.DialogFragment;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.trigger.TriggerLaunchQueue;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.controller.activity.room.model.BarrageBackgroundType;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.tools.PushStreamStatisticTask;
import com.pelnoren.chunk.controller.activity.roomsub.envelope.details.RedEnvelopeDetailsActivity;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogListener;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogResultReceiver;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.PushStreamRecordEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.party.R;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver,
        RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback,
        MicSequenceAdjustManager.MicSequenceAdjustListener {

    private IBarrageControl mBarrageController;
    private RoomBarrageFactory mBarrageFactory;
    private Subscription mDuetRemoteVolumeChangedSubscription;
    private final LinkedBlockingQueue<DialogHint> mShouldDismissDialogHintsWhileDeputyChanged;
    private final LinkedBlockingQueue<DialogFragment> mShouldDismissDialogsWhileDeputyChanged;
    private final TriggerLaunchQueue<BaseUserEntity> mEnterRoomQueue;
    private RoomFloatWindowManager roomFloatWindowManager;
    private Subscription roomFloatWindowSubscription;
    private final TuneController.Duet.DuetRemoteVolumeChangedSubscriber mDuetRemoteVolumeChangedSubscriber;

    /**
     * A null fragment is dropped, so the dismiss pass only meets a null entry if one reaches the
     * queue some other way.
     */
    private void offerShouldDismissWhileDeputyChangedDialog(DialogFragment fragment) {
        if (fragment != null) {
            mShouldDismissDialogsWhileDeputyChanged.offer(fragment);
        }
    }

    /**
     * 副唱变更时关闭所有需关闭的弹窗
     */
    private void dismissAllWhileDeputyChangedDialogs() {
        // Removing through the iterator is allowed here because LinkedBlockingQueue iterators are
        // weakly consistent, so a dialog offered during the loop neither throws nor stops the
        // pass.
        final Iterator<DialogHint> hintIterator = mShouldDismissDialogHintsWhileDeputyChanged.iterator();
        while (hintIterator.hasNext()) {
            final DialogHint hint = hintIterator.next();
            if (hint != null && hint.isShowing()) {
                hint.dismiss();
            }
            // Each entry is removed even when it is null or already hidden, so the queue always
            // ends empty and never holds a dialog from an earlier deputy.
            hintIterator.remove();
        }
        final Iterator<DialogFragment> fragmentIterator = mShouldDismissDialogsWhileDeputyChanged.iterator();
        while (fragmentIterator.hasNext()) {
            final DialogFragment fragment = fragmentIterator.next();
            if (fragment != null) {
                fragment.dismiss();
            }
            // Fragments are dismissed without a showing check, so every queued fragment gets
            // dismiss called once and is then dropped from the queue.
            fragmentIterator.remove();
        }
    }

    private void reportPushStreamRecord() {
        final PushStreamRecordEntity entity = mModel.provideOnlineResourceAccompanyPushStreamRecord();
        if (entity != null) {
            // The stored record is cleared before the task runs, so a later call finds null and
            // the same record is reported at most once.
            mModel.saveOnlineResourceAccompanyPushStreamRecord(null);
            new PushStreamStatisticTask(entity).run();
        }
    }

    private void reportPushStreamRecordWithNotStart(int status, AccompanyInfo info) {
        new PushStreamStatisticTask(new PushStreamRecordEntity(status, info)).run();
    }

    private void examineByQuit(ShowScoreGuideRequirementStatisticsEntity entity) {
        VideoExaminer.ins().examineByRoomQuit(mView.onProvideViewInstance(), BaseUserConfig.ins().getUserIdInt(),
                BaseUserConfig.ins().getLevel(), (int) TimeFormat.getServerTimeByLocal(), entity);
    }

    private void subscribeDuetRemoteVolume() {
        // Any earlier subscription is cancelled first, so calling this again never leaves two
        // listeners on the duet volume.
        unsubscribeDuetRemoteVolume();
        final TuneParametersModule module = mModel.provideTuneParametersModule();
        // With no tune module the field stays null after the unsubscribe above, so nothing is
        // listening.
        if (module != null) {
            mDuetRemoteVolumeChangedSubscription = module.duet().subscribeDuetRemoteVolumeChanged(mDuetRemoteVolumeChangedSubscriber);
        }
    }

    private void unsubscribeDuetRemoteVolume() {
        // The field is cleared before unsubscribe is called, so a nested call during unsubscribe
        // sees null and cannot cancel the same subscription twice.
        final Subscription subscription = this.mDuetRemoteVolumeChangedSubscription;
        this.mDuetRemoteVolumeChangedSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * 释放房间资源（仅执行一次）
     */
    private void release() {
        // Flag 16384 is set before any teardown runs, so a second call, even one made from inside
        // this block, returns without doing anything.
        if (!hasFlag(16384)) {
            addFlag(16384);
            mView.onReceivedReleaseCompereVoiceControlDialogInstructions();
            // The model subscriber is detached before the message and room unsubscribes, so
            // callbacks raised during teardown do not reach this presenter.
            mModel.setSubscriber(null);
            RecordController.getInstance().resetBGS();
            mModel.unsubscribeCommonMessages();
            mModel.unsubscribeNetworkDelay();
            mModel.unsubscrbeChatStickers();
            mModel.unsubscribeRoomMembers();
            mModel.unsubscribeMicSequence();
            mModel.unsubscribeMicSequenceCount();
            mModel.unsubscribeSettingsRoomConfig();
            mModel.unsubscribeChatResponse();
            mModel.unsubscribeChatMessages();
            removeFlag2(256);
            mModel.unsubscribeTreasureBoxMessages();
            mModel.unsubscribeAudioService();
            mModel.unsubscribeRedPacketMessages();
            mModel.unsubscribeRoomActivities();
            // This reads flag 64 as the first argument; flag 64 is only read here, never changed.
            mModel.releaseRoom(hasFlag(64), true);
            NetworkUtils.unregisterMobileNetworkListener(this);
            EventProxy.removeEventListener(this);
            mBarrageController = null;
            // A local copy is taken and the callback is cleared before release, so the factory
            // cannot call back into this presenter while it shuts down.
            final RoomBarrageFactory barrageFactory = this.mBarrageFactory;
            if (barrageFactory != null) {
                barrageFactory.setCallback(null);
                this.mBarrageFactory.release();
                this.mBarrageFactory = null;
            }
            mEnterRoomQueue.clear();
            releaseBackpackItemsObservable();
            destroyAnimationFactory();
            SensitiveFilter.releaseInstance();
            BarrageBackgroundType.clearCache();
            // The float window subscription follows the same read, clear, then unsubscribe order
            // as the duet volume subscription.
            final Subscription floatWindowSubscription = this.roomFloatWindowSubscription;
            this.roomFloatWindowSubscription = null;
            if (floatWindowSubscription != null) {
                floatWindowSubscription.unsubscribe();
            }
            roomFloatWindowManager = null;
            releaseSoundPool();
            // The app status config may be null; in that case the in-room state is left unchanged.
            final AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if (appStatusConfig != null) {
                appStatusConfig.setInNormalRoom(false);
            }
        }
    }

    @Override
    public void onReceivedCompereBGSFinished() {
    }

    @Override
    public void onReceivedGiftInLimiterMode(OtherGiftMessage message) {
    }

    @Override
    public void onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage message) {
    }

    @Override
    public void onReceivedSelfIsInVoiceSeatsRequestQueueChanged(boolean inQueue) {
    }

    @Override
    public void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(long senderId, int giftId, int giftCount, String senderName, int multiple,
            int rewardCount, long rewardAmount, int rewardType) {
    }

    @Override
    public void onReceivedTreasureBoxAppearedInLimiterMode(RoomTreasureBoxAppearMessage message) {
    }

    @Override
    public void onReceivedTreasureBoxFinishedInLimiterMode(RoomTreasureBoxFinishMessage message) {
    }

    @Override
    public void onRequestAnchorInformationFailed(String anchorId, String anchorName, int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestAppendMicSequenceSucceed(boolean appended) {
    }

    @Override
    public void onRequestExitRoomFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestExitRoomSucceed() {
    }

    @Override
    public void onRequestFollowSingerFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestGiftWeekRankingSucceed(JSONArray rankings, long startTime, long endTime) {
    }

    @Override
    public void onRequestGiftsFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestJoinVoiceSeatsSucceed(int seatIndex, String message, VoiceSeatsUserEntity entity) {
    }

    @Override
    public void onRequestRedPacketVerifyFailed(RedPacketEntity entity, int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestReviseBanMicFailed(int errorCode, String errorMessage, RoomConfig.BanMicModeEnum banMicMode) {
    }

    @Override
    public void onRequestReviseRoomCutSingModeFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestReviseRoomModeFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestReviseRoomPasswordFailed(int errorCode, String errorMessage, boolean hasPassword) {
    }

    @Override
    public void onRequestReviseRoomRestrictModeFailed(int errorCode, String errorMessage, RoomConfig.RoomRestrictMode mode) {
    }

    @Override
    public void onRequestReviseRoomSongCountModeFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestReviseRoomTreasureBoxReceiveModeFailed(int errorCode, String errorMessage,
            RoomConfig.RoomTreasureBoxReceiveMode mode) {
    }

    @Override
    public void onRequestReviseSingModeFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestSilenceFollowSingerFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestUnCollectRoomFail(int errorCode, String errorMessage) {
    }

    /**
     * 半合唱模式主唱弹窗提示任务
     */
    private static final class DuetHalfModeAnchorPopupHintTask implements Runnable {
        /**
         * Set by the code that schedules the task, which compares it to the task id of the current
         * first mic entry when the task runs.
         */
        private String taskId;
        private long timestamp;

        private final WeakReference<RoomPresenter> mPresenterReference;

        private DuetHalfModeAnchorPopupHintTask(RoomPresenter presenter) {
            mPresenterReference = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            // The task holds the presenter only weakly, so a delayed run after the room is gone
            // finds null and does nothing.
            final RoomPresenter presenter = mPresenterReference.get();
            if (presenter == null) return;
            final RoomContract.IModel model = (RoomContract.IModel) presenter.mModel;
            final RoomContract.IView view = (RoomContract.IView) presenter.mView;
            if (model == null || view == null) return;
            final MicQueueUserEntity micQueueUserEntity = model.provideMicSequenceCurrentFirst();
            // The hint only shows if the same task is still first on the mic queue, so a stale run
            // after the queue moved on is skipped; the daily count only goes up when the hint is
            // actually shown.
            if (micQueueUserEntity != null && TextUtils.equals(micQueueUserEntity.getTaskId(), taskId)) {
                view.onReceivedShowDuetHalfModePopupHintInstructions();
                // timestamp is passed to the daily counter, so the count is tied to the time
                // stored when the task was built, not the time it runs.
                HelperUtils.getHelperAppInstance().appendDuetHalfModePopupDailyShownCount(timestamp);
            }
        }
    }

    /**
     * 半合唱模式副唱弹窗提示任务
     */
    private static final class DuetHalfModeDeputyPopupHintTask implements Runnable {
        private String taskId;
        private String duetId;
        private long timestamp;

        private final WeakReference<RoomPresenter> mPresenterReference;

        private DuetHalfModeDeputyPopupHintTask(RoomPresenter presenter) {
            mPresenterReference = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            final RoomPresenter presenter = mPresenterReference.get();
            if (presenter == null) return;
            final RoomContract.IModel model = (RoomContract.IModel) presenter.mModel;
            final RoomContract.IView view = (RoomContract.IView) presenter.mView;
            if (model == null || view == null) return;
            final CurrentDuetDeputyUserEntity currentDuetDeputyUserEntity = model.provideMicSequenceCurrentDuetDeputy();
            // Both the task id and the duet id must still match, so a change of deputy within the
            // same song also cancels the hint.
            if (currentDuetDeputyUserEntity != null && TextUtils.equals(currentDuetDeputyUserEntity.getTaskId(), taskId) && TextUtils.equals(currentDuetDeputyUserEntity.getDuetId(), duetId)) {
                view.onReceivedShowDuetHalfModePopupHintInstructions();
                HelperUtils.getHelperAppInstance().appendDuetHalfModePopupDailyShownCount(timestamp);
            }
        }
    }

    /**
     * An inner, non-static class, so it uses the presenter's current mModel and mView each time a
     * button is clicked.
     */
    private class InteriorRedPacketDialogListener implements ReceiveRedPacketDialogListener {

        @Override
        public void onDismissClicked(DialogHint dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onSkipClicked(DialogHint dialog, RedPacketEntity redPacket) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ((RoomContract.IModel) mModel).skipRedPacket(redPacket);
        }

        @Override
        public void onReceivedHistoriesClicked(DialogHint dialog, RedPacketEntity redPacket) {
            final Bundle bundle = new Bundle();
            // redPacket is used without a null check here and in the receive handler, so callers
            // must pass a non-null packet.
            bundle.putLong("id", redPacket.getRedPacketId());
            ((RoomContract.IView) mView).onReceivedOpenActivityInstructions(RedEnvelopeDetailsActivity.class, bundle, false);
        }

        @Override
        public void onReceiveClicked(ReceiveRedPacketDialogResultReceiver resultReceiver, DialogHint dialog, RedPacketEntity redPacket) {
            // A password packet first posts its message to chat as the password, after the
            // sensitive filter, and then opens the packet; an empty message, or one the filter
            // reduces to empty, is not sent, but the open request still goes out.
            if (redPacket.isPasswordRedPacket()) {
                String message = redPacket.getMessage();
                if (message != null && message.length() > 0) {
                    message = SensitiveFilter.instance().get(((RoomContract.IView) mView).onProvideViewInstance(), message);
                    if (message != null && message.length() > 0) {
                        ((RoomContract.IModel) mModel).requestSendChatMessage(message);
                    }
                }
                ((RoomContract.IModel) mModel).requestOpenRedPacket(((RoomContract.IView) mView).onProvideViewInstance(), redPacket, resultReceiver);
            } else if (redPacket.isPromoRedPacket()) {
                ((RoomContract.IModel) mModel).requestOpenRedPacket(((RoomContract.IView) mView).onProvideViewInstance(), redPacket, resultReceiver);
            } else {
                final BaseUserEntity toUser = redPacket.getToUser();
                if (toUser != null) {
                    // A packet for a user on the local blacklist is not requested; the toast is
                    // shown and the receiver is told the request is finished, so the dialog does
                    // not wait for a reply.
                    if (!IMManagerParty.instance().getExtChat().isInBlacklist(toUser.getUserId())) {
                        ((RoomContract.IModel) mModel).requestOpenRedPacket(((RoomContract.IView) mView).onProvideViewInstance(), redPacket, resultReceiver);
                    } else {
                        ((RoomContract.IView) mView).onReceivedToastNotify(R.string.red_packet_is_in_blacklist);
                        resultReceiver.receiveRequestFinished();
                    }
                } else {
                    // A packet with no target user is closed the same way, with no request and no
                    // toast.
                    resultReceiver.receiveRequestFinished();
                }
            }
        }
    }
}
