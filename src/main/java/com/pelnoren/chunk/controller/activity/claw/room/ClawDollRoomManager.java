/*
 * Keeps the client-side state of one claw-machine room and turns two event streams into calls on a
 * single IRoomListener. joinRoom loads a ClawDollRoomInfo snapshot, picks an initial status
 * callback and joins the room's IM group; requestStartGame then opens a game WebSocket. IM events
 * in mImMsgSubscriber update shared fields at once and post MSG_ codes to InnerHandler, which
 * calls the listener on the main looper. WebSocket events in mWsListener call the listener
 * directly. The bits in mFlags, together with mRoomStatus and mMachineStatus, drive
 * callBackRoomStatus, which picks one status callback. reset releases the handler, sends the quit
 * message, stops the socket and clears all room data.
 */
package com.pelnoren.chunk.controller.activity.claw.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollBalanceChangeMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomGameSuccessResultMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomKickOut;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomMachineStatusMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomQueueChangeMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomReadyNewGameMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomRoomSuccessRecordMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomStartGameMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomStatusMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomUserBannedMessage;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.claw.room.websocket.ClawDollWebSocketCodeConfig;
import com.pelnoren.chunk.controller.activity.claw.room.websocket.IWsSubscribe;
import com.pelnoren.chunk.controller.activity.claw.room.websocket.WSManagerImp;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.claw.ClawDollRoomConfig;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.claw.ClawDollRoomMemberEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomPlayerEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomQueueEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomUserEntity;
import com.pelnoren.chunk.model.claw.ClawDollSuccessesRecordEntity;
import com.pelnoren.chunk.model.claw.websocket.BaseMsg;
import com.pelnoren.chunk.model.claw.websocket.GameResultMsg;
import com.pelnoren.chunk.model.claw.websocket.QueueSuccessMsg;
import com.pelnoren.chunk.model.claw.websocket.StartGameMsg;
import com.pelnoren.chunk.model.claw.websocket.UserBanMsg;
import com.pelnoren.chunk.model.user.UserExtraEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 抓娃娃房间管理类
 */
public class ClawDollRoomManager {

    /**
     * Bit set when the IM group join succeeds and cleared on join failure or group recycle. When
     * the room status is 1 and this bit is clear, callBackRoomStatus joins the IM room again. Each
     * flag is a distinct power of two, so several can be set at once; clearFlags zeroes them all
     * in initRoom and resetData.
     */
    private static final int FLAG_IM_IN_ROOM = 0x0002;
    private static final int FLAG_ROOM_STATUS_DORMANT = 0x0004;//房间已经休息
    private static final int FLAG_ROOM_STATUS_PLAY_GAME = 0x0008;//夹娃娃中
    private static final int FLAG_ROOM_USER_BANED = 0x0010;//用户被禁用
    /**
     * While this bit is set, requestStartGame returns at once. Repeated start requests are
     * therefore ignored until the socket's onClosed or onFailure clears it.
     */
    private static final int FLAG_ROOM_WEB_SOCKET_CONNECTION = 0x0020;//正在连接WebSocket
    /**
     * Set by the NOT_ENOUGH_COIN socket code and cleared at the start of every requestStartGame;
     * isBalanceEnough reports its inverse.
     */
    private static final int FLAG_NOT_SUFFICIENT_FUNDS = 0x0040;//资金不足

    /**
     * what-codes for InnerHandler.handleMessage. Only their distinctness matters.
     * MSG_JOIN_ROOM_SUCCEED is never posted here and its handler case does nothing.
     */
    private static final int MSG_JOIN_ROOM_SUCCEED = 100;
    private static final int MSG_JOIN_ROOM_FAILED = 101;
    private static final int MSG_ROOM_MEMBER_CHANGED = 102;
    private static final int MSG_ROOM_BALANCE_CHANGE = 103;
    private static final int MSG_ROOM_STATUS_CHANGE = 104;
    private static final int MSG_ROOM_MACHINE_STATUS_CHANGE = 105;
    private static final int MSG_READY_NEW_GAME = 106;
    private static final int MSG_PLAYER_CHANGED = 107;
    private static final int MSG_QUEUE_CHANGED = 108;
    private static final int MSG_GAME_SUCCESS_RESULT = 109;
    private static final int MSG_GAME_SUCCESS_RECORD_CHANGED = 110;
    private static final int MSG_USER_BANNED = 111;
    private static final int MSG_MEMBER_CHAT_MSG = 112;
    /**
     * Posted with a 60 second delay when IM disconnects and removed again on IM reconnect. The
     * listener therefore hears onIMDisConnected only if the outage outlasts that delay.
     */
    private static final int MSG_DISCONNECTED = 113;
    private static final int MSG_SYNC_ROOM_MEMBER = 114;
    private static final int MSG_SYNC_ROOM_INFO = 115;


    /**
     * Bound to the main looper, so every posted MSG_ code reaches the listener on the UI thread.
     */
    private final InnerHandler handler;
    private final IRoomListener mRoomListener;
    private final ClawDollIMManager mImManager;
    /** 房间配置 */
    private ClawDollRoomConfig roomConfig;
    /**
     * Player currently at the machine. It is replaced by IM ready-new-game and start-game messages
     * and by the socket START_GAME message, and set to null by the IM no-player message.
     * canSendGameAction and tryReConnect read it.
     */
    private ClawDollRoomPlayerEntity player;
    private ClawDollRoomUserEntity me;
    /**
     * Member count reported by the server. It can differ from member.size() when the list is
     * partial; handleSyncMember compares the two. Enter, quit and kick handlers change it under
     * lock.
     */
    private int roomMemberCount;
    /**
     * Null when the user is not queued or the queue is empty. inQueue also needs myPosition above
     * zero, because position 0 means the user was not found in the queue.
     */
    private ClawDollRoomQueueEntity queue;

    /**
     * Member list, sorted newest into-time first after each enter, quit or kick.
     * membersSparseArray mirrors it, and both are changed while holding lock.
     */
    private List<ClawDollRoomMemberEntity> member;
    /**
     * Success records, newest first, trimmed to ten entries by the IM record handler.
     */
    private ArrayList<ClawDollSuccessesRecordEntity> clawSuccessesRecordList;
    private String trtcUsersig;
    /**
     * Written by initRoomData, the MSG_ROOM_STATUS_CHANGE handler case and resetData. It is
     * volatile so writes made on the main thread are visible to socket callbacks running
     * elsewhere.
     */
    private volatile int mRoomStatus;//0:初始状态、1:可用、2:被禁用、3:维护、4:休息
    private volatile String mMachineStatus;//"Maintain" 机器故障, "Procurement" 货位维护, "Idle" 空闲中

