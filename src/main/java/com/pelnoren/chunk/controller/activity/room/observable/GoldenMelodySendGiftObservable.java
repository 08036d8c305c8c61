/*
 * Batches repeated gift sends into one listener callback and tracks per-sender combo counts and
 * pending rewards. `multiSend` posts an append message to `InnerHandler`, which is built on the
 * looper passed to `onLooperPrepared`. The handler adds each count to `mSentPresentMultiCache` and
 * schedules a single completion after `mMultiSendGiftInterval`. That completion turns the counts
 * into a JSON array of giftId/number pairs for `onMultiSend`. Sends count only while their tag
 * equals `mCurrentTag`, which `setCurrentMicTaskId` sets. Separately,
 * `syncGiftsLastHitsAndOfferOwnRewards` keeps running combo totals per sender and gift under a
 * lock, schedules their clearing, and queues rewards per gift for `pollOwnReward`.
 */
package com.pelnoren.chunk.controller.activity.room.observable;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.pelnoren.chunk.app.tools.memory.track.UpdatableVariationalTrackObservable;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiSendGiftsResponseEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodySendGiftObservable<Tag> extends UpdatableVariationalTrackObservable<ImagePresentEntity> {

    /**
     * `onMultiSend` receives one finished batch; `onReceivedMultiSendReward` fires once per
     * non-null reward in a synced response.
     */
    public interface OnMultiSendGiftListener<Tag> {
        void onMultiSend(JSONArray sendGiftArray, Tag taskTag);

        void onReceivedMultiSendReward(Tag taskTag, RewardEntity entity, long sendTime);
    }

    /**
     * Message codes for `InnerHandler`: finish a batch, add to a batch, clear batch counts, and
     * clear one sender's combo for one gift.
     */
    private final int MSG_MULTI_SEND_GIFT_COMPLETED = 1;
    private final int MSG_MULTI_SEND_GIFT_APPEND = 2;
    private final int MSG_MULTI_SEND_GIFT_RESET = 3;
    private final int MSG_MULTI_SEND_GIFT_CLEAR_COMBO = 4;

    /**
     * Gift id to the total count added in the current batch; while a handler exists it is changed
     * on the handler thread.
     */
    private final SparseIntArray mSentPresentMultiCache = new SparseIntArray();
    /**
     * Sender to (gift id to running combo total), guarded by synchronizing on this map, because
     * the handler thread also deletes entries.
     */
    private final HashMap<String, SparseIntArray> mPresentComboHitsCache;//连击数的缓存记录
    /**
     * Gift id to rewards not yet taken by `pollOwnReward`.
     */
    private final SparseArray<LinkedBlockingQueue<RewardEntity>> mNotDisplayedRewards;//礼物的队列
    /**
     * Delay from the first append of a batch until that batch is reported.
     */
    private final long mMultiSendGiftInterval;

    /**
     * Volatile because caller threads write it and the handler thread reads it when checking tags.
     */
    private volatile Tag mCurrentTag;

    public GoldenMelodySendGiftObservable(int queueCapability, long dataKeepDuration, long removeIntervalTime, long multiSendGiftInterval) {
        super(queueCapability, dataKeepDuration, removeIntervalTime, "pa-gms-gift-dispatcher");
        mMultiSendGiftInterval = multiSendGiftInterval;
        mPresentComboHitsCache = new HashMap<>();
        mNotDisplayedRewards = new SparseArray<>();
    }

    private OnMultiSendGiftListener<Tag> mListener;

    @Override
    protected boolean isSameElement(ImagePresentEntity left, ImagePresentEntity right) {
        // Elements match by gift id, and a null on either side never matches.
        return left != null && right != null && right.getGiftId() == left.getGiftId();
    }

    /**
     * Gives 0 when no element with this gift id is held.
     */
    public long getGiftPrice(int giftId) {
        ImagePresentEntity element = getElement(giftId);
        if (element == null) {
            return 0;
        }
        return element.getPrice();
    }

    public ImagePresentEntity provideElement(int giftId) {
        return getElement(giftId);
    }

    /**
     * With a handler, clearing goes through the message queue so the cache is only touched on the
     * handler thread; otherwise it is cleared directly.
     */
    public void setCurrentMicTaskId(Tag tag) {
        mCurrentTag = tag;
        final Handler handler = mMultiSendGiftHandler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_MULTI_SEND_GIFT_RESET);
        } else {
            mSentPresentMultiCache.clear();
        }
    }

    public void setListener(OnMultiSendGiftListener<Tag> listener) {
        mListener = listener;
    }

    public boolean multiSend(ImagePresentEntity present, Tag taskTag) {
        return multiSend(present, 1, taskTag);
    }

    /**
     * Returns false for a null present, a tag other than `mCurrentTag`, or a handler not yet
     * created. For example, sending (gift 7, 2, t) and (gift 7, 3, t) within one interval gives
     * one `onMultiSend` with giftId 7 and number 5.
     */
    public boolean multiSend(ImagePresentEntity present, int sendCount, Tag taskTag) {
        if (present == null || mCurrentTag == null || !mCurrentTag.equals(taskTag)) {
            return false;
        }

        final int presentGiftId = present.getGiftId();

        final Handler handler = mMultiSendGiftHandler;
        if (handler != null) {
            final Message msgAppend = Message.obtain(handler, MSG_MULTI_SEND_GIFT_APPEND, presentGiftId, sendCount, taskTag);
            handler.sendMessage(msgAppend);
            return true;
        }

        return false;
    }

    @Override
    public void stopTracks() {
        super.stopTracks();

        // Pending appends and the pending completion are dropped, so the open batch is never
        // reported, and then its counts are cleared.
        final Handler handler = mMultiSendGiftHandler;
        if (handler != null) {
            handler.removeMessages(MSG_MULTI_SEND_GIFT_APPEND);
            handler.removeMessages(MSG_MULTI_SEND_GIFT_COMPLETED);
            handler.sendEmptyMessage(MSG_MULTI_SEND_GIFT_RESET);
        }
    }

    /**
     * Flush: if a completion is still pending, it is replaced with an immediate one so the batch
     * is reported now; with none pending, nothing is sent.
     */
    public void complete() {
        super.stopTracks();

        final Handler handler = mMultiSendGiftHandler;
        if (handler != null && handler.hasMessages(MSG_MULTI_SEND_GIFT_COMPLETED)) {
            handler.removeMessages(MSG_MULTI_SEND_GIFT_COMPLETED);
            handler.sendEmptyMessage(MSG_MULTI_SEND_GIFT_COMPLETED);
        }
    }

    /**
     * The tag is cleared first so later appends are rejected. A pending batch is flushed at once
     * carrying `lastTag`, because `mCurrentTag` is now null, while queued appends are discarded.
     */
    @Override
    public void reset() {
        super.reset();
        final Tag lastTag = mCurrentTag;
        mCurrentTag = null;

        final Handler handler = mMultiSendGiftHandler;
        if (handler != null && handler.hasMessages(MSG_MULTI_SEND_GIFT_COMPLETED)) {
            handler.removeMessages(MSG_MULTI_SEND_GIFT_APPEND);
            handler.removeMessages(MSG_MULTI_SEND_GIFT_COMPLETED);
            handler.sendMessage(Message.obtain(handler, MSG_MULTI_SEND_GIFT_COMPLETED, lastTag));
        }
        //清除之前的队列
        mNotDisplayedRewards.clear();
    }

    /**
     * The handler field is nulled first so later calls see no handler; all queued messages,
     * including combo clears, are removed before the reset is posted.
     */
    @Override
    public void release() {
        final Handler handler = mMultiSendGiftHandler;
        mMultiSendGiftHandler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_MULTI_SEND_GIFT_RESET);
        }

        super.release();
    }

    /**
     * For example, sender "a" with a stored combo of 3 for gift 5 and a response number of 2:
     * `lastHits` is set to 3, 5 is stored, and the clear message carries 5.
     */
    public void syncGiftsLastHitsAndOfferOwnRewards(String sender, MultiSendGiftsResponseEntity responseEntity) {
        if (responseEntity == null) {
            return;
        }
        final ArrayList<SketchyPresentMultiMessageEntity> multiGifts = responseEntity.getGifts();
        if (multiGifts == null || multiGifts.size() == 0) {
            return;
        }
        long sendTime = responseEntity.getSendTime();
        // The handler is read inside the lock; if it is null, combo totals are never scheduled for
        // clearing.
        synchronized (mPresentComboHitsCache) {
            final Handler handler = mMultiSendGiftHandler;
            SparseIntArray sparseIntArray = mPresentComboHitsCache.get(sender);
            if (sparseIntArray == null) {
                sparseIntArray = new SparseIntArray();
                mPresentComboHitsCache.put(sender, sparseIntArray);
            }

            OnMultiSendGiftListener<Tag> listener = mListener;
            for (SketchyPresentMultiMessageEntity multiGift : multiGifts) {
                final int giftId = multiGift.getGiftId();
                int lastHits = sparseIntArray.get(giftId, 0);
                multiGift.setLastHits(lastHits);
                final int number = multiGift.getNumber();
                final int lastHitsAndNumber = lastHits + number;
                sparseIntArray.put(giftId, lastHitsAndNumber);

                if (handler != null) {
                    Message msgClearCombo = Message.obtain(handler, MSG_MULTI_SEND_GIFT_CLEAR_COMBO, giftId, lastHitsAndNumber, sender);
                    handler.sendMessageDelayed(msgClearCombo, REMOVE_TIME);
                }
                // A queue is created for every gift in the response, even one without rewards.
                LinkedBlockingQueue<RewardEntity> blockingQueue = mNotDisplayedRewards.get(giftId);
                if (blockingQueue == null) {
                    blockingQueue = new LinkedBlockingQueue<>();
                    mNotDisplayedRewards.put(giftId, blockingQueue);
                }

                List<RewardEntity> rewards = multiGift.getReward();

                if (rewards != null && rewards.size() > 0) {
                    RewardEntity reward;
                    for (int i = 0, size = rewards.size(); i < size; i++) {
                        reward = rewards.get(i);
                        if (reward == null) {
                            continue;
                        }
                        blockingQueue.offer(reward);
                        if (listener != null) {
                            // The tag passed on is `mCurrentTag` at this moment, which is null
                            // after `reset`.
                            listener.onReceivedMultiSendReward(mCurrentTag, reward, sendTime);
                        }
                    }
                }
            }
        }
    }

    /**
     * Until this runs, `multiSend` returns false and `setCurrentMicTaskId` clears the cache on the
     * caller's thread.
     */
    @Override
    protected void onLooperPrepared(Looper looper) {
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
                final int giftId = msg.arg1;
                final int sendCount = msg.arg2;
                final Object tag = msg.obj;
                // The tag is checked again here because `mCurrentTag` may have changed after the
                // message was posted.
                if (mCurrentTag == null || !mCurrentTag.equals(tag)) {
                    return;
                }
                final int sentCount = mSentPresentMultiCache.get(giftId, 0);
                mSentPresentMultiCache.put(giftId, sentCount + sendCount);

                // Only the first append of a batch schedules completion, so later sends join that
                // window without extending it.
                if (!hasMessages(MSG_MULTI_SEND_GIFT_COMPLETED)) {
                    sendEmptyMessageDelayed(MSG_MULTI_SEND_GIFT_COMPLETED, mMultiSendGiftInterval);
                }
            } else if (msg.what == MSG_MULTI_SEND_GIFT_COMPLETED) {
                final int count = mSentPresentMultiCache.size();
                JSONArray array;
                // An empty cache, such as after a reset, produces no callback.
                if (count > 0) {
                    array = new JSONArray();
                    for (int i = 0; i < count; i++) {
                        // `JSONObject.put` declares `JSONException`, and an entry that fails is
                        // left out of the array.
                        try {
                            JSONObject object = new JSONObject();
                            final int key = mSentPresentMultiCache.keyAt(i);
                            final int value = mSentPresentMultiCache.get(key);
                            object.put("giftId", key);
                            object.put("number", value);
                            array.put(object);
                        } catch (Exception e) {

                        }
                    }
                    OnMultiSendGiftListener<Tag> listener = mListener;
                    if (listener != null) {
                        // `msg.obj` is set only by `reset`, so otherwise the current tag is used.
                        listener.onMultiSend(array, msg.obj != null ? (Tag) msg.obj : mCurrentTag);
                    }
                    // Clearing here makes the next append start a new batch.
                    mSentPresentMultiCache.clear();
                }
            } else if (msg.what == MSG_MULTI_SEND_GIFT_RESET) {
                mSentPresentMultiCache.clear();
            } else if (msg.what == MSG_MULTI_SEND_GIFT_CLEAR_COMBO) {
                final String sender = (String) msg.obj;
                final int giftId = msg.arg1;
                final int number = msg.arg2;
                synchronized (mPresentComboHitsCache) {
                    SparseIntArray sparseIntArray = mPresentComboHitsCache.get(sender);
                    if (sparseIntArray != null) {
                        // Deletes only if the total still equals the one stored when this clear
                        // was scheduled. If another response raised gift 5 from 5 to 8 meanwhile,
                        // 8 ≠ 5 keeps the combo; a missing entry reads 0.
                        int last = sparseIntArray.get(giftId);
                        if (last == number) {//这个就是为了防止连着送的时候，总的连击线清空了。
                            //防止加连击数据途中，重复出现清空连击
                            sparseIntArray.delete(giftId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the gift has no queue or its queue is empty, since `poll` does not block.
     */
    public RewardEntity pollOwnReward(int giftId) {
        LinkedBlockingQueue<RewardEntity> blockingQueue = mNotDisplayedRewards.get(giftId);
        if (blockingQueue == null) {
            return null;
        }
        return blockingQueue.poll();
    }
}
