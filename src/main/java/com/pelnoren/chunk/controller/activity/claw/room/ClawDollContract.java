/*
 * Defines the MVP contract for the claw-doll room screen, split into three roles that the
 * presenter connects. IModel holds room state, exposes it through provide* and is* queries, and
 * performs server actions, most of which take a Context. IView receives display callbacks, from
 * full room snapshots to single refreshes such as countdown, queue and balance. IPresenter is an
 * abstract class. It turns IM messages, websocket messages (StartGameMsg, QueueSuccessMsg,
 * GameResultMsg) and user actions into model calls and view callbacks.
 */
package com.pelnoren.chunk.controller.activity.claw.room;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomGameSuccessResultMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomReadyNewGameMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.model.claw.ClawDollPinchEntity;
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomConfig;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.claw.ClawDollRoomInstructionEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomMemberEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomPlayerEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomQueueEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomUserEntity;
import com.pelnoren.chunk.model.claw.ClawDollSuccessesRecordEntity;
import com.pelnoren.chunk.model.claw.websocket.GameResultMsg;
import com.pelnoren.chunk.model.claw.websocket.QueueSuccessMsg;
import com.pelnoren.chunk.model.claw.websocket.StartGameMsg;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

public interface ClawDollContract {
    /**
     * Groups room identity and status queries, claw controls, provide* accessors for cached room
     * data, Context-taking network requests and heartbeat subscription.
     */
    interface IModel extends MVPFrameContract.IModel {

        String getMachineId();

        int getRoomAwardType();

        int getRoomId();

        int getRoomStatus();

        void moveClaw(int direction);

        void stopMoveClaw();

        /**
         * hasReady is passed through unchanged; the outcome is reported later through view
         * callbacks, not returned.
         */
        void requestStartGame(Context context, boolean hasReady);

        boolean isGaming();

        int provideRoomStatus();

        boolean isGameCoinRoom();

        ClawDollRoomPlayerEntity providePlayer();

        List<ClawDollRoomMemberEntity> provideMember();

        ClawDollRoomUserEntity provideMeInfo();

        int provideRoomMemberCount();

        ClawDollRoomQueueEntity provideRoomQueue();

        ClawDollPinchEntity provideRoomPinchInfo();

        int providePinchCount();

        void claw();

        /**
         * The quit result comes back through the listener type declared in ClawDollDataModel, not
         * as a return value.
         */
        void requestQuitRoom(Context context, ClawDollDataModel.IExitRoomListener exitRoomListener);

        boolean inQueue();

        ClawDollRoomConfig provideRoomConfig();

        void sendChatMsg(String chatMsg);

        boolean provideIsPresentable();

        List<ClawDollPrizesEntity> provideRoomPinchPrizesInfo();

        List<ClawDollPrizesEntity> provideRoomPrizesInfo();

        ArrayList<ClawDollRoomInstructionEntity> provideRoomInstruction();

        ArrayList<ClawDollSuccessesRecordEntity> provideClawSuccessesRecordList();

        /**
         * awardType, prizeId and remark identify the prize and the user's note for the review
         * request.
         */
        void requestReportAwardReview(Context context, int awardType, String prizeId, String remark);

        boolean playerIsSelf();

        boolean isProcurement();

        String provideCleanNotice();

        CharSequence provideChatInputText();

        boolean provideMusicSwitch();

        void enterRoomInfo(ClawDollRoomInfo clawDollRoomInfo);

        boolean isBalanceEnough();

        boolean canStartGame();

        void giveUpStartGame(Context context);

        /**
         * Registers a listener type declared in ClawDollRoomManager, which lets room events reach
         * the model's subscriber.
         */
        void subRoomManagerListener(ClawDollRoomManager.IRoomListener iRoomListener);

        void requestCancelRoomDormant();

        boolean canRoomDormant();

        void onRoomDormant();

        /**
         * The returned Subscription is the caller's handle for the subscribed
         * HeartbeatPacketSubscriber.
         */
        Subscription subscribeHeartbeatPacket(HeartbeatPacketSubscriber subscriber);

        boolean canLoadingVideo();

        void syncRoomInfo(Context context, String roomId);

        String provideUserSig();

        String provideUserAvatar();

        void resetRoom();

        void goOnHeartbeatPacket(Context context);

        void syncMember(Context context);

        /**
         * A single-method callback, so callers can pass a lambda.
         */
        interface HeartbeatPacketSubscriber {
            void onHeartbeatPack();
        }

        void setMusicSwitch(boolean switchStatus);

        void exitRoom(Context context);

        void saveChatInputText(CharSequence chatInputText);
    }

    /**
     * The generic argument binds the view to a FragmentActivity, and the presenter works against
     * that type.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        void onReceivedFullLoading(boolean show);

        /**
         * The member count is passed separately from the member list, so the two values are not
         * tied to each other here.
         */
        void onReceivedDisplayView(ClawDollRoomPlayerEntity player, int roomStatus, List<ClawDollRoomMemberEntity> memberList, int memberTotal, ClawDollRoomQueueEntity queue);

        void onReceiveCountDown(int countDownNumber);

        void onJoinTheLine(int queueLength);

        void onClawed();

        void onWsDisconnect();

        /**
         * Like several callbacks below, it carries triggeredByTimer, which separates timer-driven
         * refreshes from event-driven ones.
         */
        void initRoomBaseInfo(String roomNumber, boolean triggeredByTimer);

        void onRefreshNetworkQuality(int quality, boolean isSelf);

        void onStartGame(ClawDollRoomPlayerEntity player);

        void onGame();

        void onRoomDisabled();