    /**
     * Index over member for constant-time lookup. Entries are stored under getPartyId, while quit
     * and kick messages look entries up by the user id they carry.
     */
    private SparseArray<ClawDollRoomMemberEntity> membersSparseArray;
    /**
     * Guards member, membersSparseArray, roomMemberCount and the player written from a start
     * message. The synchronized methods use the object's own monitor, which is a separate lock
     * from this one.
     */
    private final Object lock = new Object();
    private int mFlags = 0x0000;
    /**
     * A new instance is built by each requestStartGame. It is null before the first start and
     * after reset.
     */
    private WSManagerImp mWsManagerImp;
    /**
     * Game socket callbacks: each one turns a socket event into flag changes and direct listener
     * calls, without going through the handler.
     */
    private final IWsSubscribe mWsListener = new IWsSubscribe() {
        @Override
        public void onClosing(int code) {

        }

        @Override
        public void onClosed(int code) {
            // Clearing the connecting bit lets the next requestStartGame open a new socket.
            removeFlag(FLAG_ROOM_WEB_SOCKET_CONNECTION);
        }

        @Override
        public void onFailure() {
            // Failure clears the connecting bit too, then re-emits the room status callback from
            // the current flags and statuses.
            removeFlag(FLAG_ROOM_WEB_SOCKET_CONNECTION);
            LogUtil.d("wy--test", "-------web socket---onFailure----");
            callBackRoomStatus();
        }

        @Override
        public void onReconnect() {

        }

        @Override
        public void onMessage(BaseMsg msg) {
            final ClawDollRoomManager.IRoomListener listener = mRoomListener;
            if (listener != null) {
                if (msg instanceof GameResultMsg) {
                    GameResultMsg resultMsg = (GameResultMsg) msg;
                    if (me != null) {
                        // Any nonzero promise count marks a promise. A grabbed count of -1 leaves
                        // the stored count unchanged, so -1 keeps the old value while 3 stores 3.
                        // The miss count is always copied.
                        me.setPromise(resultMsg.getPromiseCount() != 0);
                        if (resultMsg.getPinchGrabbedCount() != -1)
                            me.setGrabbedCount(resultMsg.getPinchGrabbedCount());
                        me.setMissCount(resultMsg.getMissCount());
                    }
                    // The playing bit is cleared before callBackRoomStatus, so the status falls
                    // through to enabled, rest or dormant instead of onRoomPlayGame.
                    removeFlag(FLAG_ROOM_STATUS_PLAY_GAME);
                    listener.onSocketGameResult(resultMsg);
                    callBackRoomStatus();
                } else {
                    switch (msg.getCode()) {
                        case ClawDollWebSocketCodeConfig.START_GAME:
                            //开始游戏
                            if (msg instanceof StartGameMsg) {
                                StartGameMsg startGameMsg = (StartGameMsg) msg;
                                // Builds the player from the start message and me. isReconnection,
                                // stored by the last requestStartGame, tells the listener whether
                                // this is a resumed round or a fresh start.
                                setPlayerWithStartMsg(startGameMsg);
                                addFlag(FLAG_ROOM_STATUS_PLAY_GAME);
                                listener.onSocketStartGame(startGameMsg, isReconnection);
                            }
                            break;
                        case ClawDollWebSocketCodeConfig.JOIN_QUEUE:
                            //进入排队 成功
                            QueueSuccessMsg queueSuccessMsg = (QueueSuccessMsg) msg;
                            // With no queue entity yet, both my position and the total take the
                            // reported position, so position 3 becomes 3 of 3. Otherwise only my
                            // position changes and the total from the last IM queue change is
                            // kept.
                            if (queue == null) {
                                queue = new ClawDollRoomQueueEntity(queueSuccessMsg.getPosition(), queueSuccessMsg.getPosition());
                            } else {
                                queue.setMyPosition(queueSuccessMsg.getPosition());
                            }
                            listener.onSocketQueueSuccess(queueSuccessMsg);
                            break;
                        case ClawDollWebSocketCodeConfig.NOT_ENOUGH_COIN:
                            // 余额不足
                            addFlag(FLAG_NOT_SUFFICIENT_FUNDS);
                            listener.onSocketNotEnoughCoin();
                            break;
                        case ClawDollWebSocketCodeConfig.ROOM_DISABLE:
                            //未开放游戏
                            removeFlag(FLAG_ROOM_STATUS_PLAY_GAME);
                            listener.onRoomDisable();
                            break;
                        case ClawDollWebSocketCodeConfig.QUEUE_FULL:
                            //排队队列已满
                            listener.onSocketQueueFull();
                            break;
                        case ClawDollWebSocketCodeConfig.PRIZE_PROCUREMENT:
                            // 机器故障
                            mMachineStatus = "Maintain";
                            removeFlag(FLAG_ROOM_STATUS_PLAY_GAME);
                            listener.onSocketError(msg.getCode(), msg.getMessage());
                            break;
                        case ClawDollWebSocketCodeConfig.USER_BAN:
                            //用户被禁用
                            UserBanMsg userBanMsg = (UserBanMsg) msg;
                            // Goes through the same path as an IM ban, setting the banned bit that
                            // makes canLoadingVideo return false.
                            onUserBaned(userBanMsg.getReason(), listener);
                            break;
                        default:
                            //其他
                            removeFlag(FLAG_ROOM_STATUS_PLAY_GAME);
                            listener.onSocketError(msg.getCode(), msg.getMessage());
                            break;
                    }
                    if (msg.getCode() != ClawDollWebSocketCodeConfig.NOT_ENOUGH_COIN) {
                        listener.onReceivedDismissResultDialog();
                    }
                }
            }
        }

        @Override
        public void onOpen() {

        }


    };

    /**
     * Shared by the socket and IM ban paths. The banned bit is cleared only by clearFlags in
     * initRoom or resetData.
     */
    private void onUserBaned(String reason, IRoomListener listener) {
        addFlag(FLAG_ROOM_USER_BANED);
        listener.onUserBan(reason);
    }


