/*
 * Drives the claw-machine room screen: model events arrive through roomListener, and the presenter
 * turns them into view calls, dialogs and timers, while it also runs the machine's live video
 * through TRTCCloud. Timers and cross-thread results are all handled by mUiHandler on the main
 * looper. TRTC callbacks first go to InnerTRTCCloudListener on a background handler thread, then
 * to the onTrtcCloud* methods, which post their UI work back to mUiHandler. The required order is:
 * onInitFuture registers the listener, onIViewReceivedIntent stores the room info, onIViewCreated
 * calls init and starts the heartbeat, and onIViewFinishing (or onIViewDestroyed as a fallback)
 * calls exitRoom and then runs any pending room jump. mFlags, inTrtcRoom, the video-ready flags
 * and touchTime are shared between these paths.
 */
package com.pelnoren.chunk.controller.activity.claw.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.AbsFrameworkApplication;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.intent.IntentCode;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomGameSuccessResultMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomReadyNewGameMessage;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.claw.charge.ClawDollRechargeActivity;
import com.pelnoren.chunk.controller.activity.claw.charge.ClawDollRechargeModel;
import com.pelnoren.chunk.controller.activity.claw.room.dialog.ClawDollComputerPromptsDialog;
import com.pelnoren.chunk.controller.activity.claw.room.dialog.ClawDollMoreDialog;
import com.pelnoren.chunk.controller.activity.claw.room.dialog.ClawDollRoomResultDialog;
import com.pelnoren.chunk.controller.activity.claw.room.websocket.ClawDollWebSocketCodeConfig;
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomActivity;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselActivity;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.claw.ClawDollQueueDialogListener;
import com.pelnoren.chunk.controller.dialog.claw.ClawPinchTipDialog;
import com.pelnoren.chunk.controller.dialog.claw.CraneMachineRankingDialogFragment;
import com.pelnoren.chunk.controller.dialog.claw.awards.ClawAwardsExchangeDialog;
import com.pelnoren.chunk.controller.dialog.claw.feedback.ClawFeedbackAndAppealDialog;
import com.pelnoren.chunk.model.claw.ClawDollPinchEntity;
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomConfig;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.claw.ClawDollRoomMemberEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomPlayerEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomQueueEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomUserEntity;
import com.pelnoren.chunk.model.claw.ClawDollSuccessesRecordEntity;
import com.pelnoren.chunk.model.claw.websocket.GameResultMsg;
import com.pelnoren.chunk.model.claw.websocket.QueueSuccessMsg;
import com.pelnoren.chunk.model.claw.websocket.StartGameMsg;
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity;
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.JumpRoomRequest;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;
import com.pelnoren.party.R;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClawDollIPresenter extends ClawDollContract.IPresenter {
    /**
     * Step of the loading bar, in milliseconds. loadingVideo starts the bar at 30 and
     * HANDLER_KEY_PROGRESS_TIME_COUNT stops scheduling after 90, so the bar climbs over 60 steps,
     * about 6 seconds, unless the first main video frame cancels it sooner.
     */
    public static final int PROGRESS_TIME_COUNT_INTERVAL = 100; // 进度条时间for循环的间隔时间
    /**
     * Delay, in milliseconds, between initTrtcEnterRoom and the
     * HANDLER_KEY_CHECK_TRTC_LOADING_RESULT check. If inTrtcRoom is still false when the check
     * runs, the video failure dialog is shown.
     */
    public static final int TRTC_LOADING_RESULT_CHECK_TIME = 10 * 1000; // trtc进直播间后，检测结果的时间
    /**
     * Request code for MemberListActivity. handleActivityResult matches it to react to a ban or a
     * disabled room reported by that screen.
     */
    public static final int ACTIVITY_REQUEST_CODE_MEMBER_LIST = 0x0100;

    /***************************** useful handler message key *****************************/
    public static final int HANDLER_KEY_TOUCH_INTERVAL_TIMER = 0x0100; // 触摸间隔计时器
    /**
     * arg1 holds the percent to display. Each message posts the next one with arg1 + 1 until 90 is
     * reached.
     */
    public static final int HANDLER_KEY_PROGRESS_TIME_COUNT = 0x0101; // 进度条倒计时 ： arg1 ： 当前进度值
    /**
     * Handling this removes every pending progress tick, so the bar stops where it is.
     */
    public static final int HANDLER_KEY_PROGRESS_TIME_COUNT_CANCEL = 0x0102; // 取消进度条倒计时

    /**
     * arg1 holds the seconds left. arg2 (round id) and obj (endAt) are copied into every follow-up
     * message, so the final HANDLER_KEY_GAME_START still carries the round it belongs to.
     */
    public static final int HANDLER_KEY_GAME_READY_TIME_COUNT = 0x0103; // 游戏开始前倒计时 ： arg1 ： 当前进度值，obj : endAt, arg2 : roundId
    /**
     * Acted on only if the model's current player still has the round id in arg2. A countdown left
     * over from an earlier round therefore never starts a game.
     */
    public static final int HANDLER_KEY_GAME_START = 0x0104; //    游戏开始计时 ： arg1 ： 当前进度值, arg2 : roundId, obj: endAt

    public static final int HANDLER_KEY_GAME_TIME_COUNT = 0x0105; //  游戏时间计时
    /**
     * Posted one second after a PRIZE_PROCUREMENT socket error. Handling it calls startGame(false,
     * false), which can produce the same error again, so the retry repeats every second while
     * restocking lasts.
     */
    public static final int HANDLER_KEY_TRY_START_GAME_ON_PRIZE_PROCUREMENT = 0x0106; // 补货时开始游戏失败后尝试重新开始游戏

    /**
     * A self-rescheduling check every 10 seconds that puts the room to sleep after ten minutes
     * without a touch.
     */
    public static final int HANDLER_KEY_VIDEO_DORMANT = 0x0107;

    /**
     * Posted TRTC_LOADING_RESULT_CHECK_TIME after entering the video room. It is removed as soon
     * as the main stream loads, and also by resetTRTC.
     */
    public static final int HANDLER_KEY_CHECK_TRTC_LOADING_RESULT = 0x0108;
    /**
     * Posted 3 seconds after the queue-position dialog is shown, to close it automatically.
     */
    public static final int HANDLER_KEY_DISMISS_JOIN_QUEUE_DIALOG = 0x0109;

    /**
     * Message codes that the presenter posts to mUiHandler from the TRTC thread. obj is the remote
     * user id whose stream became available.
     */
    public static final int TRTC_LOAD_SUCCESS = 272;
    /**
     * Posted when a remote stream delivers its first frame. obj is the user id.
     */
    public static final int TRTC_VIDEO_FIRST_FRAME = 273;

    /**
     * Set by quitRoomByJump once the server confirmed the quit, so exitRoom does not ask the model
     * to exit a second time.
     */
    public static final int FLAG_HAS_REQUEST_EXIT_ROOM = 1 << 1;
    /**
     * Set by every exitRoom call. onIViewRestarted checks it and does not re-enter the video room
     * after the room was released.
     */
    public static final int FLAG_HAS_RELEASE_ROOM = 1 << 2;

    /**
     * Application id written into every TRTCParams that initTrtc builds.
     */
    private static final int TRTC_SDK_APP_ID = 0; // TRTC 应用id（占位值）

    /***************************** private variable *****************************/
    private int mFlags = 0;
    /**
     * Server-time milliseconds of the last user touch or main-stream load. The
     * HANDLER_KEY_VIDEO_DORMANT check compares the current time against it.
     */
    private long touchTime;
    /**
     * Number of consecutive network-quality reports above 2. Any report of 2 or less resets it to
     * 0, and 5 or more marks the network as bad.
     */
    private int badCount = 0;

    /**
     * Becomes true only when the main ("a"-prefixed) stream reports available. resetTRTC and
     * onTrtcLoadFailed clear it, and several callers check it before entering the video room
     * again.
     */
    private boolean inTrtcRoom = false;
    /**
     * Toggled by displayOrHideView and passed to most view refresh calls, so the view knows
     * whether its overlay is currently visible.
     */
    private boolean viewIsShow = true;

    /**
     * Taken from the intent extras when present. It is passed to syncRoomInfo, the award review
     * request and the share page.
     */
    private String prizeId;

    // 当前正在操作的目标
    private boolean mIsMainVideo = true;
    /**
     * Set at the end of onIViewFinishing, so onIViewDestroyed runs the teardown only when
     * finishing was skipped.
     */
    private boolean hasIViewFinishing = false;

    /**
     * Both the main flag and the sub flag must be true before switchView will swap the two camera
     * views. resetTRTC clears both.
     */
    private boolean mainVideoReady = false;
    private boolean subVideoReady = false;
    /**
     * Mirrors the TRTC role last requested, so onReceivedPlayerChanged calls switchRole only when
     * the role actually changes.
     */
    private boolean isTrtcAnchor = false;
    /**
     * Null until initTrtc succeeds, and null again after resetTRTC. initTrtcEnterRoom checks for
     * null to decide whether to build a fresh instance.
     */
    private TRTCCloud mTRTCCloud;
    private TRTCCloudDef.TRTCParams mTRTCParams;
    /**
     * Reloading dialog from onTrtcLoadFailed. Every re-entry, maintenance or reset path dismisses
     * it first, so at most one copy is ever visible.
     */
    private DialogHint mTrtcFailedDialog;

    /**
     * Opens the target of a room jump. The jumpRoom callbacks set it, onIViewFinishing runs it
     * once after leaving this room, and a failed quit clears it.
     */
    private Runnable mDelayJumpRoom;
    /**
     * Heartbeat subscription. onIViewCreated replaces it and onIViewFinishing unsubscribes it.
     */
    private Subscription mHeartbeatPacketSubscription;
    /**
     * The most recent queue-position dialog. Each queue success replaces it, and the handler
     * closes it after 3 seconds.
     */
    private DialogHint joinTheLineDialog;
    ClawDollIPresenter() {
    }

    /**
     * Room info from the launching intent, held until onIViewCreated passes it to init. A null
     * value there leads to the disconnect dialog.
     */
    private ClawDollRoomInfo tempRoomInfo;

    /**
     * Registered with the model in onInitFuture. Each callback only forwards to a presenter method
     * or a view call, so every room, IM and socket event is handled here.
     */
    private final ClawDollRoomManager.IRoomListener roomListener = new ClawDollRoomManager.IRoomListener() {
        @Override
        public void onRoomPlayGame(ClawDollRoomPlayerEntity player) {
            mView.onStartGame(player);
        }

        @Override
        public void onIMJoinRoomFailed(String text) {
            // A failed IM join is handled exactly like an IM disconnect: the room is left and a
            // dialog that closes the screen is shown.
            onReceivedIMDisconnected();
        }

        @Override
        public void onReceivedIMUserBalanceChange() {
            onReceivedUserBalanceChangedIMMsg();
        }

        @Override
        public void onReceivedIMReadyNewGameMsg(ClawDollRoomReadyNewGameMessage imMsg) {
            onReceivedReadyNewGameIMMsg(imMsg);
        }

        @Override
        public void onReceivedIMQueueChangeMsg(ClawDollRoomQueueEntity queue) {
            onReceivedQueueChangeIMMsg(queue);
        }

        @Override
        public void onReceivedIMPlayerChanged(ClawDollRoomPlayerEntity player, int prepareTime) {
            onReceivedPlayerChanged(player, prepareTime);
        }

        @Override
        public void onReceivedIMGameSuccessResultMsg(ClawDollRoomGameSuccessResultMessage imMsg) {
            onReceivedCapturesIMMsg(imMsg);
        }

        @Override
        public void onReceivedIMGameSuccessRecordChanged(ClawDollSuccessesRecordEntity record) {
            mView.onRefreshSuccessRecord(record);
        }

        @Override
        public void onReceivedRoomChatMsg(MemberChatMessage msg) {
            onReceivedChatMsg(msg);
        }

        @Override
        public void onRoomMemberChanged(List<ClawDollRoomMemberEntity> members, int membersCount) {
            onReceivedRoomMemberChanged(members, membersCount);
        }

        @Override
        public void onSocketStartGame(StartGameMsg msg, boolean reconnectRestore) {
            // Every socket outcome clears the restocking banner first, so the banner does not
            // outlive the server's answer.
            mView.cancelBottomProcurement();
            onReceiveStartGame(msg, reconnectRestore);
        }

        @Override
        public void onSocketNotEnoughCoin() {
            mView.cancelBottomProcurement();
            onLackOfCoin();
        }

        @Override
        public void onSocketQueueFull() {
            mView.cancelBottomProcurement();
            mView.onReceivedToastNotify(R.string.claw_doll_game_in_queue_full);
            mView.onWsDisconnect();
        }

        @Override
        public void onSocketError(int code, String msg) {
            // During restocking the banner is shown and the start is retried one second later.
            // Removing any earlier retry first keeps at most one retry pending.
            if (code == ClawDollWebSocketCodeConfig.PRIZE_PROCUREMENT) {
                mView.onReceiveDisplayBottomProcurement();
                mUiHandler.removeMessages(HANDLER_KEY_TRY_START_GAME_ON_PRIZE_PROCUREMENT);
                mUiHandler.sendEmptyMessageDelayed(HANDLER_KEY_TRY_START_GAME_ON_PRIZE_PROCUREMENT, 1000);
            } else if (code == ClawDollWebSocketCodeConfig.NOT_TARGET_DISTRICT) {
                mView.cancelBottomProcurement();
                // Users outside the target district get a notice they cannot cancel, and the game
                // socket is dropped.
                mView.onReceivedSingleDialogNotify(3, DialogConfig.Type.UnCancelable, 200, R.string.claw_doll_room_not_target_district_user, R.string.claw_doll_confirm, null);
                mView.onWsDisconnect();
            } else if (code == ClawDollWebSocketCodeConfig.NOT_ENOUGH_TICKET_AND_NOT_NOTIFY) {
                // This code only clears the banner. The socket stays connected and no message is
                // shown.
                mView.cancelBottomProcurement();
            } else {
                // Any other code shows the server's text as a toast and drops the socket.
                mView.cancelBottomProcurement();
                mView.onReceivedToastNotify(msg);
                mView.onWsDisconnect();
            }
        }

        @Override
        public void onSocketDisconnect() {
            mView.onWsDisconnect();
        }

        @Override
        public void onSocketQueueSuccess(QueueSuccessMsg queueSuccessMsg) {
            // 加入队列成功
            onJoinTheLine(queueSuccessMsg);
        }

        @Override
        public void onUserBan(String banReason) {
            onReceivedUserBan(banReason);
        }

        @Override
        public void onSocketGameResult(GameResultMsg gameResultMsg) {
            onReceiveGameOver(gameResultMsg);
        }

        @Override
        public void onIMDisConnected() {
            onReceivedIMDisconnected();
        }

        @Override
        public void onRoomRest() {
            // The room config and success records are read from the model at the time the event
            // arrives.
            roomRest(mModel.provideRoomConfig(),
                    mModel.provideClawSuccessesRecordList());
        }

        @Override
        public void onRoomDisable() {
            roomDisabled();
        }

        @Override
        public void onRoomEnabled() {
            roomEnabled();
        }

        @Override
        public void onRoomDormant() {
            roomDormant();
        }

        @Override
        public void onRoomProcurement() {
            roomProcurement();
        }

        @Override
        public void onRoomMaintain() {
            roomMaintain();
        }

        @Override
        public void onShowMaintainDialog() {
            onReceivedShowMaintainDialog();
        }

        @Override
        public void onRoomStatusUnknown() {
        }

        @Override
        public void onClawed() {

            mView.onClawed();
        }

        @Override
        public void onSyncMember() {
            // The current activity is passed as the context for the model's request.
            mModel.syncMember(mView.onProvideViewInstance());
        }


        @Override
        public void onSyncRoomInfo() {
            // prizeId is included so the synced room info stays tied to the prize the room was
            // opened for.
            mModel.syncRoomInfo(mView.onProvideViewInstance(), prizeId);
        }


        @Override
        public void onReconnectGame() {
            // A reconnect restarts the game with fromReconnect true and no full-screen loading.
            // onReceiveStartGame then skips the ready countdown.
            startGame(true, false);
        }

        @Override
        public void requestRoomSuccess(ClawDollRoomInfo roomInfo) {
            // A successful room request goes through the same init path as the room info taken
            // from the intent.
            init(roomInfo);
        }

        @Override
        public void onEnterRoom() {
            mView.onReceivedFullLoading(false);
        }

        @Override
        public void onEnterSameRoom() {
            mView.onReceivedDismissFullLoading();
        }

        @Override
        public void onReceivedDismissResultDialog() {
            mView.onReceivedDismissResultDialog();
        }
    };

    /**
     * Bound to the main looper. Every timer and every TRTC result posted from the listener thread
     * is handled here, so the view calls below run on the UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRTC_LOAD_SUCCESS:
                    // Only a String user id is accepted. Messages carrying any other obj are
                    // dropped.
                    if (msg.obj instanceof String) {
                        onTrtcLoadSuccess((String) msg.obj);
                    }
                    break;
                case TRTC_VIDEO_FIRST_FRAME:
                    if (msg.obj instanceof String) {
                        onTrtcVideoFirstFrame((String) msg.obj);
                    }
                    break;
                case HANDLER_KEY_PROGRESS_TIME_COUNT: {
                    int progress = msg.arg1;
                    mView.onLoadingVideo(progress);
                    int nextProgress = progress + 1;
                    // Worked example: arg1 30 shows 30 and posts 31 after 100 ms. arg1 90 shows 90
                    // and posts nothing, so the bar waits at 90 until the first frame cancels it.
                    if (nextProgress <= 90) {
                        Message message = obtainMessage();
                        message.what = HANDLER_KEY_PROGRESS_TIME_COUNT;
                        message.arg1 = nextProgress;
                        sendMessageDelayed(message, PROGRESS_TIME_COUNT_INTERVAL);
                    }
                }
                break;
                case HANDLER_KEY_PROGRESS_TIME_COUNT_CANCEL:
                    removeMessages(HANDLER_KEY_PROGRESS_TIME_COUNT);
                    break;
                case HANDLER_KEY_GAME_READY_TIME_COUNT: {
                    int countDown = msg.arg1;
                    mView.onReceiveCountDown(countDown);
                    Message message = obtainMessage();
                    message.arg2 = msg.arg2;
                    message.obj = msg.obj;
                    // Worked example: starting at 3, the view shows 3, 2 and 1 one second apart,
                    // then 0. The 0 message posts HANDLER_KEY_GAME_START with no delay, so the
                    // game starts 3 seconds after the first tick.
                    if (countDown >= 1) {
                        message.what = HANDLER_KEY_GAME_READY_TIME_COUNT;
                        message.arg1 = countDown - 1;
                        sendMessageDelayed(message, 1000);
                    } else {
                        message.what = HANDLER_KEY_GAME_START;
                        message.arg1 = countDown;
                        sendMessage(message);
                    }
                }
                break;
                case HANDLER_KEY_GAME_START: {
                    ClawDollRoomPlayerEntity player = mModel.providePlayer();
                    // The round id comparison drops a start whose round was replaced by a newer
                    // player change.
                    if (null != player && msg.arg2 == player.getRoundId()) {
                        mView.onStartGame(player);
                    }
                }
                break;
                case HANDLER_KEY_TRY_START_GAME_ON_PRIZE_PROCUREMENT:
                    // The retry sets peopleNeedTip to false, so it shows no full-screen loading.
                    startGame(false, false);
                    break;
                case HANDLER_KEY_VIDEO_DORMANT:
                    // 超过10分钟未操作则进入休眠
                    if (TimeFormat.getServerTimeMillisByLocal() - touchTime > 600000L) {
                        if (mModel.canRoomDormant()) {
                            // The model is told about dormancy before roomDormant releases the
                            // video and shows the dormant view.
                            mModel.onRoomDormant();
                            roomDormant();
                        } else {
                            // If the model refuses dormancy now, polling continues every 10
                            // seconds until it allows it.
                            sendEmptyMessageDelayed(HANDLER_KEY_VIDEO_DORMANT, 10 * 1000);
                        }
                    } else {
                        sendEmptyMessageDelayed(HANDLER_KEY_VIDEO_DORMANT, 10 * 1000);
                    }
                    break;
                case HANDLER_KEY_CHECK_TRTC_LOADING_RESULT:
                    // inTrtcRoom is still false only if no main stream reported available during
                    // the wait.
                    if (!inTrtcRoom) {
                        onTrtcLoadFailed();
                    }
                    break;
                case HANDLER_KEY_DISMISS_JOIN_QUEUE_DIALOG:
                    // The dialog may already have been closed by the user or replaced, so it is
                    // checked before dismissing.
                    if (null != joinTheLineDialog && joinTheLineDialog.isShowing()) {
                        joinTheLineDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Played and paused by the view lifecycle and by the music switch in the more panel. exitRoom
     * releases it.
     */
    private final ClawDollBgmManager bgmManager = new ClawDollBgmManager();

    private void onReceivedUserBan(String banReason) {
        // The room is left before the ban dialog appears, so video and timers stop at once.
        // Confirming the dialog closes the screen.
        exitRoom();
        DialogHint.make(DialogConfig.Type.UnCancelable, 3, mView.onProvideViewInstance(), banReason, R.string.claw_doll_confirm,
                        () -> mView.onReceivedFinishInstructions())
                .redefineContentTextTop(mView.onProvideViewInstance().getResources().getDimensionPixelOffset(R.dimen.padding_huge))
                .redefineContentTextColor(R.color.color_999999)
                .redefineContentTextBold(true)
                .contextGravity(Gravity.START)
                .title(R.string.claw_doll_room_user_ban_title)
                .extraHint(R.string.claw_doll_room_user_ban_bottom_hint)
                .priority(250)
                .show();
    }

    private void onReceivedShowMaintainDialog() {
        // Informational only. The confirm action is null, so the room stays open behind it.
        DialogHint.make(DialogConfig.Type.UnCancelable, 3, mView.onProvideViewInstance(), R.string.claw_doll_room_maintain_content, R.string.claw_doll_confirm, null)
                .title(R.string.claw_doll_room_maintain_title)
                .priority(250)
                .show();
    }

    private void onReceivedIMDisconnected() {
        // An IM disconnect is fatal: the room is released, and the only button in the dialog
        // closes the screen.
        exitRoom();
        mView.onReceivedSingleDialogNotify(3, DialogConfig.Type.UnCancelable, 250, R.string.claw_doll_room_connection_error_content, R.string.claw_doll_confirm,
                () -> mView.onReceivedFinishInstructions());
    }

    @Override
    void onInitFuture() {
        // Must run before any room events arrive, because every model callback reaches the
        // presenter only through this listener.
        mModel.subRoomManagerListener(roomListener);
    }

    @Override
    ClawDollRoomConfig provideClawDollRoomConfig() {
        return mModel.provideRoomConfig();
    }

    @Override
    ArrayList<ClawDollSuccessesRecordEntity> provideSuccessesRecordEntityList() {
        return mModel.provideClawSuccessesRecordList();
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean fromInstanceState, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, fromInstanceState, savedInstanceState);
        if (null != intent) {
            tempRoomInfo = intent.getParcelableExtra("room_info");
            if (intent.hasExtra("prizeId")) {
                prizeId = intent.getStringExtra("prizeId");
            }
        }
    }

    @Override
    protected void onIViewReceivedNewIntent(Intent intent) {
        super.onIViewReceivedNewIntent(intent);
        if (null != intent) {
            ClawDollRoomInfo roomInfo = intent.getParcelableExtra("room_info");
            if (intent.hasExtra("prizeId")) {
                prizeId = intent.getStringExtra("prizeId");
            }
            if (intent.hasExtra("room_config")) {
                EnterRoomConfig roomConfig = intent.getParcelableExtra("room_config");
                ClawDollRoomConfig temp = mModel.provideRoomConfig();
                // With no config loaded, curRoomId stays empty, so a non-empty target id is never
                // taken as the current room.
                String curRoomId = "";
                if (temp != null) {
                    curRoomId = String.valueOf(temp.getRoomId());
                }
                boolean isCurRoom = roomConfig.getRoomType() == RoomConfig.RoomTypeEnum.ClawDoll &&
                        TextUtils.equals(roomConfig.getRoomId(), curRoomId);
                String source = roomConfig.getSource();
                // These four source values skip the confirmation and jump at once.
                boolean isInvite = ("inviteJoin".equals(source) || "inviteCreate".equals(source) || "chatroomWant".equals(source) || "roomWant".equals(source));
                if (isInvite) {
                    // 进入其他房间， 如果在游戏房间中
                    jumpRoom(roomConfig);
                } else if (!isCurRoom) {
                    // 目标房间不是当前房间
                    int message = R.string.user_panel_guess_room_enter_another_room;
                    // A novice-teaching target uses its own prompt text instead of the generic
                    // "enter another room" text.
                    if (RoomConfig.RoomTypeEnum.NoviceTeaching == roomConfig.getRoomType()) {
                        message = R.string.guess_song_novice_task_hint_dialog_content;
                    }
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, message, R.string.dialog_default_confirm, R.string.dialog_default_cancel,
                            () -> jumpRoom(roomConfig), null);
                }
            } else {
                if (null != roomInfo) {
                    // room_info without room_config re-initializes the room directly, without
                    // asking.
                    init(roomInfo);
                } else {
                    if (intent.hasExtra("roomId")) {
                        String roomId = intent.getStringExtra("roomId"); // 房间号
                        RoomConfig.RoomTypeEnum typeEnum = RoomConfig.RoomTypeEnum.look(intent.getStringExtra("roomType")); // 房间类型
                        String inviteUserId = intent.getStringExtra("invite_user_id"); // 邀请界面进入时 邀请人id
                        String from = intent.getStringExtra("from"); // 来源
                        String shareCode = intent.getStringExtra("share_code"); // 邀请码
                        ClawDollRoomConfig temp = mModel.provideRoomConfig();
                        String chatInviteId = intent.getStringExtra("chat_room_invite_id");
                        String chatEnterSource = intent.getStringExtra("enter_source");

                        String curRoomId = "";
                        if (temp != null) {
                            curRoomId = String.valueOf(temp.getRoomId());
                        }
                        // The dialog appears only for a non-empty roomId that differs from the
                        // current room in type or id. The same claw room is ignored.
                        if (!TextUtils.isEmpty(roomId) && (typeEnum != RoomConfig.RoomTypeEnum.ClawDoll || !TextUtils.equals(roomId, curRoomId))) {
                            mView.onReceivedMultiDialogNotify(3, DialogConfig.Type.Cancelable, 200, R.string.claw_doll_exit_current_room_enter_new_room, R.string.claw_doll_sure, R.string.claw_doll_cancel,
                                    () -> jumpRoom(new EnterRoomConfig.Builder(roomId, typeEnum).shareCode(shareCode).inviteUserId(inviteUserId).from(from).inviteId(chatInviteId).source(chatEnterSource).build()), null);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        mView.onReceiveViewCreated();
        init(tempRoomInfo);

        // The old subscription is detached from the field before it is unsubscribed, so a repeated
        // create still leaves exactly one active heartbeat.
        Subscription subscription = mHeartbeatPacketSubscription;
        mHeartbeatPacketSubscription = null;
        if (null != subscription) {
            subscription.unsubscribe();
        }
        mHeartbeatPacketSubscription = mModel.subscribeHeartbeatPacket(
                () -> mModel.goOnHeartbeatPacket(mView.onProvideViewInstance()));
    }


    private void init(ClawDollRoomInfo roomInfo) {
        // A null roomInfo is treated as a lost connection. Otherwise the title is set, the model
        // enters the room and the app-wide status is marked as inside a claw room.
        if (roomInfo != null) {
            ClawDollRoomConfig config = roomInfo.getRoomConfig();
            if (config != null) {
                mView.initRoomBaseInfo(config.getAwardName(), config.isGameCoin());
            }
            mModel.enterRoomInfo(roomInfo);
            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if (null != appStatusConfig) {
                appStatusConfig.setInClawDollRoom(true);
            }
            // The auto-dismount tip is shown 500 ms later, and only while the helper flag allows
            // it. The flag is updated right after scheduling, so later rooms do not repeat the
            // tip.
            if (HelperUtils.getHelperAppInstance().isCanShowClawAutoDismountTip() && config != null && config.isAutoDismount()) {
                new Task(1, (task, code, data) ->
                        ImmersiveHint.make(ImmersiveConfig.Type.Succeed, mView.onProvideViewInstance(), R.string.claw_doll_game_claw_room_no_off_plane).withIcon(false).show()
                ).postToUI(500);
                HelperUtils.getHelperAppInstance().setCanShowClawAutoDismountTip();
            }
        } else {
            onReceivedIMDisconnected();
        }
    }

    @Override
    void roomDisabled() {
        // The room is released before the dialog, and the dialog's only button closes the screen.
        exitRoom();
        mView.onReceivedSingleDialogNotify(3, DialogConfig.Type.UnCancelable, 250, R.string.claw_doll_game_claw_room_disable, R.string.claw_doll_confirm,
                () -> mView.onReceivedFinishInstructions());
    }

    @Override
    void roomRest(ClawDollRoomConfig roomConfig, ArrayList<ClawDollSuccessesRecordEntity> entities) {
        // The video is released first, so a resting room shows no live stream behind the rest
        // view.
        resetTRTC();
        mView.onReceivedDismissFullLoading();
        mView.onRoomRest(roomConfig);
    }

    @Override
    void roomLooker() {
        LogUtil.d("wy-test", "--------------roomLooker-----取消补货---->");
        // Spectating clears any restocking UI. The promise target falls back to 0 when no config
        // is loaded.
        mView.cancelProcurement();
        ClawDollRoomConfig roomConfig = mModel.provideRoomConfig();
        mView.onRoomLooker(viewIsShow, mModel.providePlayer(),
                roomConfig == null ? 0 : roomConfig.getPromiseTarget(),
                mModel.provideMember(),
                mModel.provideRoomMemberCount(),
                roomConfig,
                mModel.provideRoomQueue(),
                mModel.provideMeInfo().isPromise(),
                mModel.provideMeInfo());

    }


    void roomProcurement() {
        LogUtil.d("wy--test", "roomProcurement--->房间补货" + " is self:" + mModel.playerIsSelf() + "\t isBalanceEnough:" + mModel.isBalanceEnough() + "\t player is null:" + (mModel.providePlayer() == null));

        // Restocking keeps the live view, so the video room is re-entered if it was left. The view
        // updates only when a config exists.
        if (!inTrtcRoom) {
            initTrtcEnterRoom();
        }
        mView.onReceivedDismissFullLoading();
        ClawDollRoomConfig config = mModel.provideRoomConfig();
        if (config != null)
            mView.onRoomProcurement(viewIsShow,
                    mModel.providePlayer(),
                    config.getPromiseTarget(),
                    mModel.provideMember(),
                    mModel.provideRoomMemberCount(), config,
                    mModel.provideMeInfo().isPromise(),
                    mModel.provideRoomQueue(),
                    mModel.provideMeInfo());
    }

    private void roomMaintain() {
        // Maintenance closes the reload dialog and drops the video before showing the maintenance
        // view, so no retry can reopen the stream.
        if (mTrtcFailedDialog != null && mTrtcFailedDialog.isShowing())
            mTrtcFailedDialog.dismiss();
        mView.onReceivedDismissFullLoading();
        resetTRTC();
        mView.onReceivedRoomMaintain(viewIsShow, mModel.provideRoomConfig());
    }

    private void roomEnabled() {
        if (mTrtcFailedDialog != null && mTrtcFailedDialog.isShowing())
            mTrtcFailedDialog.dismiss();
        // Re-enabling re-enters the video if needed and then shows the spectator state.
        if (!inTrtcRoom) {
            initTrtcEnterRoom();
        }
        roomLooker();
    }

    private void roomDormant() {
        // Dormancy releases the video. cancelDormant asks the model to wake the room.
        resetTRTC();
        mView.onRoomDormant();
    }

    private void initTrtc() {
        // Builds audience entry parameters keyed by the machine id. The SDK is set to prefer
        // smooth video, to receive remote video but not remote audio by default, and to report to
        // a listener that holds this presenter only weakly.
        mTRTCParams = new TRTCCloudDef.TRTCParams();
        mTRTCParams.sdkAppId = TRTC_SDK_APP_ID;// 应用id
        ClawDollRoomConfig config = mModel.provideRoomConfig();
        ClawDollRoomUserEntity user = mModel.provideMeInfo();

        if (null != config && null != user) {
            mTRTCParams.roomId = config.getMachineId();// 房间号
            // Everyone joins as audience. onReceivedPlayerChanged switches the current player to
            // anchor later.
            mTRTCParams.role = TRTCCloudDef.TRTCRoleAudience;// 用户角色
            isTrtcAnchor = false;
            mTRTCParams.userId = user.getClawDollUserId();// 用户id
            mTRTCParams.userSig = mModel.provideUserSig();// usersig
            TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
            qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
            // sharedInstance returns the SDK singleton. resetTRTC destroys it, so each new entry
            // after a reset gets a fresh instance.
            mTRTCCloud = TRTCCloud.sharedInstance(BaseApplication.getContext());
            mTRTCCloud.setNetworkQosParam(qosParam);

            mTRTCCloud.setDefaultStreamRecvMode(false, true);


            mTRTCCloud.setListener(new InnerTRTCCloudListener(mView.onProvideViewInstance(), this));
        } else {
            // Without a config or user, mTRTCCloud stays null and the disconnect dialog closes the
            // screen.
            onReceivedIMDisconnected();
        }
    }

    /**
     * Synchronized with resetTRTC, so an entry and a release cannot interleave on mTRTCCloud. The
     * steps run in order: close the failure dialog, start the progress bar, cancel any old check,
     * build the instance if needed, enter the room, then arm a new check.
     */
    private synchronized void initTrtcEnterRoom() {
        if (mTrtcFailedDialog != null && mTrtcFailedDialog.isShowing())
            mTrtcFailedDialog.dismiss();
        loadingVideo();
        mUiHandler.removeMessages(HANDLER_KEY_CHECK_TRTC_LOADING_RESULT);
        // initTrtc can leave mTRTCCloud null when the config or user is missing, after it has
        // already routed to the disconnect dialog. The calls that follow are skipped in that case.
        if (null == mTRTCCloud)
            initTrtc();
        if (null == mTRTCCloud)
            return;
        // Local audio is muted before entering, so nothing is captured while the user is only
        // watching.
        mTRTCCloud.muteLocalAudio(true);
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // If the main stream has not loaded in time, the check calls onTrtcLoadFailed.
        mUiHandler.sendEmptyMessageDelayed(HANDLER_KEY_CHECK_TRTC_LOADING_RESULT, TRTC_LOADING_RESULT_CHECK_TIME);
    }

    private void onTrtcLoadSuccess(String userId) {
        // A user id starting with "a" is treated as the main camera. Only the main stream cancels
        // the load check and sets inTrtcRoom. Either stream sets its own ready flag.
        boolean mainVideo = userId.startsWith("a");
        if (mainVideo) {
            mUiHandler.removeMessages(HANDLER_KEY_CHECK_TRTC_LOADING_RESULT);
            inTrtcRoom = true;
            mainVideoReady = true;
        } else {
            subVideoReady = true;
        }
        // Switching is offered as soon as one stream loads, but switchView still waits until both
        // ready flags are true.
        mView.canSwitchVideo(true);
        // The view is chosen by stream, so each camera renders into its own surface.
        TXCloudVideoView view = mView.provideMainVideoView(mainVideo);
        if (null != mTRTCCloud) {
            mTRTCCloud.startRemoteView(userId, 0, view);

            if (mainVideo) {
                // 防止非主动操作造成的进入休眠状态
                touchTime = TimeFormat.getServerTimeMillisByLocal();
                mUiHandler.removeMessages(HANDLER_KEY_VIDEO_DORMANT);
                mUiHandler.sendEmptyMessageDelayed(HANDLER_KEY_VIDEO_DORMANT, 10 * 1000);
            }
        } else {
            // If the cloud was released between the post and this handling, the load is treated as
            // failed.
            onTrtcLoadFailed();
        }
    }

    private void onTrtcVideoFirstFrame(String userId) {
        if (userId.startsWith("a")) {
            // Only the main camera's first frame stops the progress bar and shows the video.
            // Frames from the sub camera are ignored here.
            mUiHandler.sendEmptyMessage(HANDLER_KEY_PROGRESS_TIME_COUNT_CANCEL);
            mView.onVideoSuccess(viewIsShow);
        }
    }

    private void onTrtcLoadFailed() {
        // Can be called from the listener's handler thread through onTrtcError or
        // onTrtcCloudUserVideoAvailable, so it reposts itself to the UI thread before touching
        // dialogs.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Task(0, (task, code, data) -> onTrtcLoadFailed()).postToUI();
            return;
        }

        inTrtcRoom = false;
        if (mTrtcFailedDialog != null && mTrtcFailedDialog.isShowing())
            mTrtcFailedDialog.dismiss();
        // The reload button calls initTrtcEnterRoom again and the exit button closes the screen.
        // Any dialog already showing is dismissed first, so only one stays on screen.
        mTrtcFailedDialog = DialogHint.make(DialogConfig.Type.Cancelable, 3, mView.onProvideViewInstance(), R.string.claw_doll_video_loading_failed_hint, R.string.claw_doll_video_reloading,
                this::initTrtcEnterRoom, R.string.claw_doll_exit_room,
                () -> mView.onReceivedFinishInstructions()).priority(200);
        mTrtcFailedDialog.show();
    }

    private void gameReadyCountDown(int countDown, int roundId, long endAt) {
        // Starts the HANDLER_KEY_GAME_READY_TIME_COUNT chain at once. Each later tick follows one
        // second after the previous one.
        Message message = mUiHandler.obtainMessage();
        message.arg1 = countDown;
        message.arg2 = roundId;
        message.obj = endAt;
        message.what = HANDLER_KEY_GAME_READY_TIME_COUNT;
        mUiHandler.sendMessage(message);
    }

    @Override
    void loadingVideo() {
        // 开始加载
        mUiHandler.removeMessages(HANDLER_KEY_PROGRESS_TIME_COUNT);
        Message message = mUiHandler.obtainMessage();
        message.arg1 = 30;
        message.what = HANDLER_KEY_PROGRESS_TIME_COUNT;
        mUiHandler.sendMessage(message);
        mView.onStartLoadingVideo();
    }

    private synchronized void playBgMusic() {
        // Synchronized, so two quick play requests reach the manager one at a time.
        bgmManager.play();
    }

    private void pauseMusic() {
        bgmManager.pause();
    }

    @Override
    void requestStartGame() {
        // 发起开始游戏的请求
        if (mModel.inQueue()) {
            CraneMachineRankingDialogFragment craneMachineRankingDialogFragment = CraneMachineRankingDialogFragment.newInstance(mView.onProvideViewInstance(), mModel.getRoomId(), new ClawDollQueueDialogListener() {
                @Override
                public void onUserBan(String banReason) {
                    onReceivedUserBan(banReason);
                }

                @Override
                public void onRoomDisable() {
                    roomDisabled();
                }
            });
            craneMachineRankingDialogFragment.show();
        } else
            startGame(false, true);
    }

    private void startGame(boolean fromReconnect, boolean peopleNeedTip) {
        // 发起开始游戏的请求
        if (!mModel.canStartGame()) {
            mView.onReceivedToastNotify(R.string.claw_doll_room_can_not_start_game);
            return;
        }
        // The full-screen loading appears only for starts the user triggered. Retries and
        // reconnects run silently.
        if (peopleNeedTip) {
            mView.onReceivedFullLoading(true);
        }
        mModel.requestStartGame(mView.onProvideViewInstance(), fromReconnect);
    }

    @Override
    void onLackOfCoin() {
        // 余币不足
        ClawDollRoomResultDialog.resetLackOfCoinIfShowing();
        buyCoin();
        mView.onWsDisconnect();
    }

    @Override
    void onJoinTheLine(QueueSuccessMsg msg) {
        // The server's queue position is shown in the view and then highlighted inside the dialog
        // text.
        int queueNum = msg.getPosition();
        mView.onJoinTheLine(queueNum);
        Activity activity = mView.onProvideViewInstance();
        String s = activity.getResources().getString(R.string.claw_doll_game_in_queue_dialog_hint, queueNum);
        // The highlight assumes the number starts at index 11 of the formatted resource text.
        // Example: position 12 spans indexes 11 to 13. Changing the string wording means changing
        // this offset too.
        int start = 11;
        int end = start + String.valueOf(queueNum).length();
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new TypefaceSpan("fonts/Kelson Sans Bold.ttf"), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff8e43)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (joinTheLineDialog != null) {
            if (joinTheLineDialog.isShowing()) {
            }
            // The previous queue dialog is dismissed before a new one is built, so repeated queue
            // messages never stack.
            joinTheLineDialog.dismiss();
        }
        joinTheLineDialog = DialogHint.make(DialogConfig.Type.UnCancelable, 3, mView.onProvideViewInstance(), spannableString, R.string.claw_doll_confirm, null);
        joinTheLineDialog.priority(200);
        joinTheLineDialog.show();

        // The earlier timer is removed, so the newest dialog gets its full 3 seconds before
        // closing.
        mUiHandler.removeMessages(HANDLER_KEY_DISMISS_JOIN_QUEUE_DIALOG);
        mUiHandler.sendEmptyMessageDelayed(HANDLER_KEY_DISMISS_JOIN_QUEUE_DIALOG, 3000);
    }

    @Override
    void onReceiveStartGame(StartGameMsg gameMsg, boolean fromReconnect) {
        // 此处为游戏开始的准备时间
        long endAt = gameMsg.getEndAt();
        // After a reconnect the ready countdown is skipped, and the game starts with the round id
        // from the socket.
        if (fromReconnect) {
            Message message = mUiHandler.obtainMessage();
            message.what = HANDLER_KEY_GAME_START;
            message.arg1 = 0;
            message.arg2 = gameMsg.getRoundId();
            message.obj = endAt;
            mUiHandler.sendMessage(message);
        } else {
            ClawDollRoomConfig config = mModel.provideRoomConfig();
            if (null != config) {
                int gameDuration = config.getGameDuration();
                // The countdown is endAt minus the current server time minus the game duration,
                // and it is counted down one per second. Example: endAt 100, now 85, duration 10
                // gives 5. endAt 100, now 88 gives 2, which is raised to the minimum of 3.
                long countdown = endAt - TimeFormat.getServerTimeByLocal() - gameDuration;
                if (countdown < 3) {
                    countdown = 3;
                }
                // Nothing is scheduled when the config is missing, so the game does not start from
                // this message.
                this.gameReadyCountDown((int) countdown, gameMsg.getRoundId(), endAt);
            }
        }
    }

    @Override
    void onReceiveGameOver(GameResultMsg gameResultMsg) {
        // No result dialog is shown for maintenance results, for room status 3, for a finishing or
        // destroyed activity, or when no config is loaded.
        if (!gameResultMsg.isMaintain()) {
            if (mModel.getRoomStatus() != 3) {
                Activity activity = mView.onProvideViewInstance();
                ClawDollRoomConfig config = mModel.provideRoomConfig();
                if (null != activity && !activity.isDestroyed() && !activity.isFinishing() && null != config) {

                    int pinchGrabbedCount = gameResultMsg.getPinchGrabbedCount();
                    // 构建捏娃娃结果实体
                    ClawDollRoomResultDialog.PinchEntity pinchEntity = null;
                    // 1.获取配置数据
                    // 2.获取当前捏捏次数
                    // 3.对比配置数据，生成pinchEntity
                    ClawDollPinchEntity pinchConfig = config.getPinch();
                    // Pinch tiers are read as sorted by degree, with the last one as the maximum.
                    // The loop picks the first tier whose degree is at least the count. Example
                    // with degrees 5, 10, 20: count 7 gives current 10 and next 20. Count 20 gives
                    // current and next both 20. Count 25 keeps current 20 with the first tier's
                    // name and cover, next 0 and an empty next name.
                    if (pinchConfig != null && pinchConfig.assertSelfNonNull() && !CollectionUtils.isEmpty(pinchConfig.getPrizes())) {
                        int prizeDegreeCount = pinchConfig.getPrizes().size();
                        int maxDegree = pinchConfig.getPrizes().get(prizeDegreeCount - 1).getDegree();

                        int curDegree = maxDegree;
                        int nextDegree = 0;
                        String curAwardName = pinchConfig.getPrizes().get(0).getName();
                        String curAwardUrl = pinchConfig.getPrizes().get(0).getCoverImage();
                        String nextAwardName = "";
                        for (int i = 0; i < prizeDegreeCount; i++) {
                            ClawDollPrizesEntity entity = pinchConfig.getPrizes().get(i);
                            if (pinchGrabbedCount <= entity.getDegree()) {
                                curDegree = entity.getDegree();
                                curAwardName = entity.getName();
                                curAwardUrl = entity.getCoverImage();
                                if (i < prizeDegreeCount - 1) {
                                    nextDegree = pinchConfig.getPrizes().get(i + 1).getDegree();
                                    nextAwardName = pinchConfig.getPrizes().get(i + 1).getName();
                                } else {
                                    nextDegree = maxDegree;
                                    nextAwardName = pinchConfig.getPrizes().get(prizeDegreeCount - 1).getName();
                                }
                                break;
                            }
                        }
                        pinchEntity = new ClawDollRoomResultDialog.PinchEntity(pinchGrabbedCount, curDegree, curAwardName, maxDegree, curAwardUrl, nextDegree, nextAwardName);
                    } // end 构建捏娃娃结果实体


                    // A win with the machine off and a queue waiting becomes SuccessHasQueue.
                    // Other wins split by promise. A promise loss becomes FailDonate while
                    // promises remain, FailDonateHasQueue when none remain and a queue is waiting,
                    // and FailDonateNoQueue otherwise. A normal loss becomes Fail.
                    ClawDollRoomResultDialog.ResultType resultType;
                    ClawDollRoomResultDialog.ResultEntity resultEntity;
                    if (gameResultMsg.getResult()) {
                        int queueTotal = gameResultMsg.getQueueTotal();
                        if (gameResultMsg.getOff() && queueTotal > 0) {
                            resultType = ClawDollRoomResultDialog.ResultType.SuccessHasQueue;
                            resultEntity = new ClawDollRoomResultDialog.SuccessHasQueue(config.getCoverImage(), config.getAwardName(), queueTotal, pinchEntity);
                        } else {
                            if (gameResultMsg.isPromise()) {
                                // 目标区的用户 - 且抓中(已下机的目标区用户已经被 if 处理）
                                resultType = ClawDollRoomResultDialog.ResultType.SuccessNoQueueDonate;
                                resultEntity = new ClawDollRoomResultDialog.ResultEntity(config.getCoverImage(), config.getAwardName(), pinchEntity);
                            } else {
                                // 普抓用户并且抓中了
                                resultType = ClawDollRoomResultDialog.ResultType.SuccessNoQueue;
                                resultEntity = new ClawDollRoomResultDialog.ResultEntity(config.getCoverImage(), config.getAwardName(), pinchEntity);
                            }
                        }
                    } else {
                        // 没抓中
                        if (gameResultMsg.isPromise()) {
                            // 还没补满
                            if (gameResultMsg.getPromiseCount() > 0) {
                                resultType = ClawDollRoomResultDialog.ResultType.FailDonate;
                                resultEntity = new ClawDollRoomResultDialog.FailDonate(config.getCoverImage(), config.getAwardName(), gameResultMsg.getPromiseCount(), pinchEntity);
                            } else {
                                // 补满
                                if (gameResultMsg.getOff() && gameResultMsg.getQueueTotal() > 0) {
                                    resultType = ClawDollRoomResultDialog.ResultType.FailDonateHasQueue;
                                    resultEntity = new ClawDollRoomResultDialog.FailDonateHasQueue(config.getCoverImage(), config.getAwardName(), gameResultMsg.getQueueTotal(), pinchEntity);
                                } else {
                                    resultType = ClawDollRoomResultDialog.ResultType.FailDonateNoQueue;
                                    resultEntity = new ClawDollRoomResultDialog.ResultEntity(config.getCoverImage(), config.getAwardName(), pinchEntity);
                                }
                            }
                        } else {
                            // 普抓
                            resultType = ClawDollRoomResultDialog.ResultType.Fail;
                            // Example: promise target 10 and miss count 3 give 10 - 3 - 1 = 6.
                            int currentDonate = config.getPromiseTarget() - gameResultMsg.getMissCount() - 1;
                            resultEntity = new ClawDollRoomResultDialog.Fail(config.getCoverImage(), config.getAwardName(), currentDonate, pinchEntity);
                        }
                    }
                    // Round over gives up the next start, "get now" opens the award exchange, and
                    // "next round" starts with loading. The last argument is the server's priority
                    // time minus the current server time.
                    ClawDollRoomResultDialog resultDialog = new ClawDollRoomResultDialog(activity, resultType, resultEntity, new ClawDollRoomResultDialog.IClawDollRoomResultDialog() {
                        @Override
                        public void onNotifyRoundOver() {
                            // 结束本轮
                            mModel.giveUpStartGame(mView.onProvideViewInstance());
                        }

                        @Override
                        public void onGetNowClick() {
                            openAwardsExchangeDialog(gameResultMsg);
                        }

                        @Override
                        public void onNextRoundClick() {
                            // 开始下一轮
                            startGame(false, true);
                        }
                    }, gameResultMsg.getPriorityAt() - (int) TimeFormat.getServerTimeByLocal());
                    // Outside touches are disabled, so the user must choose one of the dialog's
                    // actions.
                    DialogHint.make(resultDialog).redefineCancelableOutsideTouch(false).show();

                }
            }
        }
    }

    @Override
    void switchView() {
        // Nothing happens until both camera streams are ready. Each call then toggles which view
        // is the main one.
        if (mainVideoReady && subVideoReady) {
            mIsMainVideo = !mIsMainVideo;
            mView.switchVideoView(mIsMainVideo);
        }
    }

    @Override
    void buyCoin() {
        // Rooms that do not use game coins open the ticket recharge screen. Game-coin rooms show
        // the top-up panel in place.
        if (!mModel.isGameCoinRoom()) {
            ClawDollRechargeActivity.open(mView.onProvideViewInstance(), ClawDollRechargeModel.RechargeType.TICKET);
        } else {
            mView.onShowTopUpPanel();
        }
    }

    @Override
    void onReceivedPlayerChanged(ClawDollRoomPlayerEntity player, int prepareCountTime) {
        // When the local user is unknown, any non-null player counts as the local user. Only the
        // role change (audience to anchor or back) is sent to the SDK, and only when a cloud
        // exists.
        mView.onRefreshPlayer(viewIsShow, player, prepareCountTime);
        ClawDollRoomUserEntity userEntity = mModel.provideMeInfo();
        if (null != player && (null == userEntity || player.getUserId() == userEntity.getUserId())) {
            //主播
            if (!isTrtcAnchor) {
                isTrtcAnchor = true;
                if (null != mTRTCCloud)
                    mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
            }
        } else {
            // 非游戏中的游戏者隐藏操作区
            mView.hideControlPanel();
            //观众
            if (isTrtcAnchor) {
                isTrtcAnchor = false;
                if (null != mTRTCCloud)
                    mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
            }
        }
        // During restocking, another user taking the machine clears the restocking banner.
        if (mModel.isProcurement() && null != player && null != userEntity && player.getUserId() != userEntity.getUserId()) {
            mView.cancelBottomProcurement();
        }
    }

    @Override
    void onReceivedQueueChangeIMMsg(ClawDollRoomQueueEntity queue) {
        mView.onReceivedRefreshQueue(queue);
    }

    @Override
    void onReceivedReadyNewGameIMMsg(ClawDollRoomReadyNewGameMessage msg) {
        ClawDollRoomPlayerEntity player = msg.getPlayer();
        ClawDollRoomUserEntity user = mModel.provideMeInfo();
        // Only the user named in the message is prompted. Ids are compared as strings because the
        // player id is numeric and the local id is a string.
        if (null != player && null != user && TextUtils.equals(String.valueOf(player.getUserId()), user.getClawDollUserId())) {
            // The prompt's countdown is the player's prepare deadline minus the current server
            // time.
            long countDown = player.getPrepareEndAt() - TimeFormat.getServerTimeByLocal();
            ClawDollComputerPromptsDialog dialog = ClawDollComputerPromptsDialog.newInstance(mView.onProvideViewInstance(), (int) countDown);
            dialog.setCallBack(new ClawDollComputerPromptsDialog.IQueueLineCallBack() {
                @Override
                public void onCancelListener() {
                    Context context = mView.onProvideViewInstance();
                    //放弃此次游戏
                    mModel.giveUpStartGame(context);
                }

                @Override
                public void onConfirmListener() {
                    startGame(false, true);
                }
            });
            DialogHint.make(dialog).show();

            // If the top activity is something other than this room, text input or share, a simple
            // notice is shown there as well, so the user sees the prompt.
            Activity activity = ActivityStack.getTopWithoutFinish();
            if (null != activity && !(activity instanceof ClawDollActivity) && !(activity instanceof TextInputActivity) && !(activity instanceof NewShareActivity)) {
                DialogHint.make(DialogConfig.Type.Cancelable, 3, activity, R.string.claw_doll_room_computer_prompts_title, R.string.claw_doll_confirm, null).show();
            }
        }
    }

    @Override
    void onReceivedCapturesIMMsg(ClawDollRoomGameSuccessResultMessage msg) {
        if (null != msg) {
            String nickname = msg.getNickname();
            String awardName = msg.getAwardName();
            int degree = msg.getDegree();
            String strDegree = msg.getPrizeName();
            boolean isGrab = (msg.getIsGrabbed() == 1);
            // Shown only when both the nickname and the award name are non-empty. A grabbed flag
            // of 1 marks a real grab.
            if (null != nickname && nickname.length() > 0 && null != awardName && awardName.length() > 0) {
                mView.onReceivedGameSuccessResult(nickname, isGrab, awardName, degree, strDegree);
            }
        }
    }

    @Override
    void onReceivedChatMsg(MemberChatMessage msg) {
        mView.onReceiveChatMsg(msg);
    }

    private void onReceivedRoomMemberChanged(List<ClawDollRoomMemberEntity> members, int membersCount) {
        mView.onRefreshMemberInfo(viewIsShow, members, membersCount);
    }

    @Override
    void onReceivedUserBalanceChangedIMMsg() {
        mView.onRefreshUserBalance(mModel.isGameCoinRoom());
    }

    @Override
    void moveClaw(int currentHeading) {
        // The main view passes the heading through unchanged. The side view remaps it as 0 to 3, 1
        // to 2, 2 to 0 and 3 to 1. Example: heading 1 on the side view moves the claw with 2.
        // Other values are dropped on the side view.
        if (mIsMainVideo) {
            mModel.moveClaw(currentHeading);
        } else {
            // 副视角下换算移动方向
            switch (currentHeading) {
                case 0:
                    mModel.moveClaw(3);
                    break;
                case 1:
                    mModel.moveClaw(2);
                    break;
                case 2:
                    mModel.moveClaw(0);
                    break;
                case 3:
                    mModel.moveClaw(1);
                    break;
            }
        }
    }

    @Override
    void stopMoveClaw() {
        mModel.stopMoveClaw();
    }

    @Override
    void claw() {
        mModel.claw();
    }

    @Override
    void sendChatMsg(String msg) {
        mModel.sendChatMsg(msg);
    }

    @Override
    public void openPinchTipDialog() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (null != activity) {
            // The dialog is built from the model's pinch count, avatar, clean notice, pinch prizes
            // and instruction text.
            DialogHint dialogHint = DialogHint.make(ClawPinchTipDialog.makeDialog(activity, mModel.providePinchCount(), mModel.provideUserAvatar(), mModel.provideCleanNotice(), mModel.provideRoomPinchPrizesInfo(), mModel.provideRoomInstruction()));
            dialogHint.show();
        }
    }

    @Override
    public void openAwardsExchangeDialog(GameResultMsg gameResultMsg) {
        FragmentActivity activity = mView.onProvideViewInstance();
        List<ClawDollPrizesEntity> list = new ArrayList<>();
        boolean isActual = false;
        String playAwardId = null;
        boolean isPresent = true;
        int pinchGrabbedCount = gameResultMsg.getPinchGrabbedCount();
        // After a win, the pinch prize whose degree exactly equals the pinch count is picked.
        // Without an exact match, the room's normal prizes are used. After a loss, only promise
        // users get the room prizes. A normal loss returns without opening anything.
        if (gameResultMsg.getResult()) {
            // 抓中检测是否捏中
            if (pinchGrabbedCount > 0) {
                List<ClawDollPrizesEntity> prizesEntityList = mModel.provideRoomPinchPrizesInfo();
                if (!CollectionUtils.isEmpty(prizesEntityList)) {
                    for (ClawDollPrizesEntity prizesEntity : prizesEntityList) {
                        if (null != prizesEntity && prizesEntity.getDegree() == pinchGrabbedCount) {
                            list.add(prizesEntity);
                            break;
                        }
                    }
                }
            }
            // No exact degree match counts as not pinched. Example: count 7 with tiers 5 and 10
            // falls back to the room prizes and the normal play award id.
            if (CollectionUtils.isEmpty(list)) {
                // 未捏中
                list.addAll(mModel.provideRoomPrizesInfo());
                playAwardId = String.valueOf(gameResultMsg.getPlayAwardId());
                isActual = (mModel.getRoomAwardType() == 1);
                isPresent = mModel.provideIsPresentable();
            } else {
                // 捏中
                ClawDollPinchEntity pinchEntity = mModel.provideRoomPinchInfo();
                if (null != pinchEntity) {
                    isActual = (pinchEntity.getType() == 1);
                    isPresent = pinchEntity.isPresentable();
                }
                playAwardId = String.valueOf(gameResultMsg.getPinchPlayAwardId());
            }
        } else {
            if (gameResultMsg.isPromise()) {
                list.addAll(mModel.provideRoomPrizesInfo());
                playAwardId = String.valueOf(gameResultMsg.getPlayAwardId());
                isActual = (mModel.getRoomAwardType() == 1);
                isPresent = mModel.provideIsPresentable();
            } else {
                return;
            }
        }
        // Real-world prizes open the web prize page on its "actual" tab. Other prizes open the
        // exchange dialog with the chosen list and award id.
        if (isActual) {
            MainWebActivity.openPage(mView.onProvideViewInstance(), ServerConfig.getDollAPI() + "/portal/my-prize?tab=actual");
        } else {
            ClawAwardsExchangeDialog.makeDialog(activity, isPresent, list, playAwardId).show();
        }
    }

    @Override
    public void openChatInput() {
        Bundle extras = new Bundle();
        extras.putInt("initial_keyboard", 1);
        extras.putBoolean("auto_close", true);
        extras.putInt("input_method", 1);
        extras.putInt("input_method", 1);
        extras.putString("room_type", RoomConfig.RoomTypeEnum.ClawDoll.type);
        // A saved draft is restored. Request code 1027 is matched in handleActivityResult to send
        // the message or keep the draft.
        CharSequence sequence = mModel.provideChatInputText();
        if (!TextUtils.isEmpty(sequence))
            extras.putCharSequence("initial_text", sequence);
        mView.onReceivedOpenActivityForResultInstructions(ChatMsgInputActivity.class, extras, 1027, false);
    }

    @Override
    public void openUserPanel(int userId) {
        UserPanelDialog.show(mView.onProvideViewInstance(), "claw_doll", userId, null, false, FollowConfig.FollowSource.DOLL_FOLLOW, null);
    }

    @Override
    public void openUserPanel(BaseUserEntity userEntity) {
        if (null == userEntity) {
            return;
        }
        // A null user opens nothing. Otherwise the full entity is passed, so the panel can start
        // from the known user data.
        UserPanelDialog.show(mView.onProvideViewInstance(), "claw_doll", userEntity.getUserId(), userEntity, false, FollowConfig.FollowSource.DOLL_FOLLOW, null);
    }

    @Override
    public void requestExitRoom() {
        // An exit during a game asks for confirmation. A queued user (position above 0) gets a
        // leave-queue confirmation. Anyone else leaves at once.
        if (mModel.isGaming()) {
            showExitRoomDialog();
        } else {
            ClawDollRoomQueueEntity queueInfo = mModel.provideRoomQueue();
            if (null != queueInfo && queueInfo.getMyPosition() > 0) {
                showExitQueueDialog();
            } else {
                mView.onReceivedFinishInstructions();
            }
        }
    }

    @Override
    public void displayOrHideView() {
        // Hiding always succeeds. Showing sets viewIsShow first and refreshes the view only when a
        // room config is loaded.
        if (viewIsShow) {
            viewIsShow = false;
            mView.onReceivedHideView();
        } else {
            viewIsShow = true;
            ClawDollRoomConfig roomConfig = mModel.provideRoomConfig();
            if (roomConfig == null) {
                return;
            }
            mView.onReceivedDisplayView(mModel.providePlayer(),
                    roomConfig.getPromiseTarget(),
                    mModel.provideMember(),
                    mModel.provideRoomMemberCount(),
                    mModel.provideRoomQueue());
        }
    }

    @Override
    public void showMemberPanel() {
        Intent intent = new Intent(mView.onProvideViewInstance(), MemberListActivity.class);
        // The room id lets the member list act on this room. Its ban and disable results come back
        // through handleActivityResult.
        intent.putExtra("claw_doll_room_id", mModel.getRoomId());
        mView.onReceivedOpenActivityForResultInstructions(intent, ACTIVITY_REQUEST_CODE_MEMBER_LIST, false);
    }

    @Override
    public void openMorePanel() {
        // The dialog starts from the saved music switch. Toggling it plays or pauses the music and
        // stores the choice.
        final ClawDollMoreDialog dialog = new ClawDollMoreDialog(mView.onProvideViewInstance(), mModel.provideMusicSwitch());
        dialog.setListener(new ClawDollMoreDialog.IActionListener() {

            @Override
            public void musicSwitchClick(boolean on) {
                if (on) {
                    playBgMusic();
                } else {
                    pauseMusic();
                }
                mModel.setMusicSwitch(on);
            }

            @Override
            public void appealClick() {
                openAppealDialog();
                // Appeal opens its dialog before dismissing the panel. Share dismisses the panel
                // first and then opens the share page.
                dialog.dismiss();
            }

            @Override
            public void share() {
                dialog.dismiss();
                toShare();
            }
        });
        DialogHint.make(dialog).show();
    }

    @Override
    public void onTouch() {
        // Read by the HANDLER_KEY_VIDEO_DORMANT check, so any touch delays dormancy by a full ten
        // minutes.
        touchTime = TimeFormat.getServerTimeMillisByLocal();
    }

    @Override
    public void cancelDormant() {
        mModel.requestCancelRoomDormant();
    }

    @Override
    public void openDollPinchTipDialog() {
        FragmentActivity activity = mView.onProvideViewInstance();
        // The rule dialog is shown only while the activity is alive.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            DialogHint.make(DialogConfig.Type.UnCancelable, 3, activity, R.string.claw_doll_room_pinch_rule_content, R.string.claw_doll_room_pinch_rule_button, null)
                    .redefineContentTextTop(mView.onProvideViewInstance().getResources().getDimensionPixelOffset(R.dimen.padding_huge))
                    .contextGravity(Gravity.START)
                    .title(R.string.claw_doll_room_pinch_rule_title)
                    .show();
        }
    }

    @Override
    public void onRequestAwardReviewCallback() {
        ClawDollRoomConfig roomConfig = mModel.provideRoomConfig();
        // Without a loaded config there is no award id, so no review is requested.
        if (null != roomConfig) {
            mModel.requestReportAwardReview(
                    mView.onProvideViewInstance(),
                    mModel.getRoomId(),
                    String.valueOf(roomConfig.getAwardId()), prizeId);
        }
    }

    private void openAppealDialog() {
        ClawFeedbackAndAppealDialog.makeDialog(mView.onProvideViewInstance(), mModel.getRoomId()).show();
    }

    private void toShare() {
        Intent intent = new Intent(mView.onProvideViewInstance(), NewShareActivity.class)
                .putExtra("share_index", 17)
                .putExtra("id", String.valueOf(mModel.getRoomId()));
        // prizeId is added only when non-empty, so a share without one carries just the room id.
        if (!TextUtils.isEmpty(prizeId)) {
            intent.putExtra("prizeId", prizeId);
        }
        mView.onReceivedOpenActivityInstructions(intent, false);

    }

    private void showExitRoomDialog() {
        // Confirming only closes the screen. The room teardown happens later in onIViewFinishing.
        mView.onReceivedMultiDialogNotify(3, DialogConfig.Type.Cancelable, 200, R.string.claw_doll_room_exit_room_in_game, R.string.claw_doll_confirm, R.string.claw_doll_cancel,
                () -> mView.onReceivedFinishInstructions(), null);
    }

    private void showExitQueueDialog() {
        // Confirming closes the screen. Leaving the room also leaves the queue through the same
        // finishing path.
        mView.onReceivedMultiDialogNotify(3, DialogConfig.Type.Cancelable, 200, R.string.claw_doll_room_computer_prompts_leave_room, R.string.claw_doll_room_computer_prompts_leave_tv, R.string.claw_doll_cancel,
                () -> mView.onReceivedFinishInstructions(), null);
    }

    @Override
    protected void onIViewStarted() {
        // Music plays only when the saved switch is on. onIViewStopped pauses it again.
        if (mModel.provideMusicSwitch()) {
            playBgMusic();
        }
    }

    @Override
    protected void onIViewRestarted() {
        super.onIViewRestarted();
        // Returning to the screen re-enters the video room only if the model allows loading, the
        // user is not already in it, and exitRoom has not released the room.
        if (mModel.canLoadingVideo() && !inTrtcRoom && !hasFlag(FLAG_HAS_RELEASE_ROOM)) {
            initTrtcEnterRoom();
        }
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
    }

    @Override
    protected void onIViewStopped() {
        super.onIViewStopped();
        if (mModel.provideMusicSwitch()) {
            pauseMusic();
        }
    }

    @Override
    protected void onIViewFinishing() {
        exitRoom();

        Subscription subscription = mHeartbeatPacketSubscription;
        mHeartbeatPacketSubscription = null;
        if (null != subscription) {
            subscription.unsubscribe();
        }

        if (null != subscription) {
            subscription.unsubscribe();
        }

        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (null != appStatusConfig)
            appStatusConfig.setInClawDollRoom(false);

        Runnable mDelayJumpRoom = this.mDelayJumpRoom;
        this.mDelayJumpRoom = null;
        if (mDelayJumpRoom != null)
            mDelayJumpRoom.run();


        hasIViewFinishing = true;
    }

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        // Destruction without finishing still releases the room. hasIViewFinishing prevents a
        // second teardown.
        if (!hasIViewFinishing)
            onIViewFinishing();
    }

    @Override
    void exitRoom() {
        // 关闭消息监听
        mUiHandler.removeMessages(HANDLER_KEY_TRY_START_GAME_ON_PRIZE_PROCUREMENT);
        mUiHandler.removeMessages(HANDLER_KEY_PROGRESS_TIME_COUNT);
        mUiHandler.removeMessages(HANDLER_KEY_GAME_READY_TIME_COUNT);
        mUiHandler.removeMessages(HANDLER_KEY_DISMISS_JOIN_QUEUE_DIALOG);
        mUiHandler.removeMessages(HANDLER_KEY_GAME_START);
        mUiHandler.removeMessages(HANDLER_KEY_VIDEO_DORMANT);

        bgmManager.release();
        resetTRTC();

        // Skipped after a successful quitRoomByJump, so the server does not receive a second exit.
        if (!hasFlag(FLAG_HAS_REQUEST_EXIT_ROOM)) {
            // 退出房间
            mModel.exitRoom(mView.onProvideViewInstance());
        }
        // 清除房间信息
        mModel.resetRoom();
        // 标识房间状态为已释放
        addFlag(FLAG_HAS_RELEASE_ROOM);
    }


    /**
     * Synchronized with initTrtcEnterRoom. Stops local capture, leaves the room, detaches the
     * listener and destroys the shared instance. Clearing the ready flags disables switching until
     * both streams load again.
     */
    private synchronized void resetTRTC() {
        if (mTrtcFailedDialog != null && mTrtcFailedDialog.isShowing())
            mTrtcFailedDialog.dismiss();
        mUiHandler.removeMessages(HANDLER_KEY_CHECK_TRTC_LOADING_RESULT);
        inTrtcRoom = false;
        TRTCCloud trtcCloud = mTRTCCloud;
        if (null != trtcCloud) {
            // 停止本地音视频采集和推流
            trtcCloud.stopLocalAudio();
            trtcCloud.stopLocalPreview();
            // 退出直播间
            trtcCloud.exitRoom();
            trtcCloud.setListener(null);
            TRTCCloud.destroySharedInstance();
        }
        mainVideoReady = false;
        subVideoReady = false;
        mTRTCCloud = null;
    }


    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Chat input result: a quick phrase is sent in place of typed text. The draft is cleared
        // after a send and saved on any other result.
        if (requestCode == 1027) {
            if (null != data) {
                String inputText = data.getStringExtra("input_text");
                CharSequence quickMessageText = data.getCharSequenceExtra("claw_doll_room_quick_phrase");
                if (resultCode == IntentCode.ROOM_INPUT_TEXT) {
                    if (null != quickMessageText && quickMessageText.length() > 0) {
                        sendChatMsg(quickMessageText.toString());
                    } else {
                        sendChatMsg(inputText);
                    }
                    mModel.saveChatInputText("");
                } else {
                    mModel.saveChatInputText(inputText);
                }
            }
        } else if (requestCode == ACTIVITY_REQUEST_CODE_MEMBER_LIST) {
            // The member list reports a ban or a disabled room, and these are handled like the
            // same socket or IM events.
            if (resultCode == IntentCode.CLAW_DOLL_USER_BANED) {
                // Missing result data yields an empty ban reason.
                String banReason = null != data ? data.getStringExtra("claw_doll_room_user_ban_reason") : "";
                onReceivedUserBan(banReason);
            } else if (resultCode == IntentCode.CLAW_DOLL_ROOM_DISABLE) {
                roomDisabled();
            }
        }
    }

    private void jumpRoom(EnterRoomConfig roomConfig) {
        // Each success callback stores a Runnable that opens the target and then quits this room.
        // The Runnable runs in onIViewFinishing only after the quit succeeds and the screen
        // finishes.
        new JumpRoomRequest().jumpRoom(mView.onProvideViewInstance(), roomConfig, new JumpRoomRequest.JumpRoomCallback() {
            @Override
            public void onRequestNormalRoomInfoSucceed(JumpRoomRequest instructions, final RoomEntity roomInformation) {
                mDelayJumpRoom = () -> {
                    Bundle extras = new Bundle();
                    extras.putParcelable("room_information", roomInformation);
                    mView.onReceivedOpenActivityInstructions(RoomActivity2.class, extras, true);
                };
                quitRoomByJump();
            }

            @Override
            public void onRequestGrabRoomInfoSucceed(JumpRoomRequest instructions, final GoldenMelodyRoomEntity roomEntity) {
                mDelayJumpRoom = () -> {
                    Bundle extras = new Bundle();
                    extras.putParcelable("room_information", roomEntity);
                    mView.onReceivedOpenActivityInstructions(GoldenMelodyRoomActivity.class, extras, false);
                };
                quitRoomByJump();
            }

            @Override
            public void onGrabRoomNoNeedRequest(JumpRoomRequest instructions, final GoldenMelodyHomeStyleEntity homeStyle) {
                mDelayJumpRoom = () -> GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), homeStyle);
                quitRoomByJump();
            }

            @Override
            public void onRequestVoiceChatRoomSucceed(JumpRoomRequest instructions, final VoiceChatRoomEntity roomEntity, final VoiceChatRoomConfigEntity configEntity) {
                mDelayJumpRoom = () -> VoiceChatRoomActivity.open(mView.onProvideViewInstance(), roomEntity, configEntity);
                quitRoomByJump();
            }

            @Override
            public void onRequestClawDollRoomSucceed(JumpRoomRequest instructions, final ClawDollRoomInfo roomInfo, String prizeId) {
                mDelayJumpRoom = () -> ClawDollActivity.open(mView.onProvideViewInstance(), roomInfo, prizeId);
                quitRoomByJump();
            }

            @Override
            public void onRequestNoviceTeachingRoomSucceed(JumpRoomRequest instructions, final String roomId) {
                mDelayJumpRoom = () -> GuessSongNoviceTeachingActivity.start(mView.onProvideViewInstance(), roomId);
                quitRoomByJump();
            }

            @Override
            public void onRequestFlashCarouselRoomSucceed(JumpRoomRequest instructions, FlashCarouselRoomEntity roomEntity) {
                mDelayJumpRoom = () -> FlashCarouselActivity.open(mView.onProvideViewInstance(), roomEntity);
                quitRoomByJump();
            }

            @Override
            public void onRequestFlashDuetRoomSucceed(JumpRoomRequest instructions, final FlashDuetRoomEntity roomEntity) {
                mDelayJumpRoom = () -> FlashDuetRoomActivity.open(mView.onProvideViewInstance(), roomEntity, null, null);
                quitRoomByJump();
            }

            @Override
            public void onRequestJumpRoomInfoFailed(JumpRoomRequest instructions, final String roomId, final RoomConfig.RoomTypeEnum roomType, int errorCode, final String errorMsg, final String dialogTitle) {
                // A failed lookup does nothing for any room type, so the user stays in the claw
                // room with no message.
                switch (roomType) {
                    case Normal:
                    case Grab:
                    case VoiceChat:
                    case ClawDoll:
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onRequestSingerDuelHomePageSucceed(JumpRoomRequest instructions, final String roomId, final SingerDuelForInviteesEntity singerDuelEntity) {
                mDelayJumpRoom = () -> SingerDuelHomeActivity.open(mView.onProvideViewInstance(), roomId, singerDuelEntity);
                quitRoomByJump();
            }

            @Override
            public void onRequestSharkBiteHomePageSucceed(JumpRoomRequest instructions, final String roomId) {
                mDelayJumpRoom = () -> SharkBiteHomeActivity.open(mView.onProvideViewInstance(), roomId);
                quitRoomByJump();
            }

            @Override
            public void onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest instructions) {

            }
        });
    }


    private void quitRoomByJump() {
        // On success the flag is set before finishing, so exitRoom skips a second exit. On failure
        // the pending jump is dropped and a toast shown.
        mModel.requestQuitRoom(mView.onProvideViewInstance(), new ClawDollDataModel.IExitRoomListener() {
            @Override
            public void onSuccess() {
                addFlag(FLAG_HAS_REQUEST_EXIT_ROOM);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onFailed(int httpCode, String message) {
                mDelayJumpRoom = null;
                mView.onReceivedToastNotify(R.string.http_request_fail);
            }
        });

    }

    private boolean hasFlag(int f) {
        // True if any bit of f is set in mFlags.
        return (f & mFlags) != 0;
    }

    private void addFlag(int f) {
        // Sets the bits of f and leaves the other bits unchanged.
        mFlags |= f;
    }

    private void removeFlag(int f) {
        // Clears only the bits of f.
        mFlags &= ~f;
    }

    private void clearFlags() {
        // Resets every flag bit at once.
        mFlags = 0;
    }

    private void onTrtcCloudUserVideoAvailable(String userID, boolean available) {
        // Runs on the listener's handler thread. Only while the room status is 1 does an available
        // stream get posted to the UI thread as loaded, and does a lost main stream count as a
        // failure. In every other status the stream's view is stopped.
        int roomStatus = mModel.getRoomStatus();
        TRTCCloud trtcCloud = mTRTCCloud;
        if (null == trtcCloud) {
            // A missing cloud means the video was released, so this event is reported as a load
            // failure.
            onTrtcLoadFailed();
            return;
        }
        if (roomStatus == 1) {
            if (available) {
                Message message = mUiHandler.obtainMessage(TRTC_LOAD_SUCCESS);
                message.obj = userID;
                mUiHandler.sendMessage(message);
            } else {
                if (null != trtcCloud) {
                    trtcCloud.stopRemoteView(userID);
                    if (userID.startsWith("a")) {
                        onTrtcLoadFailed();
                    }
                }
            }
        } else {
            if (null != trtcCloud) {
                trtcCloud.stopRemoteView(userID);
            }
        }

    }

    private void onTrtcCloudUserVideoFirstFrame(String userID) {
        // Only forwards the user id to the UI thread. onTrtcVideoFirstFrame decides whether it is
        // the main camera.
        Message message = mUiHandler.obtainMessage(TRTC_VIDEO_FIRST_FRAME);
        message.obj = userID;
        mUiHandler.sendMessage(message);
    }

    private void onTrtcCloudEnterRoom(long result) {
        //进房成功或失败回调，进房失败时，elapsed代表错误码
        TRTCCloud trtcCloud = mTRTCCloud;
        // Local audio is stopped whatever the result, so this viewer sends no sound after
        // entering.
        if (null != trtcCloud)
            trtcCloud.stopLocalAudio();
    }

    private void onTrtcNetworkQuality(TRTCCloudDef.TRTCQuality localQuality) {
        if (null == localQuality) return;
        // Quality above 2 counts as poor. Five poor reports in a row mark the network bad.
        // Example: 3, 4, 3, 5, 3 sets bad on the fifth, and any report of 2 or less resets the
        // count.
        if (localQuality.quality > 2) {
            badCount++;
        } else {
            badCount = 0;
        }
        final int quality = localQuality.quality;
        final boolean bad = badCount >= 5;
        // The values are copied into final locals before posting, so the UI thread sees this
        // report's numbers.
        mUiHandler.post(() -> mView.onRefreshNetworkQuality(quality, bad));
    }

    private void onTrtcError(int errorId, String message, Bundle extras) {
        // trtc 过程中发生错误
        onTrtcLoadFailed();
    }

    /**
     * Static, and it holds the presenter only through a WeakReference, so the SDK's reference does
     * not keep the presenter alive. SDK callbacks become messages on the application's handler
     * thread. If the context is null or not an AbsFrameworkApplication, handler stays null and
     * every callback is dropped.
     */
    private static class InnerTRTCCloudListener extends TRTCCloudListener implements Handler.Callback {
        private Handler handler;
        /**
         * Message codes used only on this listener's own handler.
         */
        final int MSG_USER_VIDEO_AVAILABLE = 1;
        final int MSG_ENTER_ROOM = 2;
        final int MSG_ERROR = 3;
        final int MSG_NETWORK_QUALITY = 4;
        final int MSG_USER_FIRST_VIDEO_FRAME = 5;

        /**
         * Read again for every message. A collected presenter makes the message a no-op.
         */
        private final WeakReference<ClawDollIPresenter> wrfP;

        public InnerTRTCCloudListener(Context context, ClawDollIPresenter target) {
            wrfP = new WeakReference<ClawDollIPresenter>(target);
            if (null == context) {
                return;
            }
            context = context.getApplicationContext();
            if (context instanceof AbsFrameworkApplication) {
                ((AbsFrameworkApplication) context).getHandlerThreadLooper(looper -> handler = new Handler(looper, this));
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            ClawDollIPresenter target;
            switch (msg.what) {
                case MSG_USER_VIDEO_AVAILABLE: {
                    target = wrfP.get();
                    if (null != target && msg.obj instanceof String) {
                        target.onTrtcCloudUserVideoAvailable((String) msg.obj, msg.arg1 == 1);
                    }
                }
                break;
                case MSG_USER_FIRST_VIDEO_FRAME: {
                    target = wrfP.get();
                    if (null != target && msg.obj instanceof String) {
                        target.onTrtcCloudUserVideoFirstFrame((String) msg.obj);
                    }
                }
                break;
                case MSG_ENTER_ROOM: {
                    target = wrfP.get();
                    if (null != target && msg.obj instanceof Long) {
                        target.onTrtcCloudEnterRoom((Long) msg.obj);
                    }
                }
                break;
                case MSG_ERROR: {
                    target = wrfP.get();
                    if (null != target) {
                        // obj is the three-element array built by onError, holding the code, the
                        // text and the extras.
                        Object[] objs = (Object[]) msg.obj;
                        if (objs.length == 3)
                            target.onTrtcError((Integer) objs[0], (String) objs[1], (Bundle) objs[2]);
                    }
                }
                break;
                case MSG_NETWORK_QUALITY: {
                    target = wrfP.get();
                    if (null != target && null != msg.obj) {
                        target.onTrtcNetworkQuality((TRTCCloudDef.TRTCQuality) msg.obj);
                    }
                }
                break;
            }
            return true;
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // 远端用户视频是否可用
            if (null != handler) {
                Message message = handler.obtainMessage(MSG_USER_VIDEO_AVAILABLE);
                message.obj = userId;
                // Availability is packed into arg1 as 1 or 0, and handleMessage turns it back into
                // a boolean.
                message.arg1 = available ? 1 : 0;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            if (null != handler) {
                Message message = handler.obtainMessage(MSG_USER_FIRST_VIDEO_FRAME);
                message.obj = userId;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onEnterRoom(long elapsed) {
            //进房成功或失败回调，进房失败时，elapsed代表错误码
            if (null != handler) {
                Message message = handler.obtainMessage(MSG_ENTER_ROOM);
                // elapsed is boxed as a Long, which matches the instanceof check in handleMessage.
                message.obj = elapsed;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            if (null == handler)
                return;
            Message message = handler.obtainMessage(MSG_ERROR);
            // All three error values travel in one array, so a single message carries them.
            message.obj = new Object[]{errCode, errMsg, extraInfo};
            handler.sendMessage(message);
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            if (null != handler) {
                Message message = handler.obtainMessage(MSG_NETWORK_QUALITY);
                // Only the local quality is forwarded. The per-user list is ignored.
                message.obj = trtcQuality;
                handler.sendMessage(message);
            }
        }
    }


}
