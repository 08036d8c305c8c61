/*
 * Collects audio-stream log lines on a dedicated background thread and uploads each batch as a
 * JSON array when the current task changes. Room, singer, interact and grab events, plus
 * addInfo/addError, post messages to LogHandler. LogHandler stamps each entry with the room code,
 * task id and ping times, skips a consecutive duplicate, and buffers the rest. When an incoming
 * TaskInfo does not compare equal to the current one, the buffer is swapped out and uploaded after
 * a random delay, filtered by a level read from HelperUtils. Ping figures are kept under a lock
 * and cloned into every message, so each entry keeps the values from the moment it was logged.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.NativeProcessManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

/**
 * Singleton whose constructor starts its own worker thread. All LogHandler state is touched only
 * on that thread, so messages are handled in the order the calls were made.
 */
public final class AudioLogManager {
    /**
     * volatile so that the double-checked read in instance() sees a fully constructed manager.
     */
    private volatile static AudioLogManager instance;
    /**
     * Guards both creation in instance() and teardown in quit(), so the two cannot interleave.
     */
    private final static Object G_LOCKER = new Object();
    /**
     * Latest ping figures. savePingResult writes them and getSavedPingResult copies them, both
     * under lock.
     */
    private final PingResult result = new PingResult();
    private final ReentrantLock lock = new ReentrantLock();
    private final LogHandler mLogHandler;
    /**
     * Only addInfo and addError check this flag. Room and task messages are still sent while it is
     * off, so a task change still flushes entries that were buffered earlier.
     */
    private volatile boolean switchOn = false;

    private final HandlerThread mHandlerThread = new HandlerThread("pa-audio-log", 19);

    /**
     * The thread must be started before the handler is built, because HandlerThread.getLooper()
     * returns null for a thread that has not been started.
     */
    private AudioLogManager() {
        mHandlerThread.start();
        mLogHandler = new LogHandler(mHandlerThread);
        LogUtil.d("Party.AudioLog","init");
    }

    public static AudioLogManager instance() {
        if (null == instance) {
            synchronized (G_LOCKER) {
                if (null == instance) {
                    instance = new AudioLogManager();
                }
            }
        }

        return instance;
    }

    /**
     * Turns entry collection on or off. Entries that are already buffered are kept.
     */
    void switchOnOrOff(boolean flag) {
        switchOn = flag;
    }

    void setRoomInfo(String roomId) {
        setRoomInfo(roomId, null);
    }

    /**
     * An empty roomCode is turned into null, so both cases print as "" in log lines and are left
     * out of the upload. The two-element array is the shape LogHandler.setRoomInfo requires; any
     * other shape clears both fields.
     */
    void setRoomInfo(String roomId, String roomCode) {
        if (!mHandlerThread.isAlive()) {
            return;
        }
        Message msg = mLogHandler.obtainMessage(mLogHandler.MSG_WHAT_OF_CONFIG_ROOM_INFO);
        msg.obj = new String[]{roomId, TextUtils.isEmpty(roomCode) ? null : roomCode};
        mLogHandler.sendMessage(msg);
    }

    /**
     * Single entry point for every task transition. Once the worker thread has ended, the
     * transition is silently dropped.
     */
    private synchronized void setTaskInfo(TaskInfo taskInfo) {
        if (!mHandlerThread.isAlive() || null == taskInfo) {
            return;
        }
        Message msg = mLogHandler.obtainMessage(mLogHandler.MSG_WHAT_OF_CONFIG_TASK_ID);
        msg.obj = taskInfo;
        mLogHandler.sendMessage(msg);
    }

    /**
     * A successful join becomes a NORMAL task with the given id. A failed join becomes a GRAB task
     * without force, so it compares equal to an existing unforced GRAB.
     */
    public synchronized void onJoinRoom(String taskId, boolean joinSuccess) {
        setTaskInfo(new TaskInfo(taskId, joinSuccess ? TaskInfo.TYPE_NORMAL : TaskInfo.TYPE_GRAB, false));
    }

    /**
     * The quit entry is queued before the task message, so it lands in the batch that this
     * transition flushes. The new UNKNOWN task gets a generated id with the current millis, so it
     * normally differs from the previous task and triggers a report.
     */
    synchronized void onQuitRoom(TypeEnum type) {
        addInfo(type, ContentEnum.UPLOAD_LOG_REASON_ON_QUIT_ROOM, getSavedPingResult().getIP());
        setTaskInfo(new TaskInfo(TaskInfo.TYPE_UNKNOWN, true));
    }

