package com.pelnoren.chunk.controller.activity.room.manage;

import android.text.TextUtils;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.controller.duet.DuetController;
import com.pelnoren.chunk.controller.activity.room.manage.log.NormalRoomRtcLogManager;
import com.pelnoren.chunk.controller.activity.room.tools.AudioEngineTools;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.accompany.AudioEnginePushStreamParam;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetSectionFindResult;
import java.util.concurrent.locks.ReentrantLock;

public final class RoomManager implements EventObserver, IMManagerPartyExtChat.IRemindChatMessageCountListener {

    private static volatile RoomManager instance;

    private IRoomListener mIRoomListener;

    private volatile AccompanyInfo mCurrentCompereAccompany = null; // 当前主持人的伴奏信息
    private final ReentrantLock mCompereAccompanyLock = new ReentrantLock(); // 主持人伴奏锁

    private final ConfigurationManager mConfigurationManager = new ConfigurationManager(); // 语音房配置管理器

    private final RoomStatisticsModule mRoomStatisticsModule = new RoomStatisticsModule(); // 房间数据统计模块
    private final NormalRoomRtcManager mNormalRoomRtcManager = new NormalRoomRtcManager(); // 语音房 RTC 管理器
    private final NormalRoomRtcLogManager mRtcLogManager = new NormalRoomRtcLogManager();

    /**
     * 开始接唱合唱（接唱方）
     */
    public void startDuetDeputySing(int appId, MicQueueUserEntity moMa, CurrentDuetDeputyUserEntity duetDeputyUser,
                                    AccompanyInfo musicAccompanyInfo) {
        // The listener is captured once here, so every callback below reports to the listener set
        // at call time, even if another one is set later.
        IRoomListener listener = mIRoomListener;
        String taskId = duetDeputyUser.getTaskId();
        String duetId = duetDeputyUser.getDuetId();

        int roomAppId = mConfigurationManager.getTrtcAppId();
        String roomId = mConfigurationManager.getTrtcRoomId();

        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM,
                roomAppId, roomId, duetId);

        // Start time for the log entry. The connect result logs both the SDK's own elapsed value
        // and the wall-clock time since this point.
        final long now = System.currentTimeMillis();

        mNormalRoomRtcManager.connect(roomAppId, BaseUserConfig.ins().getNormalRoomTrtcUserSig(), new RtcCallback() {

            @Override
            public void onConnected(long elapsed) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM_RESULT,
                        elapsed, System.currentTimeMillis() - now);

                // The connect finishes asynchronously, so the mic queue may have moved on. Audio
                // is set up only if the first mic is still a duet for the same task as moMa.
                MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (mic == null
                        || !mic.isDuet()
                        || !TextUtils.equals(moMa.getTaskId(), mic.getTaskId())) {
                    return;
                }

                // The duet id must also still match. A newer deputy on the same task must not take
                // over this connection.
                CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                if (deputyUser == null
                        || !TextUtils.equals(deputyUser.getDuetId(), duetDeputyUser.getDuetId())) {
                    return;
                }

                AudioEngineTools audioEngineTools = new AudioEngineTools();

                AudioEnginePushStreamParam.Builder audioEngineParamsBuilder = audioEngineTools.buildAudioEngineParams(
                        moMa,
                        musicAccompanyInfo,
                        RoomConfig.SingModeEnum.NORMAL,
                        false);

                // The push parameters get the RTC controller of the manager that just connected,
                // so the deputy's stream goes over this room connection.
                mAudioEngineManager.startDuetDeputySing(appId,
                        duetDeputyUser.getSectionSwitchPercent(),
                        audioEngineParamsBuilder.rtcController(mNormalRoomRtcManager.getRtcController())
                                .build());

                // The other side is set to the anchor before processConnected, so the controller
                // knows its peer by the time it reacts to the connected state.
                mAudioEngineManager.mDuetController.updateDuetOtherSideAnchorUser(mic);
                mAudioEngineManager.mDuetController.processConnected();

                if (listener != null) {
                    listener.onDuetDeputySingPrepared();
                }
            }