        /**
         * One of two full-snapshot callbacks. This one also carries the room config, memberIsOn
         * and the user's own entity.
         */
        void onRoomProcurement(boolean triggeredByTimer, ClawDollRoomPlayerEntity player, int roomStatus, List<ClawDollRoomMemberEntity> memberList, int memberTotal, ClawDollRoomConfig config, boolean memberIsOn, ClawDollRoomQueueEntity queue, ClawDollRoomUserEntity me);

        void onRoomRest(ClawDollRoomConfig config);

        void onRefreshPlayer(boolean triggeredByTimer, ClawDollRoomPlayerEntity clawDollRoomPlayerEntity, int queueLength);

        void onRefreshMemberInfo(boolean triggeredByTimer, List<ClawDollRoomMemberEntity> memberInfoList, int memberTotal);

        void onRefreshSuccessRecord(ClawDollSuccessesRecordEntity clawDollSuccessesRecordEntity);

        void onRefreshUserBalance(boolean triggeredByTimer);

        void onLoadingVideo(int percent);

        void onVideoSuccess(boolean success);

        void onReceivedHideView();

        void onReceiveDisplayBottomProcurement();

        void onReceivedGameSuccessResult(String userNickname, boolean playerIsSelf, String grabbedDollImgUrl, int grabbedDollCoin, String giftName);

        void canSwitchVideo(boolean canSwitchVideo);

        void onReceivedDismissFullLoading();

        void onShowTopUpPanel();

        void cancelProcurement();

        void onReceiveChatMsg(MemberChatMessage memberChatMessage);

        void onStartLoadingVideo();

        /**
         * Returns the TXCloudVideoView that should host the main stream; playerIsMain selects
         * which view that is.
         */
        TXCloudVideoView provideMainVideoView(boolean playerIsMain);

        void switchVideoView(boolean playerIsMain);

        /**
         * The second full-snapshot callback. Unlike onRoomProcurement, it receives isProcurement
         * as a flag instead of memberIsOn.
         */
        void onRoomLooker(boolean triggeredByTimer, ClawDollRoomPlayerEntity player, int roomStatus, List<ClawDollRoomMemberEntity> memberList, int memberTotal, ClawDollRoomConfig config, ClawDollRoomQueueEntity queue, boolean isProcurement, ClawDollRoomUserEntity me);

        void onReceiveViewCreated();

        void onRoomDormant();

        void onReceivedRoomMaintain(boolean receive, ClawDollRoomConfig clawDollRoomConfig);

        void cancelBottomProcurement();

        void onReceivedRefreshQueue(ClawDollRoomQueueEntity queue);

        void hideControlPanel();

        void onReceivedDismissResultDialog();
    }

    /**
     * Methods without a modifier are package-private and callable only from this package, while
     * the public ones can be called from views and dialogs elsewhere.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        abstract void requestStartGame();

        abstract void onInitFuture();

        abstract void moveClaw(int direction);

        abstract void stopMoveClaw();

        /**
         * The onReceived*IMMsg methods each take one parsed IM message or entity and update the
         * view.
         */
        abstract void onReceivedUserBalanceChangedIMMsg();

        abstract void onJoinTheLine(QueueSuccessMsg queueSuccessMsg);

        abstract void onReceivedQueueChangeIMMsg(ClawDollRoomQueueEntity queueResult);

        abstract void onReceivedReadyNewGameIMMsg(ClawDollRoomReadyNewGameMessage clawDollRoomReadyNewGameMessage);

        abstract void onReceivedCapturesIMMsg(ClawDollRoomGameSuccessResultMessage clawDollRoomGameSuccessResultMessage);

        abstract void onLackOfCoin();

        abstract void claw();

        abstract void exitRoom();

        abstract void loadingVideo();

        abstract void buyCoin();

        public abstract void onTouch();

        abstract ClawDollRoomConfig provideClawDollRoomConfig();

        /**
         * sureStart is passed alongside the websocket start message.
         */
        abstract void onReceiveStartGame(StartGameMsg startGameMsg, boolean sureStart);

        public abstract void openChatInput();

        public abstract void showMemberPanel();

        public abstract void openDollPinchTipDialog();

        abstract void onReceivedPlayerChanged(ClawDollRoomPlayerEntity clawDollRoomPlayerEntity, int queueLength);

        abstract void onReceivedChatMsg(MemberChatMessage memberChatMessage);

        public abstract void requestExitRoom();

        public abstract void openMorePanel();

        /**
         * Overloaded with openUserPanel(int), which opens the panel from a member id instead of a
         * full user entity.
         */
        public abstract void openUserPanel(BaseUserEntity userInfoEntity);

        abstract void sendChatMsg(String chatMsg);

        abstract void onReceiveGameOver(GameResultMsg gameResultMsg);

        public abstract void onRequestAwardReviewCallback();

        public abstract void openPinchTipDialog();

        abstract ArrayList<ClawDollSuccessesRecordEntity> provideSuccessesRecordEntityList();

        public abstract void openUserPanel(int memberId);

        public abstract void cancelDormant();

        /**
         * Takes the same GameResultMsg type that onReceiveGameOver receives.
         */
        public abstract void openAwardsExchangeDialog(GameResultMsg gameOverMessage);

        abstract void switchView();

        /**
         * Receives the config together with the success-record list, so the rest state can show
         * both.
         */
        abstract void roomRest(ClawDollRoomConfig config, ArrayList<ClawDollSuccessesRecordEntity> successesRecordEntities);

        abstract void roomDisabled();

        abstract void roomLooker();

        public abstract void displayOrHideView();
    }
}
