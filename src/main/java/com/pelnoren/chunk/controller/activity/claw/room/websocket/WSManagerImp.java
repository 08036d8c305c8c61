/*
 * Manages one OkHttp websocket for a claw machine game. startConnect moves the status from
 * DISCONNECTED or RECONNECT to CONNECTING and opens the socket. OkHttp listener callbacks on
 * background threads update mCurrentStatus and forward events through wsMainHandler to a single
 * IWsSubscribe on the main thread. WSMsgParser turns incoming text into BaseMsg objects, and a
 * code other than START_GAME closes the connection before the message is delivered. moveClaw,
 * stopClaw and claw send JSON commands only while CONNECTED; a failed send schedules a reconnect
 * with a growing delay.
 */
package com.pelnoren.chunk.controller.activity.claw.room.websocket;

import static com.pelnoren.chunk.controller.activity.claw.room.websocket.WebSocketConfig.WsStatus.CONNECTED;
import static com.pelnoren.chunk.controller.activity.claw.room.websocket.WebSocketConfig.WsStatus.CONNECTING;
import static com.pelnoren.chunk.controller.activity.claw.room.websocket.WebSocketConfig.WsStatus.DISCONNECTED;
import static com.pelnoren.chunk.controller.activity.claw.room.websocket.WebSocketConfig.WsStatus.RECONNECT;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.claw.room.websocket.WebSocketConfig.CODE;
import com.pelnoren.chunk.controller.activity.claw.room.websocket.WebSocketConfig.TIP;
import com.pelnoren.chunk.model.claw.websocket.BaseMsg;
import com.pelnoren.chunk.model.claw.websocket.DataPack;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerImp implements IWsManager {

    private final String TAG = "WSManagerImp";

    private final Context mContext;
    private final String wsUrl;
    /**
     * Comes from the Builder, so it is already non-null when initWebSocket first runs; every
     * connection attempt reuses it.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Built from wsUrl on the first initWebSocket call and reused for every later attempt.
     */
    private Request mRequest;
    private final Lock mLock;
    /**
     * Single subscriber, read on the main thread by wsMainHandler; events posted while it is null
     * are dropped.
     */
    private IWsSubscribe wsStatusListener;

    /**
     * Set in the listener's onOpen; send checks both this and mCurrentStatus == CONNECTED before
     * using it.
     */
    private WebSocket mWebSocket;

    private final WSMsgParser msgParser;

    // 初始化重连机制所需参数
    private final long RECONNECT_INTERVAL = 10 * 1000; // 重连为10S一档，n * RECONNECT_INTERVAL
    private final long RECONNECT_MAX_TIME = 120 * 1000; // 重连最长时间 2min

    // 定义WebSocket事件Msg
    private final int MSG_WHAT_ON_OPEN = 1;
    private final int MSG_WHAT_FAILURE = 2;
    private final int MSG_WHAT_MESSAGE = 3;
    private final int MSG_WHAT_CLOSING = 4;
    private final int MSG_WHAT_CLOSED = 5;
    private final int MSG_WHAT_RECONNECT = 6;
    /**
     * -1 equals WsStatus.DISCONNECTED, so a new manager is in a state that buildConnect accepts.
     */
    private volatile int mCurrentStatus = -1; // WebSocket连接状态
    /**
     * Copied from Builder.isReconnect, which defaults to true; when false, tryReconnect does
     * nothing.
     */
    private volatile boolean isNeedReconnect = false; // 是否需要重连
    /**
     * Set by stopConnect and cleared by startConnect; while true, tryReconnect schedules nothing.
     */
    private volatile boolean isManualClose = false; // 是否人为主动关闭WebSocket
    /**
     * Drives the back-off delay; cancelReconnect resets it to 0 on a successful open and on
     * disconnect.
     */
    private int reconnectCount = 0; // 重连次数

    // 创建WebSocket连接输入事件WebSocketListener，并作处理（即输出事件处理）
    private final WebSocketListener mWebSocketListener;
    /**
     * Bound to the main looper, so every IWsSubscribe callback runs on the UI thread whichever
     * OkHttp thread posted it. Messages are handled in posting order.
     */
    private final Handler wsMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            IWsSubscribe wsStatusListener = WSManagerImp.this.wsStatusListener;
            if (wsStatusListener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_ON_OPEN:
                    wsStatusListener.onOpen();
                    break;

                case MSG_WHAT_MESSAGE:
                    wsStatusListener.onMessage((BaseMsg) msg.obj);
                    break;

                case MSG_WHAT_FAILURE:
                    wsStatusListener.onFailure();
                    break;

                case MSG_WHAT_CLOSING:
                    // CLOSING and CLOSED carry the close code autoboxed as Integer in obj.
                    wsStatusListener.onClosing((Integer) msg.obj);
                    break;

                case MSG_WHAT_CLOSED:
                    wsStatusListener.onClosed((Integer) msg.obj);
                    break;

                case MSG_WHAT_RECONNECT:
                    wsStatusListener.onReconnect();
                    break;
            }
        }
    };

    /**
     * Posts one event to wsMainHandler; a null payload leaves obj unset.
     */
    private void sendMessage(int what, Object msg) {
        Message message = wsMainHandler.obtainMessage();
        message.what = what;
        if (msg != null) {
            message.obj = msg;
        }
        wsMainHandler.sendMessage(message);
    }

    /**
     * Opens a new socket with mRequest. Dispatcher calls are cancelled before the new one opens.
     * newWebSocket returns at once, and success or failure arrives later through
     * mWebSocketListener. Only a synchronous exception or an interrupt sets DISCONNECTED here.
     */
    private void initWebSocket() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .pingInterval(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
        }
        if (mRequest == null) {
            mRequest = new Request.Builder()
                    .url(wsUrl)
                    .build();
        }

        // 取消正在处理的Call
        mOkHttpClient.dispatcher().cancelAll();

        try {
            // If the thread is interrupted while waiting for the lock, no socket is opened and the
            // status becomes DISCONNECTED.
            mLock.lockInterruptibly();
            try {
                mOkHttpClient.newWebSocket(mRequest, mWebSocketListener);
            } catch (Exception e) {
                setCurrentStatus(DISCONNECTED);
            } finally {
                mLock.unlock();
            }
        } catch (InterruptedException e) {
            LogUtil.e(e);
            setCurrentStatus(DISCONNECTED);
        }
    }

    /**
     * tryReconnect posts this with a delay on wsMainHandler, so it runs on the main thread. It
     * notifies onReconnect, then calls buildConnect, which goes ahead only while the status is
     * still RECONNECT or DISCONNECTED.
     */
    private final Runnable reconnectRunnable = () -> {
        // 主线程
        sendMessage(MSG_WHAT_RECONNECT, null);

        // 调用建立连接方法
        buildConnect();
    };

    WSManagerImp(Builder builder){
        mWebSocketListener = new WebSocketListener() {

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // 其它线程
                mWebSocket = webSocket;
                // CONNECTED is set before the open is posted, so the subscriber's onOpen already
                // sees isWsConnected() true. connected() also resets reconnectCount so the next
                // back-off starts at 0 s.
                setCurrentStatus(CONNECTED);
                connected(); // 重连已经连接上，则重置连接状态
                sendMessage(MSG_WHAT_ON_OPEN, response);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // 其它线程
                onReceivedMsg(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // 其它线程
                setCurrentStatus(DISCONNECTED);
                // setCurrentStatus has already queued MSG_WHAT_FAILURE, so subscribers get
                // onFailure before onClosing.
                sendMessage(MSG_WHAT_CLOSING, code);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // 其它线程
                setCurrentStatus(DISCONNECTED);
                sendMessage(MSG_WHAT_CLOSED, code);
            }

            // Only the status changes here; subscribers learn of the failure through the onFailure
            // posted by setCurrentStatus, and no reconnect is scheduled.
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // 其它线程
                setCurrentStatus(DISCONNECTED);
            }

            // Binary frames are ignored.
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
            }
        };

        this.mContext = builder.mContext;
        this.wsUrl = builder.wsUrl;
        this.isNeedReconnect = builder.isReconnect;
        this.mOkHttpClient = builder.mOkHttpClient;
        this.mLock = new ReentrantLock();

        this.msgParser = new WSMsgParser();
    }

    public void setWsStatusListener(IWsSubscribe wsStatusListener) {
        this.wsStatusListener = wsStatusListener;
    }

    @Override
    public WebSocket getWebSocket() {
        return mWebSocket; // 可能多线程下出现mWebSocket实例为null的情况
    }

    /**
     * 开始连接
     */
    @Override
    public void startConnect() {
        // Clearing isManualClose lets tryReconnect work again after an earlier stopConnect.
        isManualClose = false;
        buildConnect();
    }

    /**
     * 停止连接
     */
    @Override
    public void stopConnect() {
        // isManualClose stays true until the next startConnect, so no reconnect is scheduled in
        // between.
        isManualClose = true;
        disconnect();
    }

    @Override
    public boolean isWsConnected() {
        return mCurrentStatus == CONNECTED;
    }

    @Override
    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    @Override
    public synchronized void setCurrentStatus(int currentStatus) {
        this.mCurrentStatus = currentStatus;
        if (this.mCurrentStatus == DISCONNECTED) {
            sendMessage(MSG_WHAT_FAILURE, null);
        }
    }

    private boolean sendMoveMsg(int direction) {
        return sendMessage(buildMoveMsg(direction).toString());
    }

    private boolean sendStopMsg() {
        return sendMessage(buildStopMsg().toString());
    }

    private boolean sendClawMsg() {
        return sendMessage(buildClawMsg().toString());
    }

    /**
     * Sends the JSON object {"command":"move","params":{"direction":…,"requestId":…}}. If put
     * throws, the exception is logged and the partly filled object is still returned and sent.
     */
    private JSONObject buildMoveMsg(int direction) {
        JSONObject data = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("direction", direction);
            params.put("requestId", TimeFormat.getServerTimeByLocal());
            data.put("params", params);
            data.put("command", "move");
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return data;
    }

    private JSONObject buildStopMsg() {
        JSONObject data = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("requestId", TimeFormat.getServerTimeByLocal());
            data.put("params", params);
            data.put("command", "stop");
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return data;
    }

    /**
     * The claw drop goes out as the command "down"; it has the same shape as the stop message.
     */
    private JSONObject buildClawMsg() {
        JSONObject data = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("requestId", TimeFormat.getServerTimeByLocal());
            data.put("params", params);
            data.put("command", "down");
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return data;
    }

    private boolean sendMessage(String msg) {
        return send(msg);
    }

    private boolean sendMessage(ByteString byteString) {
        return send(byteString);
    }

    /**
     * 尝试重连
     */
    private void tryReconnect() {
        // No-op when reconnecting is disabled or the connection was stopped on purpose.
        if (!isNeedReconnect || isManualClose) {
            return;
        }

        // With no network it records DISCONNECTED, which posts onFailure, and schedules nothing.
        if (!isNetworkConnected(mContext)) {
            setCurrentStatus(DISCONNECTED);
            return;
        }

        // RECONNECT is set before posting so that buildConnect accepts the delayed attempt.
        setCurrentStatus(RECONNECT);
        // The delay is reconnectCount × 10 s, capped at 120 s. Calls with counts 0, 1 and 2 wait 0
        // s, 10 s and 20 s. The call with count 12 reaches the 120 s cap, and every later call
        // stays there.
        long delay = reconnectCount * RECONNECT_INTERVAL;
        wsMainHandler.postDelayed(reconnectRunnable, Math.min(delay, RECONNECT_MAX_TIME));
        reconnectCount++;
    }

    /**
     * 取消重连
     */
    private void cancelReconnect() {
        // Drops any pending delayed attempt and resets the back-off to its first step.
        wsMainHandler.removeCallbacks(reconnectRunnable);
        reconnectCount = 0;
    }

    private void connected() {
        cancelReconnect();
    }

    /**
     * 断开连接
     */
    private void disconnect() {
        // Returns early when already DISCONNECTED, skipping the reconnect cancel and the close.
        if (mCurrentStatus == DISCONNECTED) {
            return;
        }
        cancelReconnect();
        if (mOkHttpClient != null) {
            mOkHttpClient.dispatcher().cancelAll();
        }
        if (mWebSocket != null) {
            // close returns false when OkHttp cannot start a close handshake. In that case
            // onClosed with ABNORMAL_CLOSE is posted here directly.
            boolean isClosed = mWebSocket.close(CODE.NORMAL_CLOSE, TIP.NORMAL_CLOSE);
            if (!isClosed) {
                sendMessage(MSG_WHAT_CLOSED, CODE.ABNORMAL_CLOSE);
            }
        }
        setCurrentStatus(DISCONNECTED);
    }

    /**
     * 建立连接
     */
    private synchronized void buildConnect() {
        // Only a DISCONNECTED or RECONNECT manager starts a connection; CONNECTING and CONNECTED
        // return, so concurrent calls produce at most one attempt.
        if (getCurrentStatus() == DISCONNECTED || getCurrentStatus() == RECONNECT) {
            setCurrentStatus(CONNECTING);
        } else {
            return;
        }
        // The network check comes after CONNECTING is set, so an offline device is put back to
        // DISCONNECTED and onFailure is posted.
        if (!isNetworkConnected(mContext)) {
            setCurrentStatus(DISCONNECTED);
            return;
        }
        initWebSocket();
    }

    /**
     * 发送消息
     */
    private boolean send(Object msg) {
        boolean isSend = false;
        if (mWebSocket != null && mCurrentStatus == CONNECTED) {
            if (msg instanceof String) {
                isSend = mWebSocket.send((String) msg);
            } else if (msg instanceof ByteString) {
                isSend = mWebSocket.send((ByteString) msg);
            }
            if (!isSend) {
                tryReconnect();
            }
        }
        return isSend;
    }

    /**
     * 检查网络是否连接
     */
    private boolean isNetworkConnected(Context context) {
        // A null context or no active network counts as offline.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Runs on the OkHttp reader thread. Text becomes a DataPack, which is dropped unless
     * assertSelfNonNull holds, and then a BaseMsg. For example, a QueueSuccessMsg with code 201
     * calls stopConnect before it is posted, so onFailure is queued ahead of onMessage.
     */
    private void onReceivedMsg(String msg) {
        LogUtil.d(TAG, "onReceivedMsg:" + msg);
        if (TextUtils.isEmpty(msg)) return;

        try {
            DataPack dataPack = msgParser.dataParser(msg);
            if (!dataPack.assertSelfNonNull()) {
                LogUtil.d(TAG, "Socket msg parser failed msg illegal");
                return;
            }

            BaseMsg baseMsg = msgParser.parserMsg(dataPack);
            // parserMsg returns null for a "connect" event without a "data" key; such messages are
            // dropped.
            if (baseMsg == null) return;

            if (baseMsg.getCode() != ClawDollWebSocketCodeConfig.START_GAME) {
                // 非开局
                stopConnect();
            }

            // 主线程
            sendMessage(MSG_WHAT_MESSAGE, baseMsg);
        } catch (JSONException e) {
            LogUtil.d(TAG, "Socket msg parser failed:" + e.getMessage());
        }
    }

    public void moveClaw(int direction) {
        sendMoveMsg(direction);
    }

    public void stopClaw() {
        sendStopMsg();
    }

    /**
     * Only claw reports whether the frame was queued; moveClaw and stopClaw discard the result.
     */
    public boolean claw() {
        return sendClawMsg();
    }

    // 建造者模式
    public static class Builder {
        final Context mContext;
        final OkHttpClient mOkHttpClient;
        String wsUrl;
        boolean isReconnect = true;

        public Builder(Context mContext) {
            this.mContext = mContext;
            // This client has a 15 s ping and retryOnConnectionFailure enabled, and it becomes the
            // manager's mOkHttpClient.
            this.mOkHttpClient = new OkHttpClient()
                    .newBuilder()
                    .pingInterval(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        /**
         * Takes a boxed Boolean; passing null throws NullPointerException on unboxing.
         */
        public Builder needReconnect(Boolean isReconnect) {
            this.isReconnect = isReconnect;
            return this;
        }

        public WSManagerImp build() {
            return new WSManagerImp(this);
        }

    }
}