    public synchronized void onSingerChanged(boolean hasInteractTask, String oldTaskReason) {
        onSingerChanged(hasInteractTask, null, oldTaskReason);
    }

    /**
     * The current engine mode picks the log TypeEnum, for example MCLiveModeSing logs as "push". A
     * null oldTaskReason is printed as "-".
     */
    public synchronized void onSingerChanged(boolean hasInteractTask, String newTaskId, String oldTaskReason) {
        final AudioEngine.MCLiveMode mode = AudioEngine.instance().getCurrentMode();
        if (null == oldTaskReason) {
            oldTaskReason = "-";
        }
        switch (mode) {
            case MCLiveModePlay: {
                addInfo(TypeEnum.PULL, ContentEnum.UPLOAD_LOG_REASON_ON_SINGER_CHANGED, oldTaskReason, getSavedPingResult().getIP());
            }
            break;
            case MCLiveModeSing: {
                addInfo(TypeEnum.PUSH, ContentEnum.UPLOAD_LOG_REASON_ON_SINGER_CHANGED, oldTaskReason, getSavedPingResult().getIP());
            }
            break;
            case MCLiveModeInteract: {
                addInfo(TypeEnum.INTERACT, ContentEnum.UPLOAD_LOG_REASON_ON_SINGER_CHANGED, oldTaskReason, getSavedPingResult().getIP());
            }
            break;
            default: {
                addInfo(TypeEnum.NONE, ContentEnum.UPLOAD_LOG_REASON_ON_SINGER_CHANGED, oldTaskReason, getSavedPingResult().getIP());
            }
            break;
        }

        // Without newTaskId a generated "xTaskId:" id is used. getId() hides it, so log lines show
        // an empty task id.
        final byte type = hasInteractTask ? TaskInfo.TYPE_NORMAL : TaskInfo.TYPE_GRAB;
        if (null == newTaskId) {
            setTaskInfo(new TaskInfo(type, false));
        } else {
            setTaskInfo(new TaskInfo(newTaskId, type, false));
        }
    }

    /**
     * With an interact task the new task is an unforced NORMAL task. Without one it is a forced
     * GRAB, which never compares equal and so always uploads the previous batch.
     */
    public synchronized void onQuitInteract(boolean hasInteractTask) {
        addInfo(TypeEnum.INTERACT, ContentEnum.UPLOAD_LOG_REASON_ON_QUIT_INTERACT, getSavedPingResult().getIP());
        setTaskInfo(new TaskInfo(hasInteractTask ? TaskInfo.TYPE_NORMAL : TaskInfo.TYPE_GRAB, !hasInteractTask));
    }

    public synchronized void onJoinInteract(boolean success) {
        setTaskInfo(new TaskInfo(success ? TaskInfo.TYPE_NORMAL : TaskInfo.TYPE_GRAB, !success));
    }

    /**
     * The grab callbacks below all send a forced GRAB task, so each one flushes whatever is
     * buffered.
     */
    public synchronized void onGrabGameFinished() {
        setTaskInfo(new TaskInfo(TaskInfo.TYPE_GRAB, true));
    }

    public synchronized void onGrabStopPush() {
        setTaskInfo(new TaskInfo(TaskInfo.TYPE_GRAB, true));
    }

    synchronized void onGrabPush() {
        setTaskInfo(new TaskInfo(TaskInfo.TYPE_GRAB, true));
    }

    synchronized void onGrabInteract() {
        setTaskInfo(new TaskInfo(TaskInfo.TYPE_GRAB, true));
    }

    /**
     * Time and ping snapshot are taken on the caller's thread, so an entry records when it was
     * logged, not when it was handled. Enum ordinals travel in arg1/arg2 and are decoded with
     * look(). This entry point does not mark the batch as error level.
     */
    public void addInfo(TypeEnum type, ContentEnum content, Object... args) {
        if (null == type || null == content) {
            return;
        }

        if (!mHandlerThread.isAlive()) {
            return;
        }

        if (!switchOn) {
            return;
        }

        // The varargs array is nested as the third element; LogHandler.addAction unpacks it.
        final Object[] objects = new Object[]{TimeFormat.getServerTimeMillisByLocal(), getSavedPingResult(), args};
        final Message msg = mLogHandler.obtainMessage(mLogHandler.MSG_WHAT_OF_ADD_INFO);
        msg.arg1 = type.ordinal();
        msg.arg2 = content.ordinal();
        msg.obj = objects;
        mLogHandler.sendMessage(msg);
    }

