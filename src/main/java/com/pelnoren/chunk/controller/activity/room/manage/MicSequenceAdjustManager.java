/*
 * Decides when the listener should be told to re-sync the mic order, based on progress syncs,
 * stream singer changes, remote push end, socket notices, reconnects and stream errors. Every
 * trigger is ignored when the constructor switch is off or while isAdjusting is set. After the
 * listener fires, isAdjusting becomes true and stays that way until refreshIsAdjusting or reset
 * clears it. Two task-id fields drop repeated triggers that carry the same task id, and the
 * listener is held weakly, so once it is collected nothing fires.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;

import java.lang.ref.WeakReference;

/**
 * 是否需要强制调麦序的管理器，根据不同原因作出不同策略，通过MicSequenceAdjustListener回调
 * 需要调用reset 来初始化
 */
public class MicSequenceAdjustManager {

    private volatile boolean isAdjusting;//调麦序过程中丢弃其他调麦序指令的开关
    private volatile int currLocalSingerId;
    /**
     * Local audio task id set by reset; while it is 0, progress syncs never trigger.
     */
    private volatile int currLocalAudioTaskId;
    private volatile int mPreProgressSyncMicTaskId;//减少重复的调麦序
    private volatile int mPreStreamSingerChangedTaskId;//减少重复的调麦序
    private volatile boolean isMicSequenceMismatched;
    /**
     * Fixed at construction; when false, every method leaves the state untouched.
     */
    private final boolean isSwitchOn;

    /**
     * 弱引用持有listener
     */
    private final WeakReference<MicSequenceAdjustListener> mListener;

    public MicSequenceAdjustManager(MicSequenceAdjustListener listener, boolean isSwitchOn) {
        mListener = new WeakReference<>(listener);
        this.isSwitchOn = isSwitchOn;
    }

    public boolean isSwitchOn() {
        return isSwitchOn;
    }

    /**
     * 所有状态恢复默认值
     * @param roomId
     * @param taskId
     */
    public void reset(int roomId, int taskId) {
        // roomId is stored in currLocalSingerId; the two dedupe task ids are not cleared.
        if (isSwitchOn) {
            isAdjusting = false;
            isMicSequenceMismatched = false;
            currLocalSingerId = roomId;
            currLocalAudioTaskId = taskId;
        }
    }

    public void refreshIsAdjusting(boolean isOnMic) {
        if (isSwitchOn) {
            isAdjusting = isOnMic;
        }
    }

    /**
     * 播放进度同步时调用
     * @param taskId 同步播放进度的taskId
     * @param playProgress
     */
    public void adjustByPlayProgressChanged(int taskId, int playProgress) {
        // Example: with local task 5, last synced task 0 and incoming task 7, the listener fires
        // and 7 is recorded; a later 7, or a 5, is ignored.
        if (isSwitchOn
                && !isAdjusting
                && taskId != 0
                && taskId != mPreProgressSyncMicTaskId
                && currLocalAudioTaskId != 0
                && currLocalAudioTaskId != taskId) {
            mPreProgressSyncMicTaskId = taskId;
            MicSequenceAdjustListener listener = mListener.get();
            if (listener != null) {

                listener.onNeedAdjustMicSequence();

                // Set only after the listener has run, so while the listener is collected, later
                // triggers can still try again.
                isAdjusting = true;
            }
        }
    }

    /**
     * @param singerId
     * @param userId
     * @param streamId
     * @param taskId 拉流前的taskId
     */
    public void adjustByStreamSingerChanged(int singerId, int userId, int streamId, int taskId) {
        // Only a task id newer than the local one counts: with local 5, an incoming 6 fires and a
        // 4 does not.
        if (isSwitchOn
                && !isAdjusting
                && taskId != 0
                && taskId > currLocalAudioTaskId
                && mPreStreamSingerChangedTaskId != taskId) {
            mPreStreamSingerChangedTaskId = taskId;
            MicSequenceAdjustListener listener = mListener.get();
            if (listener != null) {

                listener.onNeedAdjustMicSequence();

                isAdjusting = true;
            }
        }
    }

    /**
     * 远端推流结束时标记麦序不一致，3秒后仍不一致则调麦序
     * @param singerId
     */
    public void adjustByRemotePushEnd(int singerId) {
        if (isSwitchOn && !isAdjusting) {
            isMicSequenceMismatched = true;
            // The conditions are checked again on the UI thread after 3000 ms, so an adjustment
            // started in the meantime cancels this one.
            Task task = new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int code, Object[] params) {
                    if (!isAdjusting && isMicSequenceMismatched) {
                        MicSequenceAdjustListener listener = mListener.get();
                        if (listener != null) {

                            listener.onNeedAdjustMicSequence();

                            isAdjusting = true;
                        }
                    }
                }
            });
            task.postToUI(3000L);
        }
    }

    /**
     * 接收麦序socket通知
     */
    public void adjustByMicSequenceMessage() {
        if (isSwitchOn && !isAdjusting) {
            MicSequenceAdjustListener listener = mListener.get();
            if (listener != null) {

                listener.onNeedAdjustMicSequence();

                isAdjusting = true;
            }
        }
    }

    /**
     * 拉流重连时调用
     */
    public void adjustByStreamReconnected() {
        if (isSwitchOn && !isAdjusting) {
            MicSequenceAdjustListener listener = mListener.get();
            if (listener != null) {

                listener.onNeedAdjustMicSequence();

                isAdjusting = true;
            }
        }
    }

    /**
     * @return 开关是否打开
     */
    public boolean adjustByRemoveMicWithStreamError() {
        if (isSwitchOn && !isAdjusting) {
            MicSequenceAdjustListener listener = mListener.get();
            if (listener != null) {

                listener.onNeedAdjustMicSequence();

                isAdjusting = true;
            }
        }

        // Returns the switch state whether or not the listener fired.
        return isSwitchOn;
    }

    public interface MicSequenceAdjustListener {
        void onNeedAdjustMicSequence();
    }
}