            @Override
            public void onConnectError(int errCode, long elapsed) {
                AudioLogManager.instance().addError(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM_RESULT,
                        elapsed, System.currentTimeMillis() - now);

                // An error code of 0 is reported as a config mismatch first. It still falls
                // through to the error report and onStartDuetError below.
                if (errCode == 0) {
                    if (listener != null) {
                        listener.onReceivedTrtcConfigMismatched();
                    }
                }

                // A connect failure is logged as "important" with the elapsed time in the code
                // slot. Errors in onOtherError are logged as "unimportant".
                mRtcLogManager.reportRtcError(mConfigurationManager.getRoomId(),
                        "important",
                        elapsed,
                        null);

                if (listener != null) {
                    listener.onStartDuetError(MicSequenceData.MoveReasonEnum.APP_DEPUTY_RTC_START_FAILED, taskId, duetId);
                }
            }

            @Override
            public void onConnectionLost() {
                mAudioEngineManager.mDuetController.processDisconnected();
            }

            @Override
            public void onConnectionIntercepted() {
                mAudioEngineManager.mDuetController.processConnecting();
            }

            @Override
            public void onConnectionRecovered() {
                mAudioEngineManager.mDuetController.processConnected();
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onOtherError(int errCode, String reason) {
                mRtcLogManager.reportRtcError(mConfigurationManager.getRoomId(),
                        "unimportant",
                        errCode,
                        reason);
            }

            @Override
            public void onOtherUserConnected(String roomIdOfCallback, String userId) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_REMOTE_USER_ENTER_ROOM,
                        userId);
            }

            @Override
            public void onOtherUserDisconnected(String roomIdOfCallback, String userId, int reason) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_REMOTE_USER_LEAVE_ROOM,
                        userId, reason);
            }

            @Override
            public void onRemoteUserAudioAvailable(String roomIdOfCallback, String userId, boolean available) {
                // 不做处理
            }

            @Override
            public void onCmdMsg(final int cmdID, final int seq, final byte[] data) {
                // Empty or null payloads are dropped before the mic queue is read.
                if (data == null || data.length <= 0) {
                    return;
                }

                MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (mic == null || !mic.isDuet()) {
                    return;
                }

                CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                if (deputyUser == null) {
                    return;
                }

                // On the deputy side, command messages are passed on only when the logged-in user
                // is the current deputy. Other listeners in the room ignore them.
                if (BaseUserConfig.ins().isLogin(deputyUser.getUserId())) {
                    mAudioEngineManager.mDuetController.processCmdMsg(cmdID, seq, data);
                }
            }

            @Override
            public void onReceivedRemoteUserAudioFrame(byte[] data) {
                MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (mic == null || !mic.isDuet()) {
                    return;
                }

                CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                if (deputyUser == null) {
                    return;
                }

                // The same check as for command messages applies: only the logged-in deputy feeds
                // remote frames into the duet controller.
                if (BaseUserConfig.ins().isLogin(deputyUser.getUserId())) {
                    mAudioEngineManager.mDuetController.processRemoteUserAudioFrame(data);
                }
            }

            @Override
            public byte[] onProvideLocalAudioFrame() {
                // This is called by the RTC layer for every outgoing frame and returns whatever
                // the duet controller supplies, with no mic queue check.
                return mAudioEngineManager.mDuetController.provideLocalAudioFrame();
            }
        });
    }

    public void updateDuetStream(MicQueueUserEntity moMa, CurrentDuetDeputyUserEntity newDeputyUser) {
        // A null deputy means the duet partner left. The other side is cleared and no connection
        // is made.
        if (newDeputyUser == null) {
            mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
            return;
        }

        final String taskTrackId = newDeputyUser.getTaskId();
        final String duetTrackId = newDeputyUser.getDuetId();
        final int newAppId = mConfigurationManager.getTrtcAppId();
        final String newRoomIdStr = mConfigurationManager.getTrtcRoomId();
        // The listener is captured at call time, as in startDuetDeputySing.
        final IRoomListener listener = mIRoomListener;

        AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM,
                newAppId, newRoomIdStr, duetTrackId);

        final long readyConnectTime = System.currentTimeMillis();

        mNormalRoomRtcManager.connect(newAppId, BaseUserConfig.ins().getNormalRoomTrtcUserSig(), new RtcCallback() {
            @Override
            public void onReceivedRemoteUserAudioFrame(byte[] data) {
                // On the anchor side, frames are passed on whenever the first mic is a duet with
                // any deputy. There is no user id or duet id check here, unlike
                // onOtherUserConnected.
                MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (mic == null
                        || !mic.isDuet()
                        || mic.getCurrentDuetDeputyUser() == null) {
                    return;
                }
                mAudioEngineManager.mDuetController.processRemoteUserAudioFrame(data);
            }

            @Override
            public byte[] onProvideLocalAudioFrame() {
                return mAudioEngineManager.mDuetController.provideLocalAudioFrame();
            }

            @Override
            public void onConnected(long elapsed) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM_RESULT,
                        elapsed, System.currentTimeMillis() - readyConnectTime);

                // On the anchor side, connecting only updates the controller state. The peer is
                // attached later, when the deputy's user joins the room, in onOtherUserConnected.
                mAudioEngineManager.mDuetController.processConnected();
            }

            @Override
            public void onConnectError(int errCode, long elapsed) {
                AudioLogManager.instance().addError(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_ENTER_ROOM_RESULT,
                        elapsed, System.currentTimeMillis() - readyConnectTime);
                // An error code of 0 is treated as a config mismatch, as on the deputy side. Here
                // the move reason is the anchor's failure reason.
                if (errCode == 0) {
                    if (listener != null) {
                        listener.onReceivedTrtcConfigMismatched();
                    }
                }

                mRtcLogManager.reportRtcError(mConfigurationManager.getRoomId(),
                        "important",
                        elapsed,
                        null);

                if (listener != null) {
                    listener.onStartDuetError(MicSequenceData.MoveReasonEnum.APP_ANCHOR_RTC_START_FAILED,
                            taskTrackId,
                            duetTrackId);
                }
            }

            @Override
            public void onConnectionLost() {
                mAudioEngineManager.mDuetController.processDisconnected();
            }

            @Override
            public void onConnectionIntercepted() {
                mAudioEngineManager.mDuetController.processConnecting();
            }

            @Override
            public void onConnectionRecovered() {
                mAudioEngineManager.mDuetController.processConnected();
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onOtherError(int errCode, String reason) {
                mRtcLogManager.reportRtcError(mConfigurationManager.getRoomId(),
                        "unimportant",
                        errCode,
                        reason);
            }

            @Override
            public void onRemoteUserAudioAvailable(String roomIdOfCallback, String userId, boolean available) {
                // 不做处理
            }

            @Override
            public void onOtherUserConnected(String roomIdOfCallback, String userId) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_REMOTE_USER_ENTER_ROOM,
                        userId);

                // RTC user ids come in as strings and are compared as ints. A non-numeric id
                // throws, and the catch below logs it. The catch covers the whole block, so any
                // other exception in it is logged with the same "not integer" message.
                try {
                    int userIdValue = Integer.parseInt(userId);
                    MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                    // Only the deputy that this call was made for is attached. The first mic must
                    // be the same task, and its deputy must have the same user id and duet id as
                    // newDeputyUser.
                    if (mic == null
                            || !mic.isDuet()
                            || !TextUtils.equals(moMa.getTaskId(), mic.getTaskId())) {
                        return;
                    }
                    CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                    if (deputyUser == null
                            || deputyUser.getUserId() != userIdValue
                            || !TextUtils.equals(newDeputyUser.getDuetId(), deputyUser.getDuetId())) {
                        return;
                    }

                    // Syncing with the deputy is asynchronous. The accompaniment progress is set
                    // only after it succeeds.
                    mAudioEngineManager.mDuetController.updateDuetOtherSideDeputyUser(deputyUser,
                            new DuetController.DuetSyncSucceedCallback() {
                                @Override
                                public void onSyncSucceed() {
                                    // The same checks run again because the queue or the deputy
                                    // may have changed while the sync was in progress.
                                    MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                                    if (mic == null
                                            || !mic.isDuet()
                                            || !TextUtils.equals(moMa.getTaskId(), mic.getTaskId())) {
                                        return;
                                    }
                                    CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                                    if (deputyUser == null
                                            || deputyUser.getUserId() != userIdValue
                                            || !TextUtils.equals(newDeputyUser.getDuetId(), deputyUser.getDuetId())) {
                                        return;
                                    }

                                    // The default seek position is 1 ms. If there is a previous
                                    // section and its index is not 0, playback resumes at that
                                    // section's start; for example, a section that starts at 45000
                                    // gives seekPos 45000. If findNextSection returns null, the
                                    // progress is set to 0 instead of 1.
                                    int seekPos = 1;
                                    DuetSectionFindResult duetSectionsFindResult = mRoomStatisticsModule.findNextSection(mic.isDuetHalfSongMode(), true);
                                    if (duetSectionsFindResult != null) {
                                        LyricDuetSection nowDuetSection = duetSectionsFindResult.getBefore();
                                        if (nowDuetSection != null && nowDuetSection.getIndex() != 0) {
                                            seekPos = nowDuetSection.getStartTimeMillis();
                                        }

                                        // 根据保存合唱的段落开始，统计歌词的位置
                                        mAudioEngineManager.mDuetController.setDuetOpenAccompanyProgress(
                                                newDeputyUser.getSectionSwitchPercent(),
                                                seekPos);
                                    } else {
                                        // 根据保存合唱的段落开始，统计歌词的位置
                                        mAudioEngineManager.mDuetController.setDuetOpenAccompanyProgress(
                                                newDeputyUser.getSectionSwitchPercent(),
                                                0);
                                    }
                                }
                            });
                } catch (Exception e) {
                    LogUtil.e("RoomManager", "case trtc user connected userId failed: userId = "
                            + userId + " is not integer.");
                }
            }

            @Override
            public void onOtherUserDisconnected(String roomIdOfCallback, String userId, int reason) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_REMOTE_USER_LEAVE_ROOM,
                        userId, reason);

                try {
                    // Only the current deputy of this task and duet leaving clears the other side.
                    // Other users leaving the room are only logged.
                    int userIdValue = Integer.parseInt(userId);
                    MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                    if (mic == null
                            || !mic.isDuet()
                            || !TextUtils.equals(moMa.getTaskId(), mic.getTaskId())) {
                        return;
                    }
                    CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                    if (deputyUser == null
                            || deputyUser.getUserId() != userIdValue
                            || !TextUtils.equals(newDeputyUser.getDuetId(), deputyUser.getDuetId())) {
                        return;
                    }
                    mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
                } catch (Exception e) {
                    LogUtil.e("RoomManager", "case trtc user disconnected userId failed: userId = "
                            + userId + " is not integer.");
                }
            }

            @Override
            public void onCmdMsg(int cmdID, int seq, byte[] data) {
                // Empty or null payloads are dropped before the mic queue is read.
                if (data == null || data.length <= 0) {
                    return;
                }

                MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
                if (mic == null || !mic.isDuet()) {
                    return;
                }

                CurrentDuetDeputyUserEntity deputyUser = mic.getCurrentDuetDeputyUser();
                if (deputyUser == null) {
                    return;
                }

                // On the anchor side, command messages are filtered by duet id, not by the
                // logged-in user. Messages from an earlier or different duet are ignored.
                if (TextUtils.equals(newDeputyUser.getDuetId(), deputyUser.getDuetId())) {
                    mAudioEngineManager.mDuetController.processCmdMsg(cmdID, seq, data);
                }
            }
        });
    }

    /**
     * 删除录音文件
     */
    private void deleteRecordSing(final String recordFile) {
        // A null or empty path does nothing and posts no task.
        if (TextUtils.isEmpty(recordFile)) {
            return;
        }

        // 1001: 删除录音的异步任务ID
        Task deleteRecordTask = new Task(1001, new ITaskHandler() {

            @Override
            public void handler(Task task, int resultCode, Object[] data) {
                SDCardUtils.delete(recordFile);
            }
        }, recordFile);
        deleteRecordTask.postToBackground();
    }

    public void stopSing(StreamConfigEntity entity) {
        // The RTC connection is closed first. After that no more frames or command messages reach
        // the duet controller, and then its peer is cleared.
        mNormalRoomRtcManager.disconnect();

        mAudioEngineManager.mDuetController.clearDuetOtherSideUser();

        // A null entity skips the stream config sync, but singing still stops.
        if (entity != null) {
            syncStreamConfig(entity);
        }

        mAudioEngineManager.stopSing();
    }

    /**
     * 主持人播放伴奏音
     *
     * @param accompanyInfo 伴奏信息
     */
    public void compereStart(AccompanyInfo accompanyInfo) {
        MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
        // Statistics are recorded only when the first mic belongs to the logged-in user. If an
        // accompaniment is already playing, it is recorded as stopped with reason "change" before
        // it is replaced.
        if (mic != null && BaseUserConfig.ins().isLogin(mic.getUserId())) { //是本人的麦序才能上报
            AccompanyInfo curCompereAccompany = mCurrentCompereAccompany;
            if (curCompereAccompany != null) {
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped(
                        "0",
                        curCompereAccompany.getBeatId(),
                        curCompereAccompany.getPartyRelationImportBeatId(),
                        mConfigurationManager.getRoomId(),
                        mic.getTaskId(),
                        "change"
                );
            }
        }
        // The write happens under the lock so it cannot interleave with the compare-and-clear in
        // compereStop. Reads elsewhere take a snapshot of the volatile field without locking.
        mCompereAccompanyLock.lock();
        try {
            mCurrentCompereAccompany = accompanyInfo;
        } finally {
            mCompereAccompanyLock.unlock();
        }

        // The new accompaniment is played even when no statistics were recorded, and also when
        // accompanyInfo is null.
        mAudioEngineManager.singCompere(accompanyInfo);
    }

    /**
     * 主持人停止播放伴奏音
     */
    public void compereStop(AccompanyInfo accompanyInfo) {
        // A null argument is ignored and nothing stops.
        if (accompanyInfo == null) {
            return;
        }

        boolean stop = false;
        mCompereAccompanyLock.lock();
        try {
            if (mCurrentCompereAccompany != null) {
                // The stop takes effect only if the beat id matches the accompaniment that is
                // current. A stale stop for a replaced track leaves the new one playing.
                if (mCurrentCompereAccompany.getBeatId() == accompanyInfo.getBeatId()) {
                    // 伴奏被停止状态
                    mCurrentCompereAccompany = null;
                    stop = true;
                }
            }
        } finally {
            mCompereAccompanyLock.unlock();
        }

        // The engine is stopped and statistics are recorded outside the lock, so the lock is held
        // only for the check and the clear.
        if (stop) {
            mAudioEngineManager.stopCompere();
            // 主持人数据统计-伴奏停止播放
            MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
            if (mic != null && BaseUserConfig.ins().isLogin(mic.getUserId())) { //是本人的麦序才能上报
                // The stopped track's own info is reported, with the same "change" reason used
                // when a track is replaced.
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyStopped(
                        "0",
                        accompanyInfo.getBeatId(),
                        accompanyInfo.getPartyRelationImportBeatId(),
                        mConfigurationManager.getRoomId(),
                        mic.getTaskId(),
                        "change"
                );
            }
        }
    }

    public void comperePause() {
        // The engine is paused for any caller. Only the statistics depend on owning the first mic
        // and on a current accompaniment existing.
        mAudioEngineManager.pauseCompere();
        MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
        // 主持人数据统计-伴奏暂停播放
        if (mic != null && BaseUserConfig.ins().isLogin(mic.getUserId())) { //是本人的麦序才能上报
            // The field is read once so a concurrent stop cannot clear it between the null check
            // and its use.
            AccompanyInfo curCompereAccompany = mCurrentCompereAccompany;
            if (curCompereAccompany != null) {
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyPaused(
                        "0",
                        curCompereAccompany.getBeatId(),
                        curCompereAccompany.getPartyRelationImportBeatId()
                );
            }
        }
    }

    public void compereResume() {
        // The engine is resumed for any caller. The statistics follow the same conditions as in
        // comperePause.
        mAudioEngineManager.resumeCompere();
        MicQueueUserEntity mic = mMembersAndMicSequenceManager.getFirstMicSequence();
        // 主持人数据统计-伴奏恢复播放
        if (mic != null && BaseUserConfig.ins().isLogin(mic.getUserId())) { //是本人的麦序才能上报
            AccompanyInfo curCompereAccompany = mCurrentCompereAccompany;
            if (curCompereAccompany != null) {
                mRoomStatisticsModule.getAccompanyStatisticsModule().recordAccompanyResumed(
                        "0",
                        curCompereAccompany.getBeatId(),
                        curCompereAccompany.getPartyRelationImportBeatId()
                );
            }
        }
    }

}