    /**
     * Same path as addInfo but labelled "error". Error level alone does not satisfy the ONLY_ERROR
     * upload rule; only a matching stop-push reason does.
     */
    public void addError(TypeEnum type, ContentEnum content, Object... args) {
        if (null == type || null == content) {
            return;
        }

        if (!mHandlerThread.isAlive()) {
            return;
        }

        if (!switchOn) {
            return;
        }

        final Object[] objects = new Object[]{TimeFormat.getServerTimeMillisByLocal(), getSavedPingResult(), args};
        final Message msg = mLogHandler.obtainMessage(mLogHandler.MSG_WHAT_OF_ADD_ERROR);
        msg.arg1 = type.ordinal();
        msg.arg2 = content.ordinal();
        msg.obj = objects;
        mLogHandler.sendMessage(msg);
    }

    /**
     * From API 18, quitSafely lets messages that are already due finish, while older devices quit
     * immediately. Clearing instance makes the next instance() build a new manager with a fresh
     * thread.
     */
    void quit() {
        synchronized (G_LOCKER) {
            final Looper looper = mHandlerThread.getLooper();
            if (null != looper) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    looper.quitSafely();
                } else {
                    looper.quit();
                }
            }
            instance = null;
            LogUtil.d("Party.AudioLog","quit");
        }
    }

    /**
     * The copy is made under the same lock as savePingResult, so all four fields come from one
     * update.
     */
    private PingResult getSavedPingResult() {
        lock.lock();
        try {
            return (PingResult) result.clone();
        } finally {
            lock.unlock();
        }
    }

    public void savePingResult(String ip, int ms, String verifyIP, int verifyMs) {
        lock.lock();
        try {
            result.update(ip, ms, verifyIP, verifyMs);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Identity of a log batch. Type plus id decide, through compare(), whether a transition starts
     * a new batch.
     */
    static final class TaskInfo {
        static final byte TYPE_UNKNOWN = 0;
        static final byte TYPE_NORMAL = 1;
        static final byte TYPE_GRAB = 16;

        private final String mTaskId;
        private final byte mType;
        private final boolean hasForceReport;

        /**
         * The generated id is "xTaskId:" followed by the current millis. Two ids generated in
         * different milliseconds therefore differ.
         */
        TaskInfo(byte type, boolean forceReport) {
            this(String.format(Locale.ENGLISH, "xTaskId:%1$d", System.currentTimeMillis()), type, forceReport);
        }

        TaskInfo(String taskId, byte type, boolean forceReport) {
            mTaskId = taskId;
            mType = type;
            hasForceReport = forceReport;
        }

        /**
         * 假id标识，所有TAG以 xTaskId 开头
         */
        public String getId() {
            // Log lines use this value, so generated ids appear as an empty task id.
            return null == mTaskId || mTaskId.startsWith("xTaskId") ? "" : mTaskId;
        }

        /**
         * 所有id
         */
        final String getIdOfVirtual() {
            return null == mTaskId ? "" : mTaskId;
        }

        /**
         * 详情参考TYPE_XXX 定义
         */
        public byte getType() {
            return mType;
        }

        /**
         * 是否强制上报
         */
        boolean hasForceReport() {
            return hasForceReport;
        }

        /**
         * Returns true when the incoming task counts as the same batch and no report is needed.
         * Example: NORMAL "a" against NORMAL "a" gives true. NORMAL "a" against GRAB "a" gives
         * false, because the types differ.
         */
        public boolean compare(TaskInfo taskInfo) {
            if (null == taskInfo || mType != taskInfo.getType()) {
                return false;
            }

            // 双方均为"假id"时比较完整id
            if (mType == TYPE_NORMAL || getType() == TYPE_UNKNOWN) {
                // Two generated ids both give "" and would look equal here. The fallback compares
                // the full generated strings, which differ by creation millis.
                boolean isSame = TextUtils.equals(getId(), taskInfo.getId());
                if (isSame && TextUtils.isEmpty(getId()) && TextUtils.isEmpty(taskInfo.getId())) {
                    isSame = TextUtils.equals(getIdOfVirtual(), taskInfo.getIdOfVirtual());
                }
                return isSame;
            }

            // Here this is the incoming task and taskInfo the current one. The check reads the
            // incoming task's flag, so a GRAB created with forceReport always uploads.
            return mType == TYPE_GRAB && !hasForceReport();
        }
    }

    /**
     * Ping snapshot. The default instance holds "-" and -1 for both the main and the verify
     * measurement.
     */
    public static class PingResult implements Cloneable {
        private final ReentrantLock lock = new ReentrantLock();
        private String ip;
        private int ms;
        private String verifyIP;
        private int verifyMs;

        PingResult() {
            update("-", -1, "-", -1);
        }

        PingResult(String ip, int ms, String verifyIP, int verifyMs) {
            update(ip, ms, verifyIP, verifyMs);
        }

        void update(String ip, int ms, String verifyIP, int verifyMs) {
            lock.lock();
            try {
                this.ip = ip;
                this.ms = ms;
                this.verifyIP = verifyIP;
                this.verifyMs = verifyMs;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Builds a new object instead of calling super.clone(), so the copy gets its own lock and
         * shares no state with the source.
         */
        @Override
        protected synchronized PingResult clone() {
            lock.lock();
            try {
                return new PingResult(ip, ms, verifyIP, verifyMs);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Read without the lock. Snapshots passed through messages are copies that savePingResult
         * never updates.
         */
        public int getMs() {
            return ms;
        }

        public int getVerifyMs() {
            return verifyMs;
        }

        @Override
        public String toString() {
            // With default values this prints "-,-1,-,-1".
            return String.format(Locale.ENGLISH, "%1$s,%2$d,%3$s,%4$d", null == ip ? "-" : ip, ms, null == verifyIP ? "-" : verifyIP, verifyMs);
        }

        public String getIP() {
            return null == ip ? "-" : ip;
        }

        public String getVerifyIP() {
            return null == verifyIP ? "-" : verifyIP;
        }
    }

    /**
     * 在独立线程中收集推流日志，任务切换时上报
     */
    private static class LogHandler extends Handler {
        // 所有MSG CODE 均为2的次方数
        final int MSG_WHAT_OF_CONFIG_ROOM_INFO = 2;
        /**
         * The handler switches on these values to route each message to its setter.
         */
        final int MSG_WHAT_OF_CONFIG_TASK_ID = 4;
        final int MSG_WHAT_OF_ADD_INFO = 8;
        final int MSG_WHAT_OF_ADD_ERROR = 16;
        /**
         * The first pattern (level,type,roomCode,taskId,text) is also the key for duplicate
         * checks. The second appends formatted time, ping ms, verify ms and raw millis. Example:
         * "info,push,,42,live stream connect success,<time>,35ms,-1ms,<millis>".
         */
        private final String mFormat1 = "%1$s,%2$s,%3$s,%4$s,%5$s";
        private final String mFormat2 = "%1$s,%2$s,%3$sms,%4$sms,%5$d";
        /**
         * Comma-terminated list of stop reasons. A reason counts as a match when detail plus ","
         * occurs in it.
         */
        private final String mMatchReportErrorLevel;
        /**
         * Set after a Connecting status. While it is set, further Connecting and ConnectFail
         * statuses are dropped until a success arrives.
         */
        private boolean hasFilterOfNetworkFail = false;
        /**
         * True once the current batch holds a matching stop-push reason. The ONLY_ERROR mode
         * uploads only batches where this is true.
         */
        private boolean hasReportErrorLevel = false;
        /**
         * Guards the swap of logs against the append in addAction.
         */
        private final ReentrantLock locker = new ReentrantLock();
        /**
         * Key of the last stored entry, without its time. It is not reset on a task change, so the
         * first entry of a new batch is still compared against the old batch.
         */
        private String mLast;
        private ArrayList<String> logs = new ArrayList<>(50);
        private TaskInfo mTaskInfo;
        private String mRoomId;
        private String mRoomCode;

        /**
         * getLooper() requires a started thread; the constructor of AudioLogManager guarantees
         * that.
         */
        LogHandler(HandlerThread thread) {
            super(thread.getLooper());

            mMatchReportErrorLevel = MicSequenceData.MoveReasonEnum.APP_REMOVE.getReason() + ","
                    + MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION.getReason() + ","
                    + MicSequenceData.MoveReasonEnum.APP_PHONE_CALLING.getReason() + ","
                    + MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_NOT_EXIST.getReason() + ","
                    + MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_DECODE_FAIL.getReason() + ","
                    + MicSequenceData.MoveReasonEnum.APP_PREPARE_TIMEOUT.getReason() + ","
                    + MicSequenceData.MoveReasonEnum.SER_REENTER_OTHER_ROOM.getReason() + ","
                    + MicSequenceData.MoveReasonEnum.APP_REENTER_ROOM.getReason() + ","; // 最后必须为","
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }

            switch (msg.what) {
                case MSG_WHAT_OF_CONFIG_ROOM_INFO: {
                    if (null == msg.obj) {
                        return;
                    }
                    setRoomInfo(msg.obj);
                }
                break;
                case MSG_WHAT_OF_CONFIG_TASK_ID: {
                    if (null == msg.obj) {
                        return;
                    }
                    setTaskInfo(msg.obj);
                }
                break;
                case MSG_WHAT_OF_ADD_INFO:
                case MSG_WHAT_OF_ADD_ERROR: {
                    if (null == msg.obj) {
                        return;
                    }

                    addAction(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
                break;
            }
        }

        /**
         * Compares the incoming task against the current one. The first task meets a null current
         * task, so compare() returns false and report() finds an empty buffer. mTaskInfo is
         * replaced even when the tasks compare equal, so the latest id and force flag are kept.
         */
        private void setTaskInfo(Object obj) {
            if (obj instanceof TaskInfo) {
                TaskInfo tmp = (TaskInfo) obj;
                if (!tmp.compare(mTaskInfo)) {
                    // 上报之前的
                    report();

                    // 过滤项重置
                    hasFilterOfNetworkFail = false;
                    hasReportErrorLevel = false;
                }
                mTaskInfo = tmp;
            }
        }

        /**
         * Any payload other than a two-element String array clears both room fields.
         */
        private void setRoomInfo(Object obj) {
            boolean ok = false;
            if (obj instanceof String[]) {
                String[] temp = (String[]) obj;
                if (temp.length == 2) {
                    mRoomId = temp[0];
                    mRoomCode = temp[1];
                    ok = true;
                }
            }

            if (!ok) {
                mRoomCode = mRoomId = null;
            }
        }

        /**
         * Swaps in a fresh list, so entries added after the swap go to the next batch. Room fields
         * are read at flush time, not when the entries were logged.
         */
        private void report() {
            ArrayList<String> ret;

            try {
                locker.lock();

                ret = logs;
                logs = new ArrayList<>(50);
            } finally {
                locker.unlock();
            }

            // Values other than 0 and 1 map to ALL, so every non-empty batch is uploaded.
            TrackStreamLogTypeEnum type = TrackStreamLogTypeEnum.look(HelperUtils.getHelperAppInstance().getTrackStreamLogType());
            if (CollectionUtils.isEmpty(ret)) {
                return;
            }

            if (type == TrackStreamLogTypeEnum.IGNORE) {
                ret.clear();
                LogUtil.d("Party.AudioLog","IGNORE");
                return;
            }

            if (type == TrackStreamLogTypeEnum.ONLY_ERROR && !hasReportErrorLevel) {
                ret.clear();
                LogUtil.d("Party.AudioLog","ONLY_ERROR:no error");
                return;
            }

            report(ret, mRoomCode,mRoomId);
        }

        /**
         * Copies the batch into a JSONArray. ok becomes true only after at least one put succeeds.
         * The list is cleared whether or not the copy succeeds.
         */
        private void report(ArrayList<String> logs, String roomCode,String roomId) {
            if (CollectionUtils.isEmpty(logs)) {
                return;
            }

            boolean ok = false;
            final JSONArray array = new JSONArray();
            try {
                for (final String string : logs) {
                    array.put(string);
                    ok = true;
                }
            } catch (Exception ignored) {
            }

            String data = null;
            if (ok) {
                data = array.toString();
            }
            logs.clear();

            if (null == data) {
                return;
            }

            final String finalData = data;

            // 随机延迟上报，为0时立即上报
            final int rand = new Random().nextInt(10000 + 1);
            // rand is uniform over 0..10000 inclusive.
            if (0 == rand) {
                report(data,roomCode,roomId);
            } else {

                // The handler, data, roomCode and roomId are passed as task arguments. The
                // callback checks that there are four of them and that their types fit. A room
                // field that is not a String is passed on as null.
                final Task task = new Task(0, (context, msg, obj) -> {
                    if (null != obj) {
                        final Object[] objects = (Object[]) obj;
                        if (objects.length == 4 && objects[0] instanceof LogHandler && objects[1] instanceof String) {
                            ((LogHandler) objects[0]).report((String) objects[1], objects[2] instanceof String ? (String) objects[2] : null, objects[3] instanceof String ? (String) objects[3] : null);
                        }
                    }
                }, this, finalData, roomCode,roomId);
                // rand is passed to postToUI as its argument, so each batch goes out at a
                // different point within the range.
                task.postToUI(rand);
            }
        }

        /**
         * Sends a POST to /api/track/stream with the JSON in "stream", using IgnoreCallback, no
         * loading indicator and no toast. Room parameters are added only when non-empty. Without
         * an application context the batch is dropped.
         */
        private void report(String data, String roomCode,String roomId) {
            if (TextUtils.isEmpty(data)) {
                return;
            }

            final Context context = BaseApplication.getContext();
            if (null == context) {
                return;
            }

            final OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                    .interfaceName("/api/track/stream").httpMethodEnum(HttpMethodEnum.POST).param("stream", data)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
            builder.isShowToast(false);

            if (!TextUtils.isEmpty(roomId)) {
                builder.param("roomId",roomId);
            }

            if (!TextUtils.isEmpty(roomCode)) {
                builder.param("roomCode", roomCode);
            }

            builder.buildOwn().enqueue();
        }

        /**
         * objUnit carries time, PingResult and the args array, in that order. Ordinals outside the
         * enum range make look() return null, and the entry is dropped.
         */
        private void addAction(int flag, int typePos, int contentPos, Object obj) {
            final TypeEnum type = TypeEnum.look(typePos);
            final ContentEnum content = ContentEnum.look(contentPos);

            final Object[] objUnit = (Object[]) obj;
            if (null == type || null == content || objUnit.length < 2) {
                return;
            }

            // 获取参数
            Object[] args = null;
            try {
                if (objUnit.length > 2) {
                    // If the cast fails, args stays null and the entry is logged with its
                    // unformatted template.
                    args = (Object[]) objUnit[2];
                }
            } catch (Exception ignored) {
            }

            // 首个参数为字符串时做错误判断与过滤
            final boolean isForceInfo = args != null && args.length > 0 && args[0] instanceof String;
            // Filtering applies only when the first argument is a String, which is the status name
            // or reason for the contents checked below.
            if (isForceInfo) {
                final String detail = (String) args[0];

                // 停止推流原因命中错误级别时标记
                if (content == ContentEnum.STOP_PUSH_WITH_REASON && !hasReportErrorLevel && !TextUtils.isEmpty(detail)) {
                    // Example: detail "X" is searched as "X,", the same shape as each list
                    // element.
                    String error = detail + ","; //match 时需补上","
                    if (mMatchReportErrorLevel.contains(error)) {
                        hasReportErrorLevel = true;
                    }
                }

                // 是否过滤NETWORK_FAIL
                if (!hasFilterOfNetworkFail) {
                    // 正常逻辑
                    if (content == ContentEnum.LIVE_CONNECT_STATUS) {
                        if (TextUtils.equals(detail, NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnecting.name())) {
                            hasFilterOfNetworkFail = true;
                        }
                    }
                } else {
                    // 过滤异常逻辑
                    if (content == ContentEnum.LIVE_CONNECT_STATUS) {
                        if (TextUtils.equals(detail, NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnecting.name())) {
                            return;
                        }

                        if (TextUtils.equals(detail, NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectFail.name())) {
                            return;
                        }

                        if (TextUtils.equals(detail, NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectSuccess.name())) {
                            hasFilterOfNetworkFail = false;
                        }
                    } else if (content == ContentEnum.LS_CONNECT_SUCCESS || content == ContentEnum.LIVE_CONNECT_SUCCESS) {
                        hasFilterOfNetworkFail = false;
                    }
                }
            }

            // The message code decides the level label, "info" or "error".
            final LevelEnum level = flag == MSG_WHAT_OF_ADD_INFO ? LevelEnum.INFO : LevelEnum.ERROR;
            // The casts rely on addInfo/addError having put a Long and a PingResult in the first
            // two slots.
            addAction(level, type, ((Long) objUnit[0]).longValue(), (PingResult) objUnit[1], content, args);
        }

        /**
         * @param args 动态参数列表，可为null
         */
        private void addAction(LevelEnum level, TypeEnum type, long time, PingResult result, ContentEnum content, Object... args) {
            // A template that needs formatting uses args. If formatting throws, for example on a
            // missing argument or a type mismatch, the raw template is logged instead.
            if (null == level || null == type || null == content) {
                return;
            }

            String text = null;
            if (content.hasFormat()) {
                try {
                    text = String.format(Locale.ENGLISH, content.getContent(), args);
                } catch (Exception ignored) {
                }
            }

            if (null == text) {
                text = content.getContent();
            }

            String tmp = String.format(Locale.ENGLISH, mFormat1, level.getCode(), type.getCode(),
                    null == mRoomCode ? "" : mRoomCode, null == mTaskInfo ? "" : mTaskInfo.getId(),
                    null == text ? "" : text);

            // The key excludes the time, so an event repeated back to back is stored only once
            // until a different entry arrives.
            if (TextUtils.equals(mLast, tmp)) {
                return;
            }

            try {
                locker.lock();

                // mLast stores the key before the time suffix is appended.
                mLast = tmp;
                tmp = String.format(Locale.ENGLISH, mFormat2, tmp,
                        TimeFormat.getTime(time, TimeFormat.Pattern.yyyy_MM_dd_HH_mm_ss),
                        null == result ? "--" : Integer.toString(result.getMs()),
                        null == result ? "--" : Integer.toString(result.getVerifyMs()),
                        time);
                logs.add(tmp);
            } finally {
                locker.unlock();
            }
        }
    }

    /**
     * Each code fills the type column of a log line. Ordinals travel through Message.arg1, so
     * look() checks bounds before indexing.
     */
    public enum TypeEnum {
        PULL("pull"),
        PUSH("push"),
        INTERACT("interact"),
        TRTC("trtc"),
        TRTC_DEPUTY("deputy"),
        NONE("none");

        private final String code;

        TypeEnum(String v) {
            code = v;
        }

        public static TypeEnum look(int index) {
            TypeEnum[] arrays = values();
            return (index < 0 || index >= arrays.length) ? null : arrays[index];
        }

        protected String getCode() {
            return code;
        }
    }

    /**
     * Log templates. A constant built without the flag is logged verbatim and never passed to
     * String.format. Ordinals travel through Message.arg2.
     */
    public enum ContentEnum {
        UPLOAD_LOG_REASON_ON_QUIT_INTERACT("upload log for reason:quit interact,old ip:%1$s", true),
        UPLOAD_LOG_REASON_ON_SINGER_CHANGED("upload log for reason:singer changed,old task reason:%1$s,old ip:%2$s", true),
        UPLOAD_LOG_REASON_ON_QUIT_ROOM("upload log for reason:quit room,old ip:%1$s", true),
        LIVE_MODE_PULL_CONTINUE("current mode:%1$s,pull url:%2$s", true),
        LIVE_MODE_SING_LOG("tune:%1$d,%2$d,%3$d,%4$b,%5$d,%6$d,%7$s", true),
        PING_INTERACT("stream get interact push ip %1$s", true),
        PING_PUSH("stream get sing push ip %1$s", true),
        PING_PULL("stream get play pull ip %1$s", true),
        LIVE_MODE_SING("live mode change to sing mode, push url:%1$s", true),
        LIVE_MODE_PULL("live mode change to play mode, pull url:%1$s", true),
        LIVE_MODE_INTERACT("live mode change to interact mode, push url:%1$s", true),
        LIVE_MODE_NONE("live mode change to none"),
        LIVE_MODE_NONE_TUNE("live mode change to none,%1$b,%2$b,%3$b", true),
        LIVE_CONNECT_STATUS("live stream connect status changed:%1$s,code:%2$d", true),
        LIVE_CONNECT_SUCCESS("live stream connect success"),
        LIVE_CONNECT_FAIL("live stream connect failure code:%1$d", true),
        LS_CONNECT_BEGIN("live stream reconnect begin"),
        RECONNECT_TIME_OUT("stream reconnect time out"),
        RECONNECT_TIME_OUT_INTERACT_2MIN("interact reconnect request time out 120s, exit seats"),
        RECONNECT_TIME_OUT_INTERACT("interact reconnect request seats info fail"),
        LS_CONNECT_SUCCESS("live stream connect success, time:%1$d", true),
        START_PUBLISH_BEAT("start play beat, beatId:%1$s beatName:%2$s", true),
        STOP_PUSH_WITH_REASON("stop push stream for IM. reason:%1$s", true),
        STOP_INTERACT("delete interact for IM. reason:%1$s", true),

        @Deprecated
        PS_CHECK_STATE("check push stream state:%1$d", true),
        STREAM_REMOTE_NOTIFY("last user:%1$d mode:%2$s stopped streaming for live frame", true),
        STREAM_SINGER_CHANGED_NOTIFY("stream singer changed,singer id:%1$d->%2$d,stream id:%3$d->%4$d", true),
        STREAM_INTERACT_CHANGED_NOTIFY("stream interacter user changed %1$d->%2$d", true),
        STREAM_BUFFER_NOTIFY("%1$s,buffer drop delay:%2$d,bad:%3$d", true),
        DNS_CHANGED("resolution server dns pre:%1$s after:%2$s", true),
        START_PUBLISH_BEAT_INFO("start beat id:%1$d,start time:%2$d,duration:%3$d", true),
        LIVE_MODE_DEPUTY("live mode change to duet deputy mode"),
        LIVE_MODE_DUET_ANCHOR("live mode change to duet anchor mode, push url:%1$s", true),
        TRTC_ENTER_ROOM("enter room,app id:%1$s,trtc room id:%2$s,dute id:%3$s", true),
        TRTC_ENTER_ROOM_RESULT("enter room result:%1$d,cost time:%2$dms", true),
        TRTC_REMOTE_USER_ENTER_ROOM("remote user %1$s enter room", true),
        TRTC_REMOTE_USER_LEAVE_ROOM("remote user %1$s leave room,trtc reason:%2$d", true),
        TRTC_DUET_UPDATE_USER_ID("update duet user id:%1$d,vip:%2$d", true),
        TRTC_DUET_SYNC_SUCCESS("duet sync success,user id:%1$d,cost time:%2$d,delay:%3$d,current beat time:%4$d", true),
        TRTC_DUET_OPEN("duet open:%1$d", true),
        TRTC_DUET_CLOSE("duet close:%1$d", true),
        TRTC_DUET_QUIRKS_RESET("duet quirks reset acco time,new:%1$d,old:%2$d", true),
        TRTC_DUET_SET_HEADSET_STATE("set headset:%1$d", true),
        TRTC_DUET_SET_SEGMENT_INTERVAL("set duet segment interval:%1$f,input:%2$d", true),
        TRTC_DUET_SET_OPEN_TIME("set duet open time:%1$d", true),
        TRTC_DUET_SYNC_OPEN_TIME("sync duet open time:%1$d", true),
        TRTC_DUET_LOCALE_TURN_CHANGED("duet local turn changed:%1$d,acco time:%2$d,delay:%3$d", true),
        TRTC_DUET_REMOTE_TURN_CHANGED("duet remote turn changed:%1$d,acco time:%2$d,delay:%3$d", true),
        TRTC_DUET_REMOVE("duet remove reason:%1$s", true),
        TRTC_NTP_PROVIDE("ntp,tx:%1$d,trueTime:%2$d,diff:%3$d,use:%4$s", true),
        TRTC_NTP_PROVIDE_TX_RESULT("ntp tx result:%1$d", true);

        private final boolean hasFormat;
        private final String content;

        ContentEnum(String content) {
            this(content, false);
        }

        ContentEnum(String content, boolean hasFormat) {
            this.content = content;
            this.hasFormat = hasFormat;
        }

        public static ContentEnum look(int index) {
            ContentEnum[] arrays = values();
            return (index < 0 || index >= arrays.length) ? null : arrays[index];
        }

        protected String getContent() {
            return content;
        }

        public boolean hasFormat() {
            return hasFormat;
        }
    }

    /**
     * Upload policy: IGNORE drops every batch, ONLY_ERROR keeps only batches marked as error
     * level, ALL keeps every batch. look() maps 0 and 1, and treats any other value as ALL.
     */
    private enum TrackStreamLogTypeEnum {
        IGNORE(0), ONLY_ERROR(1), ALL(2);

        private final int tag;

        TrackStreamLogTypeEnum(int tag) {
            this.tag = tag;
        }

        public static TrackStreamLogTypeEnum look(int index) {
            TrackStreamLogTypeEnum ret;
            switch (index) {
                case 0:
                    ret = IGNORE;
                    break;
                case 1:
                    ret = ONLY_ERROR;
                    break;
                default:
                    ret = ALL;
                    break;
            }
            return ret;
        }
    }

    /**
     * Each code fills the first column of a log line.
     */
    private enum LevelEnum {
        INFO("info"), ERROR("error");

        private final String code;

        LevelEnum(String v) {
            code = v;
        }

        protected String getCode() {
            return code;
        }
    }
}