    //==============================================================================================
    //  消息订阅
    //==============================================================================================
    private final ClawDollIMManager.InnerIMMsgSubscriber mImMsgSubscriber = new ClawDollIMManager.InnerIMMsgSubscriber() {
        @Override
        public void onStartJoinRoom(String roomId) {

        }

        @Override
        public void onJoinRoomFailed(String reason) {
            // With the bit cleared, the next callBackRoomStatus for status 1 tries the IM join
            // again. The reason string goes to the listener through the handler.
            removeFlag(FLAG_IM_IN_ROOM);
            Message message = handler.obtainMessage();
            message.what = MSG_JOIN_ROOM_FAILED;
            message.obj = reason;
            handler.sendMessage(message);
        }

        @Override
        public void onJoinRoomSucceed(String roomId) {
            // The enter message is sent only after the join succeeds, because it is addressed to
            // the room's group id.
            addFlag(FLAG_IM_IN_ROOM);
            sendEnterRoomMsg();
        }

        @Override
        public void onReceivedIMGroupRecycled(String groupId) {
            removeFlag(FLAG_IM_IN_ROOM);
        }

        @Override
        public void onReconnected() {
            // Asks the listener to resync room info and cancels the delayed disconnect notice, if
            // it has not fired yet.
            handler.sendEmptyMessage(MSG_SYNC_ROOM_INFO);
            handler.removeMessages(MSG_DISCONNECTED);
        }

        @Override
        public void onDisconnected() {
            // 1000 * 60 = 60000 ms before the listener is told about the disconnect.
            handler.sendEmptyMessageDelayed(MSG_DISCONNECTED, 1000 * 60);
        }

        @Override
        public void onUserOffline() {

        }

        @Override
        public void onReceivedRoomRoomEnter(RoomEnterMessage message) {
            // The member list and count are updated under lock before posting, so the handler
            // passes the updated list and count to the listener.
            userEnterRoom(message);
            Message msg = handler.obtainMessage();
            msg.what = MSG_ROOM_MEMBER_CHANGED;
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedRoomRoomQuit(RoomQuitMessage message) {
            userQuitRoom(message);
            Message msg = handler.obtainMessage();
            msg.what = MSG_ROOM_MEMBER_CHANGED;
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedUserBalanceChange(ClawDollBalanceChangeMessage message) {
            // The message content is not forwarded; the listener only learns that the balance
            // changed.
            Message msg = handler.obtainMessage();
            msg.what = MSG_ROOM_BALANCE_CHANGE;
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedRoomStatusChange(ClawDollRoomStatusMessage message) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_ROOM_STATUS_CHANGE;
            // Only the new state travels in the message. mRoomStatus is compared with it and
            // updated in the handler, on the main thread.
            msg.obj = message.getState();
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedRoomMachineStatusChange(ClawDollRoomMachineStatusMessage message) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_ROOM_MACHINE_STATUS_CHANGE;
            msg.obj = message.getState();
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedReadyNewGameMsg(ClawDollRoomReadyNewGameMessage message) {
            //通知準備新一局
            Message msg = handler.obtainMessage();
            // Ready-new-game is posted before player-changed, so the listener receives them in
            // that order.
            msg.what = MSG_READY_NEW_GAME;
            msg.obj = message;
            handler.sendMessage(msg);
            //更新player
            player = message.getPlayer();
            msg = handler.obtainMessage();
            if (roomConfig != null) {
                // With no roomConfig, obj stays null and the handler's length check drops this
                // player-changed message.
                msg.obj = new Object[]{player, roomConfig.getPromiseTarget()};
            }
            msg.what = MSG_PLAYER_CHANGED;
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedQueueChangeMsg(ClawDollRoomQueueChangeMessage message) {
            // The queue is recomputed only when me is known. Example: me id 42 and queue [7, 42,
            // 9] give no = 2 and total 3. An id missing from the queue leaves no = 0, which
            // inQueue treats as not queued. An empty or null queue sets queue to null.
            if (me != null) {
                //紀錄在房內的號碼，及等待隊列的總人數
                int uId = me.getUserId();
                List<Integer> userQueue = message.getUserQueue();
                if (!CollectionUtils.isEmpty(userQueue)) {
                    int total = userQueue.size();
                    int no = 0;
                    for (int i = 0; i < total; i++) {
                        int queueUserId = userQueue.get(i);
                        if (uId == queueUserId) {
                            no = i + 1;
                            break;
                        }
                    }
                    queue = new ClawDollRoomQueueEntity(no, userQueue.size());
                } else {
                    queue = null;
                }

                // The queue field is always updated, but the listener is told only when the room
                // status is 1 and the machine is neither Maintain nor Procurement.
                if (!isExceptionStatus(mMachineStatus)) {
                    Message msg = handler.obtainMessage();
                    msg.obj = queue;
                    msg.what = MSG_QUEUE_CHANGED;
                    handler.sendMessage(msg);
                }
            }
        }


        @Override
        public void onReceivedStartGameMsg(ClawDollRoomStartGameMessage message) {
            player = message.getPlayer();
            Message msg = handler.obtainMessage();
            if (roomConfig != null) {
                msg.obj = new Object[]{player, roomConfig.getPromiseTarget()};
            }
            msg.what = MSG_PLAYER_CHANGED;
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedGameSuccessResultMsg(ClawDollRoomGameSuccessResultMessage message) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_GAME_SUCCESS_RESULT;
            msg.obj = message;
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedGameSuccessRecordMsg(ClawDollRoomRoomSuccessRecordMessage message) {
            // The list is created lazily. A null record is ignored and nothing is posted.
            if (clawSuccessesRecordList == null) {
                clawSuccessesRecordList = new ArrayList<>();
            }
            ClawDollSuccessesRecordEntity clawDollSuccessesRecordEntity = message.getRecord();
            if (clawDollSuccessesRecordEntity != null) {
                // Each new record goes to the front. Once the list passes ten, the first ten are
                // copied into a new list, so eleven entries become the newest ten.
                clawSuccessesRecordList.add(0, clawDollSuccessesRecordEntity);
                if (clawSuccessesRecordList.size() > 10) {
                    clawSuccessesRecordList = new ArrayList<>(clawSuccessesRecordList.subList(0, 10));
                }
                Message msg = handler.obtainMessage();
                msg.what = MSG_GAME_SUCCESS_RECORD_CHANGED;
                msg.obj = clawDollSuccessesRecordEntity;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onReceivedUserBannedMsg(ClawDollRoomUserBannedMessage message) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_USER_BANNED;
            msg.obj = message;
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedMemberChatMsg(MemberChatMessage message) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_MEMBER_CHAT_MSG;
            msg.obj = message;
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedNoPlayerMsg() {
            // The listener receives [null, promiseTarget], which signals that nobody is playing.
            player = null;
            Message msg = handler.obtainMessage();
            if (roomConfig != null) {
                msg.obj = new Object[]{player, roomConfig.getPromiseTarget()};
            }
            msg.what = MSG_PLAYER_CHANGED;
            handler.sendMessage(msg);
        }

        @Override
        public void onReceivedKickOut(ClawDollRoomKickOut clawDollRoomKickOut) {
            // Handled inline on this thread, not via the handler.
            onReceivedRoomKickOutUser(clawDollRoomKickOut);
        }
    };

    /**
     * Set by each requestStartGame and passed along with the next START_GAME socket message.
     */
    private boolean isReconnection = false;//是否为重连【用来区别正常开始游戏成功 和 断线重连登录成功】

    public ClawDollRoomManager(IRoomListener listener) {
        // The handler is created before subscribing because subscriber callbacks post to it. The
        // subscription starts here, before any room is joined, while roomConfig and me are still
        // null.
        handler = new InnerHandler(this);
        mImManager = new ClawDollIMManager();
        mImManager.subscribe(mImMsgSubscriber);
        mRoomListener = listener;
    }

    //==============================================================================================
    //  APP ---- Room Manager Callback
    //==============================================================================================

    public synchronized void joinRoom(ClawDollRoomInfo roomInfo) {
        // onEnterRoom fires before anything else. A different room id first sends the quit message
        // for the old room. The same id re-initialises without quitting. Both paths end in
        // initRoom, which clears every flag.
        mRoomListener.onEnterRoom();
        if (roomConfig != null) {
            if (roomConfig.getRoomId() != roomInfo.getRoomConfig().getRoomId()) {
                switchRoom(roomInfo);
            } else {
                initRoom(roomInfo);
            }
        } else {
            initRoom(roomInfo);
        }
    }

    private void switchRoom(ClawDollRoomInfo roomInfo) {
        // The quit uses the current roomConfig, so it must run before initRoom overwrites it with
        // the new room.
        quitRoom(String.valueOf(roomConfig.getRoomId()), roomConfig.getGroupId());
        initRoom(roomInfo);
    }

    private void initRoomData(ClawDollRoomInfo roomInfo) {
        // Copies the snapshot into fields. The record list is copied so later inserts do not touch
        // the snapshot's list, and that list must not be null because the ArrayList copy
        // constructor throws on null. Both statuses come from the room config.
        this.roomConfig = roomInfo.getRoomConfig();
        this.player = roomInfo.getPlayer();
        this.me = roomInfo.getMe();
        this.queue = roomInfo.getQueue();
        this.roomMemberCount = roomInfo.getRoomMemberCount();
        setMember(roomInfo.getMember());
        this.clawSuccessesRecordList = new ArrayList<>(roomInfo.getClawSuccessesRecordList());
        this.trtcUsersig = roomInfo.getTrtcUsersig();
        mRoomStatus = roomConfig.getStatus();
        mMachineStatus = roomConfig.getMachineState();
    }

    private void initRoom(ClawDollRoomInfo roomInfo) {
        // Flags from a previous room, including banned, dormant and playing, are dropped before
        // the new data is loaded.
        clearFlags();
        initRoomData(roomInfo);


        // Status 1 reports maintain, procurement or enabled from the machine state. Only
        // procurement and enabled try to resume the user's own round. The IM group is joined for
        // statuses 1, 3 and 4, but not for 2 or unknown values.
        switch (mRoomStatus) {
            case 0:
            default:
                mRoomListener.onRoomStatusUnknown();
                break;
            case 1:
                String machineState = roomConfig.getMachineState();
                if (TextUtils.equals("Maintain", machineState)) {
                    mRoomListener.onRoomMaintain();
                } else if (TextUtils.equals("Procurement", machineState)) {
                    LogUtil.d("wy--test", "initRoom----->onRoomProcurement");
                    mRoomListener.onRoomProcurement();
                    tryReConnect();
                } else {
                    mRoomListener.onRoomEnabled();
                    tryReConnect();
                }
                joinIMRoom();
                break;
            case 2:
                mRoomListener.onRoomDisable();
                break;
            case 3:
                mRoomListener.onRoomMaintain();
                joinIMRoom();
                break;
            case 4:
                mRoomListener.onRoomRest();
                joinIMRoom();
                break;
        }

    }

    private void tryReConnect() {
        // Resumes only when the recorded player is me and the round looks live. Example: roundId
        // 5, not grabbed and endAt later than the server time triggers onReconnectGame. roundId 0
        // with prepareEndAt 0 or less also triggers it. Anything else stays silent.
        ClawDollRoomPlayerEntity roomPlayer = player;
        ClawDollRoomUserEntity user = getMe();
        if (roomPlayer != null && user != null && roomPlayer.getUserId() == user.getUserId()) {
            //紀錄的player和自己相等
            //回合已開始、尚未爪且還沒超過遊戲結束時間
            //或回合未開始且沒有準備截止時間
            //任一情況成立 代表當前的玩家應該依然是自己
            if (((roomPlayer.getRoundId() > 0 && !roomPlayer.isGrabbed() && roomPlayer.getEndAt() > TimeFormat.getServerTimeByLocal()) ||
                    (roomPlayer.getRoundId() == 0 && roomPlayer.getPrepareEndAt() <= 0))
            ) {
                mRoomListener.onReconnectGame();
            }
        }

    }

    private void joinIMRoom() {
        if (roomConfig != null) {
            // Does nothing when no room is loaded. The room id is passed as a decimal string
            // alongside the group id.
            mImManager.join(String.valueOf(roomConfig.getRoomId()), roomConfig.getGroupId());
        }
    }

    private synchronized void setMember(List<ClawDollRoomMemberEntity> roomMember) {
        // The given list becomes member itself, not a copy, and the index is rebuilt from it. A
        // null list sets member to null but leaves the previous index in place.
        synchronized (lock) {
            this.member = roomMember;
            if (this.member != null) {
                membersSparseArray = new SparseArray<>(this.member.size());
                for (ClawDollRoomMemberEntity entity : this.member) {
                    membersSparseArray.put(entity.getPartyId(), entity);
                }
            }
        }
    }

    /**
     * For status 1 the checks run in priority order: machine Maintain, then Procurement, then
     * dormant, then playing, then enabled. Status 4 reports rest only when no game is flagged in
     * progress. Status 0 and unlisted values report nothing.
     */
    private synchronized void callBackRoomStatus() {
        switch (mRoomStatus) {
            case 1:
                if (!hasFlag(FLAG_IM_IN_ROOM)) {
                    joinIMRoom();
                }
                if (TextUtils.equals(mMachineStatus, "Maintain")) {
                    mRoomListener.onRoomMaintain();
                } else if (TextUtils.equals(mMachineStatus, "Procurement")) {
                    LogUtil.d("wy--test", "----------callBackRoomStatus----");
                    mRoomListener.onRoomProcurement();
                } else if (hasFlag(FLAG_ROOM_STATUS_DORMANT)) {
                    mRoomListener.onRoomDormant();
                } else {
                    if (hasFlag(FLAG_ROOM_STATUS_PLAY_GAME)) {
                        mRoomListener.onRoomPlayGame(player);
                    } else {
                        mRoomListener.onRoomEnabled();
                    }
                }
                break;
            case 2:
                mRoomListener.onRoomDisable();
                break;
            case 3:
                mRoomListener.onRoomMaintain();
                break;
            case 4:
                if (!hasFlag(FLAG_ROOM_STATUS_PLAY_GAME)) {
                    mRoomListener.onRoomRest();
                }
                break;
        }
    }

    public void requestStartGame(Context context, boolean isReconnection) {
        // Sets the connecting bit and clears the insufficient-funds bit before opening the socket.
        // Leaving dormancy re-emits the room status. With no room loaded, room id 0 goes into the
        // URL. A new socket manager is built each time.
        if (hasFlag(FLAG_ROOM_WEB_SOCKET_CONNECTION))
            return;
        removeFlag(FLAG_NOT_SUFFICIENT_FUNDS);
        addFlag(FLAG_ROOM_WEB_SOCKET_CONNECTION);
        this.isReconnection = isReconnection;
        if (hasFlag(FLAG_ROOM_STATUS_DORMANT)) {
            cancelRoomDormant();
        }
        int roomId = roomConfig == null ? 0 : roomConfig.getRoomId();
        initWsManager(context, roomId);
        mWsManagerImp.startConnect();
    }

    public ClawDollRoomConfig getRoomConfig() {
        return roomConfig;
    }

    public int getAwardType() {
        // Requires a loaded room, since roomConfig is dereferenced directly.
        return roomConfig.getAwardType();
    }

    public boolean isGameCoinRoom() {
        return roomConfig != null && roomConfig.isGameCoin();
    }

    public ClawDollRoomUserEntity getMe() {
        return me;
    }

    public String provideUserSig() {
        return trtcUsersig;
    }

    public ArrayList<ClawDollSuccessesRecordEntity> provideClawSuccessesRecordList() {
        // Returns a copy, so callers cannot change the manager's list. The list is null after
        // resetData, so this needs a loaded room.
        return new ArrayList<>(clawSuccessesRecordList);
    }

    public List<ClawDollRoomMemberEntity> provideMember() {
        // Returns the live list, which IM callbacks change under lock.
        return member;
    }

    public int provideRoomMemberCount() {
        return roomMemberCount;
    }

    public ClawDollRoomPlayerEntity providePlayer() {
        return player;
    }


    public ClawDollRoomQueueEntity provideRoomQueue() {
        return queue;
    }

    public boolean inQueue() {
        // Position 0 means the user's id was not found in the last queue update.
        return queue != null && queue.getMyPosition() > 0;
    }

    public void sendChatMsg(String context) {
        // Uses the current user's profile and the server-adjusted clock, and passes the room id
        // twice. Requires a loaded room.
        long serverTimeMillisByLocal = TimeFormat.getServerTimeMillisByLocal();
        UserExtraEntity.Builder builder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.ClawDoll);
        MemberChatMessage msg = MessageFactory.instance().reuseRoomChatTextMessage(2, serverTimeMillisByLocal,
                String.valueOf(roomConfig.getRoomId()), String.valueOf(roomConfig.getRoomId()),
                RoomConfig.RoomTypeEnum.ClawDoll.type,
                BaseUserConfig.ins().newUserEntity(),
                context,
                BaseUserConfig.ins().getChatLocation(),
                BaseUserConfig.ins().getUserDressPendantUri(),
                null,
                RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue,
                null,
                null,
                null,
                builder.build());
        // The message is echoed to the listener at once, without waiting for the send callback,
        // whose result is ignored.
        if (msg != null && msg.isValid()) {
            msg.setState((byte) 2);
            IMManagerParty.instance().sendRoomChatMessage(roomConfig.getGroupId(), msg, (code, result) -> {});
            onNewChatMsg(msg);
        }
    }

    //==============================================================================================
    //  ------------------------------- ClawDoll Room -------------------------------
    //==============================================================================================

    /**
     * 退出房间
     */
    private void quitRoom() {
        if (roomConfig != null) {
            // Does nothing when no room is loaded.
            quitRoom(String.valueOf(roomConfig.getRoomId()), roomConfig.getGroupId());
        }
    }

    private void quitRoom(String roomId, String groupId) {
        // Only sends the IM quit message; local state is left as it is.
        sendQuitRoomMsg(roomId, groupId);
    }

    //==============================================================================================
    //  WebSocket
    //==============================================================================================
    private void initWsManager(Context context, int roomId) {
        // Reconnect is enabled. The status listener is attached after build, so all socket events
        // go to mWsListener.
        mWsManagerImp = new WSManagerImp.Builder(context)
                .wsUrl(buildWebSocketUrl(roomId))
                .needReconnect(true).build();
        mWsManagerImp.setWsStatusListener(mWsListener);
    }


    private String buildWebSocketUrl(int roomId) {
        String dollServerAPI = ServerConfig.getDollAPI();
        if (dollServerAPI.startsWith("https://")) {
            dollServerAPI = dollServerAPI.replace("https://", "");
        }
        if (dollServerAPI.startsWith("http://")) {
            dollServerAPI = dollServerAPI.replace("http://", "");
        }
        return "wss://" + dollServerAPI + "/api/portal/ws/game?roomId=" + roomId +
                "&pt=" + Base64Utils.encode(UserToken.get()) +
                "&appVersion=" + AppConfig.appVersionName();
    }

    //==============================================================================================
    //  Game Action
    //==============================================================================================

    /**
     * 控制爪爪移动
     *
     * @param direction 方向
     */
    public void moveClaw(int direction) {
        // Ignored when there is no player or the player has already grabbed.
        if (canSendGameAction()) {
            mWsManagerImp.moveClaw(direction);
        }
    }

    /**
     * 停止移动
     */
    public void stopMoveClaw() {
        if (canSendGameAction()) {
            mWsManagerImp.stopClaw();
        }
    }

    /**
     * 爪抓
     */
    public void claw() {
        if (canSendGameAction()) {
            // claw returns true only when the grab was sent. The player is then marked grabbed, so
            // later move, stop and claw calls are ignored until a new player object arrives.
            boolean claw = mWsManagerImp.claw();
            //已送出抓取消息
            if (claw) {
                ClawDollRoomPlayerEntity roomPlayer = player;
                if (roomPlayer != null) {
                    roomPlayer.setGrabbed();
                }
                IRoomListener listener = mRoomListener;
                if (listener != null) {
                    listener.onClawed();
                }
            }
        }
    }


    private boolean canSendGameAction() {
        // Reads player twice without a lock, so it only gates actions and does not enforce
        // anything.
        return player != null && !player.isGrabbed();
    }


    //==============================================================================================
    //  Room
    //==============================================================================================
    public void reset() {
        // The handler is released first so no queued message reaches the listener. The quit is
        // sent before resetData clears roomConfig, and the socket is stopped before its reference
        // is dropped.
        handler.release();
        quitRoom();
        stopWebSocketConnect();
        if (mWsManagerImp != null) {
            mWsManagerImp = null;
        }
        resetData();
    }

    /**
     * 发送用户进入房间消息
     */
    private void sendEnterRoomMsg() {
        if (roomConfig != null) {
            // Sender and send time come from the current user and the server-adjusted clock, and
            // the message goes to the room's IM group.
            RoomEnterMessage.Builder builder = new RoomEnterMessage.Builder(0);
            builder.setRoomId(String.valueOf(roomConfig.getRoomId()));
            builder.setRoomType(RoomConfig.RoomTypeEnum.ClawDoll.type);
            builder.setSender(BaseUserConfig.ins().newUserEntity());
            builder.setSendTime(TimeFormat.getServerTimeMillisByLocal());

            IMManagerParty.instance().sendMessageWithTransferSelf(roomConfig.getGroupId(), builder.build());
        }

    }

    private void sendQuitRoomMsg(String roomId, String groupId) {
        // Takes explicit ids instead of reading fields, so switchRoom can quit the old room before
        // loading the new one.
        RoomQuitMessage.Builder builder = new RoomQuitMessage.Builder();
        builder.setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal()).setRoomId(String.valueOf(roomId));
        builder.setRoomType(RoomConfig.RoomTypeEnum.ClawDoll.type);
        IMManagerParty.instance().sendMessageOfQuitGroup(groupId, builder.build(), null);
    }

    private void userEnterRoom(RoomEnterMessage message) {
        // A member with a known party id replaces the old entry without changing the count; only a
        // new id adds one. Example: count 5 and a returning member keep 5, while a new member
        // gives 6. A null list is created holding just this entry.
        synchronized (lock) {
            int memberCountUpdate = 0;
            ClawDollRoomMemberEntity entity = new ClawDollRoomMemberEntity(message);
            if (member == null) {
                member = new ArrayList<>();
                member.add(entity);

                membersSparseArray = new SparseArray<>();
                membersSparseArray.put(entity.getPartyId(), entity);
                memberCountUpdate = 1;
            } else {
                int id = entity.getPartyId();
                ClawDollRoomMemberEntity oldRoomMemberEntity = membersSparseArray.get(id);
                if (oldRoomMemberEntity == null) {
                    memberCountUpdate = 1;
                }
                membersSparseArray.put(id, entity);
                member.remove(oldRoomMemberEntity);
                member.add(entity);
                // Sorts by into time, descending, so the newest arrival comes first. Equal times
                // compare as 1.
                Collections.sort(member, (o1, o2) -> o1.getIntoTime() - o2.getIntoTime() > 0 ? -1 : 1);
            }
            roomMemberCount = roomMemberCount + memberCountUpdate;
        }
    }


    private void userQuitRoom(RoomQuitMessage message) {
        // Does nothing before any member list exists. The count drops only when the sender was
        // found, is clamped at zero, and may then trigger a full member sync.
        synchronized (lock) {
            if (member != null && membersSparseArray != null) {
                int uId = message.getSender().getUserId();
                ClawDollRoomMemberEntity oldRoomMemberEntity = membersSparseArray.get(uId);
                int memberCountUpdate = 0;
                if (oldRoomMemberEntity != null) {
                    membersSparseArray.delete(uId);
                    member.remove(oldRoomMemberEntity);
                    memberCountUpdate = 1;
                }
                Collections.sort(member, (o1, o2) -> o1.getIntoTime() - o2.getIntoTime() > 0 ? -1 : 1);
                roomMemberCount = roomMemberCount - memberCountUpdate;
                roomMemberCount = Math.max(0, roomMemberCount);
                handleSyncMember();
            }
        }
    }


    private synchronized void resetData() {
        // Machine status goes back to "Idle" rather than null, so status checks after a reset see
        // no exception state.
        clearFlags();
        roomConfig = null;
        player = null;
        me = null;
        roomMemberCount = 0;
        queue = null;
        member = null;
        membersSparseArray = null;
        clawSuccessesRecordList = null;
        trtcUsersig = null;
        mRoomStatus = 0;
        mMachineStatus = "Idle";
    }

    private void setPlayerWithStartMsg(StartGameMsg startGameMsg) {
        // Without me there is no player, so every game action is refused until the next start.
        synchronized (lock) {
            ClawDollRoomUserEntity user = getMe();
            if (user != null) {
                player = new ClawDollRoomPlayerEntity(startGameMsg, user);
            } else {
                player = null;
            }

        }
    }


    private synchronized void onNewChatMsg(MemberChatMessage message) {
        // Runs on the caller's thread; sendChatMsg uses it to echo the user's own message.
        final ClawDollRoomManager.IRoomListener listener = mRoomListener;
        if (listener != null) {
            listener.onReceivedRoomChatMsg(message);
        }
    }

    private boolean isExceptionMachineStatus(String state) {
        // Only the machine states Maintain and Procurement count as exceptions.
        return TextUtils.equals(state, "Maintain") || TextUtils.equals(state, "Procurement");
    }


    private boolean isExceptionStatus(String machineStatus) {
        // Unlike isExceptionMachineStatus, this also treats any room status other than 1 as
        // exceptional.
        return TextUtils.equals(machineStatus, "Maintain") || TextUtils.equals(machineStatus, "Procurement") || mRoomStatus != 1;
    }

    public int provideRoomStatus() {
        return mRoomStatus;
    }

    public synchronized boolean isProcurement() {
        return TextUtils.equals(mMachineStatus, "Procurement");
    }

    public boolean canLoadingVideo() {
        // Room statuses 0 and 1 allow video. Dormancy or a ban blocks it too.
        return mRoomStatus != 2 && mRoomStatus != 3 && mRoomStatus != 4 && !hasFlag(FLAG_ROOM_STATUS_DORMANT) && !hasFlag(FLAG_ROOM_USER_BANED);
    }

    public boolean isMaintain() {
        return mRoomStatus == 3;
    }


    public boolean isRoomDisable() {
        return mRoomStatus == 2;
    }

    public boolean isRest() {
        return mRoomStatus == 4;
    }

    public boolean canRoomDormant() {
        // False once dormant, so dormancy is only entered from an active room.
        return !isMaintain() && !isRest() && !isRoomDisable() && !hasFlag(FLAG_ROOM_STATUS_DORMANT);
    }

    public void onRoomDormant() {
        // Only sets the bit, without a status callback; cancelRoomDormant clears it and re-emits
        // the status.
        addFlag(FLAG_ROOM_STATUS_DORMANT);
    }

    public void cancelRoomDormant() {
        removeFlag(FLAG_ROOM_STATUS_DORMANT);
        callBackRoomStatus();
    }

    private boolean hasFlag(int flag) {
        // Example: mFlags 0x000A holds IM_IN_ROOM 0x0002 and PLAY_GAME 0x0008, so hasFlag(0x0008)
        // is true. removeFlag(0x0008) then leaves 0x0002.
        return (mFlags & flag) != 0;
    }

    private void addFlag(int flag) {
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        mFlags &= ~flag;
    }

    private void clearFlags() {
        mFlags = 0x0000;
    }


    private void stopWebSocketConnect() {
        // Safe to call before any socket exists; a null manager is skipped.
        if (mWsManagerImp != null) {
            mWsManagerImp.stopConnect();
        }
    }

    public boolean playerIsSelf() {
        // Compares user ids only; false when either side is unknown.
        return player != null && me != null && player.getUserId() == me.getUserId();
    }

    public boolean isGaming() {
        return hasFlag(FLAG_ROOM_STATUS_PLAY_GAME);
    }

    public void syncMemberList(List<ClawDollRoomMemberEntity> members) {
        // Replaces the list and notifies the listener. roomMemberCount is left unchanged.
        setMember(members);
        handler.sendEmptyMessage(MSG_ROOM_MEMBER_CHANGED);
    }

    private void onReceivedRoomKickOutUser(ClawDollRoomKickOut clawDollRoomKickOut) {
        // Sets the count from the message, then removes each kicked id found in the index. The
        // list is re-sorted once for each kicked id. The listener is notified even when nothing
        // was removed.
        if (clawDollRoomKickOut == null) {
            return;
        }
        synchronized (lock) {
            //更新房间用户数
            roomMemberCount = clawDollRoomKickOut.getUserCount();
            //从用户列表中删除踢出的用户
            int[] kicks = clawDollRoomKickOut.getKicks();
            if (!CollectionUtils.isEmpty(kicks) && !CollectionUtils.isEmpty(membersSparseArray)) {
                for (int id : kicks) {
                    ClawDollRoomMemberEntity oldRoomMemberEntity = membersSparseArray.get(id);
                    if (oldRoomMemberEntity != null) {
                        membersSparseArray.delete(id);
                        member.remove(oldRoomMemberEntity);
                    }
                    Collections.sort(member,
                            (o1, o2) -> o1.getIntoTime() - o2.getIntoTime() > 0 ? -1 : 1);
                }
            }
            handleSyncMember();
            handler.sendEmptyMessage(MSG_ROOM_MEMBER_CHANGED);
        }
    }



    /**
     * Asks the listener for a full member sync when the local list has fewer than three entries
     * and differs from the server count. Example: 1 listed and 4 reported triggers a sync, while 5
     * listed and 8 reported does not.
     */
    private void handleSyncMember() {
        if (member != null) {
            int memberSize = member.size();
            if (memberSize < 3 && memberSize != roomMemberCount) {
                handler.sendEmptyMessage(MSG_SYNC_ROOM_MEMBER);
            }
        }
    }

    public boolean canStartGame() {
        // Procurement does not block a start; only a non-active room or a Maintain machine does.
        return mRoomStatus == 1 && !TextUtils.equals(mMachineStatus, "Maintain");
    }

    public boolean isBalanceEnough() {
        return !hasFlag(FLAG_NOT_SUFFICIENT_FUNDS);
    }

    //==============================================================================================
    //  Handler
    //==============================================================================================
    private static class InnerHandler extends Handler {
        /**
         * Weak, so queued messages do not keep the manager reachable. release clears it, after
         * which every message is dropped.
         */
        private final WeakReference<ClawDollRoomManager> mReference;

        public InnerHandler(ClawDollRoomManager manager) {
            super(Looper.getMainLooper());
            mReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            ClawDollRoomManager managerParty = mReference.get();
            if (managerParty == null) {
                return;
            }
            ClawDollRoomManager.IRoomListener listener = managerParty.mRoomListener;
            if (listener == null) {
                return;
            }
            // An exception thrown by any listener call is caught and logged, so one failing
            // callback does not affect later messages.
            try {
                switch (msg.what) {
                    case MSG_JOIN_ROOM_SUCCEED:

                        break;
                    case MSG_JOIN_ROOM_FAILED:
                        if (msg.obj != null) {
                            String reason = (String) msg.obj;
                            listener.onIMJoinRoomFailed(reason);
                        }
                        break;
                    case MSG_ROOM_MEMBER_CHANGED:
                        listener.onRoomMemberChanged(managerParty.member, managerParty.roomMemberCount);
                        break;
                    case MSG_ROOM_BALANCE_CHANGE:
                        listener.onReceivedIMUserBalanceChange();
                        break;
                    case MSG_ROOM_STATUS_CHANGE:
                        if (msg.obj != null) {
                            int status = (int) msg.obj;
                            // Applied only when the status differs. Status 3 during a game clears
                            // the playing bit, shows the maintain dialog and stops the socket.
                            // Status 2 clears the bit and stops the socket. The status callback is
                            // then re-emitted.
                            if (status != managerParty.mRoomStatus) {
                                managerParty.mRoomStatus = status;

                                if (managerParty.mRoomStatus == 3 && managerParty.hasFlag(FLAG_ROOM_STATUS_PLAY_GAME)) {
                                    managerParty.removeFlag(FLAG_ROOM_STATUS_PLAY_GAME);
                                    listener.onShowMaintainDialog();
                                    managerParty.stopWebSocketConnect();
                                } else if (managerParty.mRoomStatus == 2) {
                                    managerParty.removeFlag(FLAG_ROOM_STATUS_PLAY_GAME);
                                    managerParty.stopWebSocketConnect();
                                }
                                LogUtil.d("wy--test", "------IM---房间状态改变----");
                                managerParty.callBackRoomStatus();
                            }
                        }
                        break;
                    case MSG_ROOM_MACHINE_STATUS_CHANGE:
                        if (msg.obj != null) {
                            // The new state is always stored, and a switch to Maintain during a
                            // game ends it. A status callback fires on leaving an exception state
                            // for a different one, or on entering one. Example: Idle to Maintain
                            // fires, Maintain to Procurement fires, Idle to Idle does not.
                            String status = (String) msg.obj;
                            String oldStatus = managerParty.mMachineStatus;
                            managerParty.mMachineStatus = status;

                            if (TextUtils.equals(managerParty.mMachineStatus, "Maintain") && managerParty.hasFlag(FLAG_ROOM_STATUS_PLAY_GAME)) {
                                managerParty.stopWebSocketConnect();
                                managerParty.removeFlag(FLAG_ROOM_STATUS_PLAY_GAME);
                                listener.onShowMaintainDialog();
                            }


                            if (managerParty.isExceptionMachineStatus(oldStatus)) {
                                if (!TextUtils.equals(status, oldStatus)) {
                                    LogUtil.d("wy--test", "------IM---机器状态改变----");
                                    managerParty.callBackRoomStatus();
                                }
                            } else if (managerParty.isExceptionMachineStatus(status)) {
                                LogUtil.d("wy--test", "------IM---机器状态改变----");
                                managerParty.callBackRoomStatus();
                            }
                        }
                        break;
                    case MSG_READY_NEW_GAME:
                        if (msg.obj != null) {
                            ClawDollRoomReadyNewGameMessage message = (ClawDollRoomReadyNewGameMessage)msg.obj;
                            listener.onReceivedIMReadyNewGameMsg(message);
                        }
                        break;
                    case MSG_PLAYER_CHANGED:
                        // Every posting path uses a two-element array, so a null obj here means no
                        // room was loaded.
                        Object[] objs = (Object[]) msg.obj;
                        if (objs != null && objs.length == 2) {
                            listener.onReceivedIMPlayerChanged((ClawDollRoomPlayerEntity) objs[0], (int) objs[1]);
                        }
                        break;
                    case MSG_QUEUE_CHANGED:
                        // A null queue is passed through as null, telling the listener that the
                        // user is no longer queued.
                        if (msg.obj != null) {
                            listener.onReceivedIMQueueChangeMsg((ClawDollRoomQueueEntity) msg.obj);
                        } else {
                            listener.onReceivedIMQueueChangeMsg(null);
                        }
                        break;
                    case MSG_GAME_SUCCESS_RESULT:
                        if (msg.obj != null) {
                            listener.onReceivedIMGameSuccessResultMsg((ClawDollRoomGameSuccessResultMessage) msg.obj);
                        }
                        break;
                    case MSG_GAME_SUCCESS_RECORD_CHANGED:
                        if (msg.obj != null) {
                            listener.onReceivedIMGameSuccessRecordChanged((ClawDollSuccessesRecordEntity) msg.obj);
                        }
                        break;
                    case MSG_USER_BANNED:
                        if (msg.obj != null) {
                            ClawDollRoomUserBannedMessage message = (ClawDollRoomUserBannedMessage) msg.obj;
                            // Same path as the socket ban, but it runs on the main thread.
                            managerParty.onUserBaned(message.getReason(), listener);
                        }
                        break;
                    case MSG_MEMBER_CHAT_MSG:
                        if (msg.obj != null) {
                            MemberChatMessage message = (MemberChatMessage) msg.obj;
                            listener.onReceivedRoomChatMsg(message);
                        }
                        break;
                    case MSG_DISCONNECTED:
                        listener.onIMDisConnected();
                        break;
                    case MSG_SYNC_ROOM_MEMBER:
                        listener.onSyncMember();
                        break;
                    case MSG_SYNC_ROOM_INFO:
                        listener.onSyncRoomInfo();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.d("ClawDollRoomManager", e.getMessage());
            }
        }


        public void release() {
            // After this, handleMessage finds no manager and returns without calling the listener.
            mReference.clear();
        }
    }

    //==============================================================================================
    //  IRoomListener
    //==============================================================================================
    public interface IRoomListener {
        /**
         * Called at the start of every joinRoom, before the room is initialised.
         */
        void onEnterRoom();

        void onEnterSameRoom();

        void requestRoomSuccess(ClawDollRoomInfo roomInfo);

        void onSocketError(int code, String reason);

        /**
         * isReconnection is the value given to the requestStartGame call that opened the socket.
         */
        void onSocketStartGame(StartGameMsg startGameMsg, boolean isReconnection);

        void onSocketQueueSuccess(QueueSuccessMsg queueSuccessMsg);

        void onSocketNotEnoughCoin();

        void onSocketQueueFull();

        void onSocketGameResult(GameResultMsg resultMsg);

        void onSocketDisconnect();

        void onRoomRest();

        void onRoomStatusUnknown();

        void onRoomEnabled();

        void onRoomDisable();

        void onRoomMaintain();

        void onReconnectGame();

        void onRoomProcurement();

        /**
         * Passes the current player when the playing bit is set and no higher-priority state
         * applies.
         */
        void onRoomPlayGame(ClawDollRoomPlayerEntity player);

        void onRoomDormant();

        void onSyncMember();

        void onSyncRoomInfo();

        void onIMJoinRoomFailed(String reason);

        void onIMDisConnected();

        void onReceivedIMUserBalanceChange();

        void onRoomMemberChanged(List<ClawDollRoomMemberEntity> member, int roomMemberCount);

        void onReceivedIMReadyNewGameMsg(ClawDollRoomReadyNewGameMessage message);

        /**
         * promiseTarget comes from roomConfig. The player is null after a no-player message.
         */
        void onReceivedIMPlayerChanged(ClawDollRoomPlayerEntity playerEntity, int promiseTarget);

        /**
         * Receives null when the queue is empty.
         */
        void onReceivedIMQueueChangeMsg(ClawDollRoomQueueEntity clawDollRoomQueueEntity);

        void onClawed();

        void onReceivedIMGameSuccessResultMsg(ClawDollRoomGameSuccessResultMessage message);

        void onReceivedIMGameSuccessRecordChanged(ClawDollSuccessesRecordEntity clawDollSuccessesRecordEntity);

        void onUserBan(String reason);

        void onReceivedRoomChatMsg(MemberChatMessage entity);

        void onShowMaintainDialog();

        /**
         * Sent after every socket message except NOT_ENOUGH_COIN, including game results.
         */
        void onReceivedDismissResultDialog();
    }
}
