/*
 * Runs the pre-recording checks on a background task in a fixed order: free storage, then whether
 * the user is in a room, then optionally the accompaniment library. The first failing check ends
 * the run, so exactly one result reaches the Callback, posted back to the UI thread.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs;

import androidx.annotation.NonNull;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;

/**
 * @describe 点唱检查<br>
 * 仅作用于开始录制点唱作品的检查，<br>
 * 如磁盘剩余控件不足，用户是否在房间等<br>
 */

final class MoodRecordConditionChecker {
    /**
     * Error codes passed to onConditionCheckFailed, one per check, in the order the checks run.
     */
    public static final int MISMATCH_CONDITION_DISC_SPACE = 0x01;
    public static final int MISMATCH_CONDITION_IN_ROOM = 0x02;
    public static final int MISMATCH_CONDITION_ACCOMPANY_LIBRARY = 0x03;

    /**
     * 取值为 {@link #MISMATCH_CONDITION_DISC_SPACE}、{@link #MISMATCH_CONDITION_IN_ROOM} 或 {@link #MISMATCH_CONDITION_ACCOMPANY_LIBRARY}
     */
    @interface MoodRecordConditionErrorCode {}

    interface Callback {
        void onConditionCheckSucceed();
        void onConditionCheckFailed(@MoodRecordConditionErrorCode int errorCode);
    }

    public void check(boolean withAccompanyLibrarySupport, MoodRelatedAccompanyEntity relatedAccompany,
                      @NonNull Callback callback) {

        // A null callback returns before any check runs.
        if (callback == null) return;

        new Task(-1, (Task task, int code, Object[] args) -> {
            if (!SDCardUtils.hasSpace(false)) {
                callbackFailedInMainThread(callback, MoodRecordConditionChecker.MISMATCH_CONDITION_DISC_SPACE);
                return;
            }

            AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            // Any non-null room type counts as being in a room; a missing AppStatusConfig counts
            // as not in one.
            final Object currentRoomType = appStatusConfig == null ? null : appStatusConfig.getCurrentRoomType();
            if (currentRoomType != null) {
                // 用户在房间中，则直接退出逻辑
                callbackFailedInMainThread(callback, MoodRecordConditionChecker.MISMATCH_CONDITION_IN_ROOM);
                return;
            }

            // The library check runs only when requested and when there is an accompaniment. It
            // passes if the beat is already known or a new one can be added; otherwise it fails.
            if (withAccompanyLibrarySupport && relatedAccompany != null) {
                if ((RecordController.getInstance().getBeatInfo(relatedAccompany.getBeatId()) != null) || RecordController
                        .getInstance().isCanAdd()) {
                    callbackSucceedInMainThread(callback);
                } else {
                    callbackFailedInMainThread(callback, MoodRecordConditionChecker.MISMATCH_CONDITION_ACCOMPANY_LIBRARY);
                }
            } else {
                callbackSucceedInMainThread(callback);
            }

        }).postToBackground();
    }

    /**
     * Both helpers post to the UI thread so callbacks can touch views directly; the -1 task code
     * is not read by these handlers.
     */
    private void callbackSucceedInMainThread(@NonNull Callback callback) {
        new Task(-1, (task, code, args) -> callback.onConditionCheckSucceed()).postToUI();
    }

    private void callbackFailedInMainThread(@NonNull Callback callback, @MoodRecordConditionErrorCode int
            errorCode) {
        new Task(-1, (task, code, args) -> callback.onConditionCheckFailed(errorCode)).postToUI();
    }
}
