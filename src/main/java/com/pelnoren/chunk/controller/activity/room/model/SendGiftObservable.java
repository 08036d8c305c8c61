/*
 * Tracks gifts on display tracks and batches the user's repeated sends into one report per
 * interval, using a handler on the looper the base supplies. multiSend posts appends tagged with a
 * task id. The handler sums counts per gift and, mMultiSendGiftInterval after the first append,
 * passes the totals to the listener as JSON. syncGiftsLastHits keeps a per-task combo count that
 * expires once hits stop, and rewards for own sends wait per gift until polled. Changing the task,
 * stopping tracks, reset and release each clear, drop or flush the pending batch.
 */
package com.pelnoren.chunk.controller.activity.room.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.pelnoren.chunk.app.tools.memory.track.UpdatableVariationalTrackObservable;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiSendGiftsResponseEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendGiftObservable extends UpdatableVariationalTrackObservable<ImagePresentEntity> {
    private final int MSG_MULTI_SEND_GIFT_COMPLETED = 0x01;
    private final int MSG_MULTI_SEND_GIFT_APPEND = 0x02;
    private final int MSG_MULTI_SEND_GIFT_RESET = 0x03;
    private final int MSG_MULTI_SEND_GIFT_CLEAR_COMBO = 0x04;
    private final long mMultiSendGiftInterval;
    /**
     * Maps gift id to the count summed for the current batch. The handler thread writes it, and
     * setCurrentTaskId also clears it.
     */
    private final SparseIntArray mSentPresentMultiCache = new SparseIntArray();
    /**
     * Maps task id to a map of gift id to combo count. Callers and the handler both touch it, so
     * it is guarded by locking the map itself.
     */
    private final ArrayMap<String, SparseIntArray> mPresentComboHitsCache;
    /**
     * Maps gift id to a FIFO queue of rewards for the user's own sends that have not been shown
     * yet.
     */
    private final SparseArray<LinkedBlockingQueue<RewardEntity>> mNotDisplayedRewards;

    public SendGiftObservable(int trackLength, long updateDisplayQueueInterval,
                              long updateMemoryQueueInterval, long multiSendGiftInterval) {
        super(trackLength, updateDisplayQueueInterval, updateMemoryQueueInterval, "SendGiftObservable");
        mMultiSendGiftInterval = multiSendGiftInterval;
        mPresentComboHitsCache = new ArrayMap<>();
        mNotDisplayedRewards = new SparseArray<>();
    }

    @Override
    protected boolean isSameElement(ImagePresentEntity newElement, ImagePresentEntity elementTmp) {
        return newElement != null && elementTmp != null && elementTmp.getGiftId() == newElement.getGiftId();
    }

    /**
     * Returns 0 when the track holds no gift.
     */
    public long getGiftPrice(int trackIndex) {
        ImagePresentEntity element = getElement(trackIndex);
        return element == null ? 0 : element.getPrice();
    }

    private volatile String mCurrentTaskId;

    /**
     * Clears the pending counts first, so counts from the old task are never reported under the
     * new one. The handler drops appends still queued under the old id.
     */
    public void setCurrentTaskId(String taskId) {
        mSentPresentMultiCache.clear();
        mCurrentTaskId = taskId;
    }

    private OnMultiSendGiftListener mListener;

    public void setListener(OnMultiSendGiftListener listener) {
        mListener = listener;
    }

    public boolean multiSend(ImagePresentEntity giftEntity, String taskId) {
        return multiSend(giftEntity, 1, taskId);
    }

    /**
     * Returns false for a null entity, a stale task id, or when no handler exists yet or it has
     * been released. A true result only means the append was queued. The task id rides in obj so
     * the handler can check it again.
     */
    public boolean multiSend(ImagePresentEntity giftEntity, int number, String taskId) {
        if (giftEntity == null || !TextUtils.equals(taskId, mCurrentTaskId)) {
            return false;
        }
        int giftId = giftEntity.getGiftId();
        // The field is read once into a local, so a release that nulls it cannot fail this call
        // between the check and the send.
        Handler handler = mMultiSendGiftHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler,
                    MSG_MULTI_SEND_GIFT_APPEND, giftId, number, taskId));
            return true;
        }
        return false;
    }

    @Override
    public void stopTracks() {
        super.stopTracks();
        Handler handler = mMultiSendGiftHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_MULTI_SEND_GIFT_RESET);
        }
    }

    @Override
    public void reset() {
        super.reset();
        String lastTaskId = mCurrentTaskId;
        mCurrentTaskId = null;
        Handler handler = mMultiSendGiftHandler;
        // A batch is flushed at once only when one was waiting to be reported. mCurrentTaskId is
        // already null at this point, so the flush carries the task id the batch was sent for.
        if (handler != null && handler.hasMessages(MSG_MULTI_SEND_GIFT_COMPLETED)) {
            handler.removeCallbacksAndMessages(null);
            handler.sendMessage(Message.obtain(handler, MSG_MULTI_SEND_GIFT_COMPLETED, lastTaskId));
        }
        mNotDisplayedRewards.clear();
    }

    @Override
    public void release() {
        // The field is nulled first so no new messages get posted. The batch is then dropped
        // rather than reported.
        Handler handler = mMultiSendGiftHandler;
        mMultiSendGiftHandler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_MULTI_SEND_GIFT_RESET);
        }
        super.release();
    }

    /**
     * Stamps each entity with the combo count its gift has reached in this task, then adds its
     * number. For gift 7 sent with 3 and then 2, lastHits become 0 and then 3, and the stored
     * count becomes 3 and then 5.
     */
    public void syncGiftsLastHits(String taskId, ArrayList<SketchyPresentMultiMessageEntity> upStream) {
        synchronized (mPresentComboHitsCache) {
            Handler handler = mMultiSendGiftHandler;
            SparseIntArray components = mPresentComboHitsCache.get(taskId);
            if (components == null) {
                components = new SparseIntArray();
                mPresentComboHitsCache.put(taskId, components);
            }
            SparseIntArray finalComponents = components;
            int giftId = 0;
            int currCount = 0;
            int sum = 0;
            for (SketchyPresentMultiMessageEntity entity : upStream) {
                giftId = entity.getGiftId();
                currCount = finalComponents.get(giftId, 0);
                entity.setLastHits(currCount);
                sum = currCount + entity.getNumber();
                finalComponents.put(giftId, sum);
                if (handler != null) {
                    // Each hit schedules an expiry carrying the count it produced. In the example,
                    // the expiry for 3 finds 5 and keeps it, while the one for 5 deletes it, so
                    // the combo ends REMOVE_TIME after the last hit.
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_MULTI_SEND_GIFT_CLEAR_COMBO, giftId, sum, taskId), REMOVE_TIME);
                }
            }
        }
    }

    @Override
    protected void onLooperPrepared(Looper looper) {
        // Until this runs, multiSend returns false and no expiries are scheduled.
        mMultiSendGiftHandler = new InnerHandler(looper);
    }

    private Handler mMultiSendGiftHandler;

    private class InnerHandler extends Handler {
        private InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MULTI_SEND_GIFT_APPEND) {
                int giftId = msg.arg1;
                int number = msg.arg2;
                String taskId = (String) msg.obj;
                if (!TextUtils.equals(taskId, mCurrentTaskId)) {
                    return;
                }
                int currCount = mSentPresentMultiCache.get(giftId, 0);
                int sum = currCount + number;
                mSentPresentMultiCache.put(giftId, sum);
                // Only the first append of a batch schedules the report, so later ones do not
                // extend the window. With a 500 ms interval and appends at 0, 200 and 400 ms, one
                // report at 500 ms carries their sum.
                if (!hasMessages(MSG_MULTI_SEND_GIFT_COMPLETED)) {
                    sendEmptyMessageDelayed(MSG_MULTI_SEND_GIFT_COMPLETED, mMultiSendGiftInterval);
                }
            } else if (msg.what == MSG_MULTI_SEND_GIFT_COMPLETED) {
                int size = mSentPresentMultiCache.size();
                if (size > 0) {
                    JSONArray pendingMultiSendGifts = new JSONArray();
                    for (int i = 0; i < size; i++) {
                        // An entry whose JSON fails to build is skipped, and the rest are still
                        // sent.
                        try {
                            JSONObject giftJson = new JSONObject();
                            int giftId = mSentPresentMultiCache.keyAt(i);
                            int giftNumber = mSentPresentMultiCache.get(giftId);
                            giftJson.put("giftId", giftId);
                            giftJson.put("number", giftNumber);
                            pendingMultiSendGifts.put(giftJson);
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                    OnMultiSendGiftListener listener = mListener;
                    if (listener != null) {
                        // obj is set only by the flush in reset, where the current id is already
                        // null. A scheduled report carries no obj and uses the current id.
                        listener.onMultiSend(pendingMultiSendGifts, msg.obj != null ? (String) msg.obj : mCurrentTaskId);
                    }
                    mSentPresentMultiCache.clear();
                }
            } else if (msg.what == MSG_MULTI_SEND_GIFT_RESET) {
                mSentPresentMultiCache.clear();
            } else if (msg.what == MSG_MULTI_SEND_GIFT_CLEAR_COMBO) {
                String taskId = (String) msg.obj;
                int giftId = msg.arg1;
                int count = msg.arg2;
                synchronized (mPresentComboHitsCache) {
                    SparseIntArray components = mPresentComboHitsCache.get(taskId);
                    if (components != null) {
                        int currCount = components.get(giftId);
                        // Deletes the count only if no hit has raised it since this expiry was
                        // scheduled.
                        if (currCount == count) {
                            components.delete(giftId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a queue for every gift in the response, even one with no rewards, then adds its
     * non-null rewards in order.
     */
    public void offerOwnReward(MultiSendGiftsResponseEntity reward) {
        ArrayList<SketchyPresentMultiMessageEntity> gifts = reward.getGifts();
        if (gifts != null) {
            for (SketchyPresentMultiMessageEntity gift : gifts) {
                int giftId = gift.getGiftId();
                LinkedBlockingQueue<RewardEntity> notDisplayedReward = mNotDisplayedRewards.get(giftId);
                if (notDisplayedReward == null) {
                    notDisplayedReward = new LinkedBlockingQueue<>();
                    mNotDisplayedRewards.put(giftId, notDisplayedReward);
                }
                List<RewardEntity> rewards = gift.getReward();
                if (rewards != null && rewards.size() > 0) {
                    for (RewardEntity re : rewards) {
                        if (re != null) {
                            notDisplayedReward.offer(re);
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the oldest unshown reward for the gift, or null if none is waiting.
     */
    public RewardEntity pollOwnReward(int giftId) {
        LinkedBlockingQueue<RewardEntity> rewards = mNotDisplayedRewards.get(giftId);
        return rewards == null ? null : rewards.poll();
    }

    /**
     * Called on the handler's looper thread with the summed totals and their task id.
     */
    public interface OnMultiSendGiftListener {
        void onMultiSend(JSONArray gifts, String taskId);
    }
}
