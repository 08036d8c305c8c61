/*
 * Batches gift sends in a live room so that repeated sends of the same gift to the same mic users
 * go out as one request, and tracks per-gift combo hit counts and rewards from the responses.
 * Callers set the current lead and duet deputy users and a task tag, then call multiSend; each
 * accepted send is posted to a handler on the superclass looper, which merges it into a per-gift
 * cache and schedules one flush after the configured interval. The flush builds gift and recipient
 * JSON arrays and passes them to the listener. Responses come back through
 * syncGiftsLastHitsAndOfferOwnRewards, which advances combo counts, schedules their expiry on the
 * same handler, and queues rewards for pollOwnReward.
 */
package com.pelnoren.chunk.controller.activity.room.observable;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.chunk.app.tools.memory.track.UpdatableVariationalTrackObservable;
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomSendGiftMode;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MultiSendGiftsResponseEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.SendGiftCacheEntity;
import com.pelnoren.chunk.model.room.SendGiftHitsCacheEntity;
import com.pelnoren.chunk.model.room.SendGiftsResponseUserEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomSendGiftMode.SEND_ALL_MIC;
import static com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC;
import static com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC;

/**
 * 房间礼物发送
 */
public class RoomSendGiftObservable<Tag> extends UpdatableVariationalTrackObservable<RoomGiftSendCacheEntity> {

    /**
     * Current lead mic user; volatile because it is written by callers and read on the handler
     * thread when send targets and user ids are resolved.
     */
    private volatile MicQueueUserEntity mCurrentLeadMicUser;

    /**
     * Current duet deputy user, read the same way as the lead user; null means there is no deputy
     * to send to.
     */
    private volatile CurrentDuetDeputyUserEntity mCurrentDuetDeputyUser;

    /**
     * Tag of the current mic task; appends are accepted only while their tag equals this one, so
     * null (after reset) blocks every append.
     */
    private volatile Tag mCurrentTag;

    /**
     * Rewards per gift id, queued by syncGiftsLastHitsAndOfferOwnRewards and removed one at a time
     * by pollOwnReward.
     */
    private final SparseArray<LinkedBlockingQueue<RewardEntity>> mNotDisplayedRewards;

    /**
     * Delay in milliseconds from the first append of a batch to its flush.
     */
    private final long mMultiSendGiftInterval;

    /**
     * Recipients reported with each flush; capacity 16, so offer drops a user once 16 are queued.
     */
    private final LinkedBlockingQueue<SendGiftsResponseUserEntity> mCurrentSendUserInfo;

    private OnMultiSendGiftListener<Tag> mListener;

    /**
     * Duet id stamped onto each new batched entry; set by setDuetUserInfo.
     */
    private String duetId;

    /**
     * Pending batched sends keyed by gift id; each value pairs an entry list with its own lock,
     * and the whole cache is cleared after a flush or reset.
     */
    private final SparseArray<ConcurrentSendGiftCacheEntities> mSentPresentMultiCache;

    /**
     * Message codes handled by InnerHandler: flush the batch, merge one send, discard the batch,
     * and expire a combo entry.
     */
    private final static int MSG_MULTI_SEND_GIFT_COMPLETED = 1;

    private final static int MSG_MULTI_SEND_GIFT_APPEND = 2;

    private final static int MSG_MULTI_SEND_GIFT_RESET = 3;

    private final static int MSG_MULTI_SEND_GIFT_CLEAR_COMBO = 4;

    /**
     * Combo hit entries keyed by tag, then by gift id; every access is inside synchronized
     * (mHitsCache).
     */
    private final ConcurrentHashMap<String, SparseArray<ArrayList<SendGiftHitsCacheEntity>>> mHitsCache;

    /**
     * Batching handler; null until onLooperPrepared and again after release, and multiSend returns
     * false while it is null.
     */
    private Handler mMultiSendGiftHandler;

    /**
     * poolSize, initialDelay and period go to the superclass with a fixed thread name; the
     * multi-send interval is kept for scheduling flushes.
     */
    public RoomSendGiftObservable(int poolSize, long initialDelay, long period, long multiSendGiftInterval) {
        super(poolSize, initialDelay, period, "pa-gms-gift-dispatcher-r");
        mMultiSendGiftInterval = multiSendGiftInterval;
        mNotDisplayedRewards = new SparseArray<>();
        mCurrentSendUserInfo = new LinkedBlockingQueue<>(16);
        mSentPresentMultiCache = new SparseArray<>();
        mHitsCache = new ConcurrentHashMap<>();
    }

    /**
     * Returns 0 when no element is tracked for the gift id.
     */
    public long getGiftPrice(int giftId) {
        RoomGiftSendCacheEntity element = getElement(giftId);
        return element == null ? 0 : element.getPrice();
    }

    public RoomGiftSendCacheEntity provideElement(int giftId) {
        return getElement(giftId);
    }

    public void setCurrentMicTaskId(Tag Tag) {
        // Switching to a new mic task drops batched sends that belong to the old task, on the
        // handler thread, which owns them.
        mCurrentTag = Tag;
        Handler handler = mMultiSendGiftHandler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_MULTI_SEND_GIFT_RESET);
        } else {
            // With no handler yet, or after release, the cache is cleared directly on the caller's
            // thread.
            mSentPresentMultiCache.clear();
        }
    }

    /**
     * Drops pending batches and recipients, then makes the new lead user the only recipient; a
     * null user leaves the recipient list empty.
     */
    public void setLeadMicUserInfo(MicQueueUserEntity userInfo) {
        mSentPresentMultiCache.clear();
        mCurrentSendUserInfo.clear();
        mCurrentLeadMicUser = userInfo;
        if (userInfo != null) {
            mCurrentSendUserInfo.offer(new SendGiftsResponseUserEntity(userInfo.getUserId(), userInfo.getNickname()));
        }
    }

    /**
     * Updates the deputy in three steps: drop pending deputy-mode entries that isSameSinger
     * rejects for the new user, drop the old deputy from the recipients, then add the new deputy
     * if absent. Example: lead 10, old deputy 20, new deputy 30 gives recipients 10 and 30.
     */
    public void setDuetUserInfo(CurrentDuetDeputyUserEntity userInfo) {
        if (userInfo != null) {
            duetId = userInfo.getDuetId();
        } else {
            duetId = null;
        }
        CurrentDuetDeputyUserEntity previous = mCurrentDuetDeputyUser;
        mCurrentDuetDeputyUser = userInfo;
        boolean containsUserInfo = false;
        for (int i = 0; i < mSentPresentMultiCache.size(); i++) {
            ConcurrentSendGiftCacheEntities entities = mSentPresentMultiCache.valueAt(i);
            ReentrantLock lock = entities.mLock;
            List<SendGiftCacheEntity> sent = entities.mEntities;
            lock.lock();
            try {
                Iterator<SendGiftCacheEntity> iterator = sent.iterator();
                while (iterator.hasNext()) {
                    SendGiftCacheEntity entity = iterator.next();
                    // Only deputy-mode entries are checked; lead and all-mic entries stay in the
                    // batch.
                    if (entity.getSendMode() == SEND_DEPUTY_MIC) {
                        if (!entity.isSameSinger(userInfo))
                            iterator.remove();
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        // Runs only when the deputy changed or was removed; the old deputy stays a recipient if
        // the same user is also the lead.
        if (previous != null && (userInfo == null || previous.getUserId() != userInfo.getUserId())) {
            MicQueueUserEntity lead = mCurrentLeadMicUser;
            Iterator<SendGiftsResponseUserEntity> users = mCurrentSendUserInfo.iterator();
            while (users.hasNext()) {
                SendGiftsResponseUserEntity user = users.next();
                if (user.getId() == previous.getUserId() && (lead == null || lead.getUserId() != previous.getUserId()))
                    users.remove();
            }
        }

        // mCurrentDuetDeputyUser was just set to userInfo, so userInfo is non-null inside this
        // block.
        if (mCurrentDuetDeputyUser != null) {
            LinkedBlockingQueue<SendGiftsResponseUserEntity> sendUsers = mCurrentSendUserInfo;
            for (SendGiftsResponseUserEntity entity : sendUsers) {
                if (entity.getId() == userInfo.getUserId()) {
                    containsUserInfo = true;
                    break;
                }
            }
            if (!containsUserInfo)
                mCurrentSendUserInfo.offer(new SendGiftsResponseUserEntity(userInfo.getUserId(), userInfo.getNickname()));
        }
    }

    public void setListener(OnMultiSendGiftListener<Tag> listener) {
        mListener = listener;

    }

    /**
     * The send count is the number of current mic targets found by checkSendTargetAndSendCount in
     * non-update mode: 0, 1 or 2.
     */
    public boolean multiSend(RoomGiftSendCacheEntity entity, Tag Tag) {
        int online = checkSendTargetAndSendCount(entity, false);
        return multiSend(entity, online, Tag);
    }

    /**
     * Rejects the send when count is not positive, the entity is null, a deputy-mode send has no
     * current deputy or no deputy on the entity, the tag differs from the current one, or there is
     * no handler. Otherwise it posts an append carrying entity, count and tag, and returns true;
     * merging happens later on the handler thread.
     */
    public boolean multiSend(RoomGiftSendCacheEntity entity, int count, Tag tag) {
        boolean invalidDuetTarget = entity != null && entity.getSendMode_2() == SEND_DEPUTY_MIC
                && (mCurrentDuetDeputyUser == null || entity.getDeputyUser() == null);
        Handler handler = mMultiSendGiftHandler;
        if (count > 0 && entity != null && !invalidDuetTarget && mCurrentTag != null && mCurrentTag.equals(tag)
                && handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_MULTI_SEND_GIFT_APPEND, new Object[]{entity, count, tag}));
            return true;
        }
        return false;
    }

    /**
     * Besides the superclass stop, drops queued appends and the scheduled flush, then posts a
     * reset, so the pending batch is discarded unsent.
     */
    @Override
    public void stopTracks() {
        super.stopTracks();
        Handler handler = mMultiSendGiftHandler;
        if (handler != null) {
            handler.removeMessages(MSG_MULTI_SEND_GIFT_APPEND);
            handler.removeMessages(MSG_MULTI_SEND_GIFT_COMPLETED);
            handler.sendEmptyMessage(MSG_MULTI_SEND_GIFT_RESET);
        }
    }

    /**
     * If a flush is scheduled, runs it now instead of after the interval; with none scheduled
     * nothing is sent.
     */
    public void complete() {
        super.stopTracks();
        Handler handler = mMultiSendGiftHandler;
        if (handler != null && handler.hasMessages(MSG_MULTI_SEND_GIFT_COMPLETED)) {
            handler.removeMessages(MSG_MULTI_SEND_GIFT_COMPLETED);
            handler.sendEmptyMessage(MSG_MULTI_SEND_GIFT_COMPLETED);
        }
    }

    /**
     * Clears the current tag so later appends are rejected. If a flush was pending, it is reposted
     * at once with the old tag as its payload, because the listener would otherwise receive the
     * now-null current tag.
     */
    @Override
    public void reset() {
        super.reset();
        Tag tag = mCurrentTag;
        mCurrentTag = null;
        Handler handler = mMultiSendGiftHandler;
        if (handler != null && handler.hasMessages(MSG_MULTI_SEND_GIFT_COMPLETED)) {
            handler.removeMessages(MSG_MULTI_SEND_GIFT_APPEND);
            handler.removeMessages(MSG_MULTI_SEND_GIFT_COMPLETED);
            handler.sendMessage(Message.obtain(handler, MSG_MULTI_SEND_GIFT_COMPLETED, tag));
        }
        // Queued rewards are discarded, so pollOwnReward returns null until new responses arrive.
        mNotDisplayedRewards.clear();
    }

    /**
     * The field is nulled first so concurrent callers stop posting; all queued messages are
     * removed, and a reset is posted so the cache is cleared on the handler thread.
     */
    @Override
    public void release() {
        Handler handler = mMultiSendGiftHandler;
        mMultiSendGiftHandler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_MULTI_SEND_GIFT_RESET);
        }
        super.release();
    }

    @Override
    protected int calculateUpdateCount(RoomGiftSendCacheEntity newEntity) {
        return checkSendTargetAndSendCount(newEntity, true);
    }

    /**
     * Returns how many mic users a send reaches and rewrites the entity's targets when they no
     * longer match the host. Example: a lead-mode entity whose task id differs from the host
     * lead's is converted to all-mic on the current users; with a lead and a deputy present it
     * returns 2, or 0 when update is true.
     */
    private int checkSendTargetAndSendCount(RoomGiftSendCacheEntity finalEntity, boolean update) {
        RoomSendGiftMode mode = finalEntity.getSendMode_2();
        MicQueueUserEntity hostLeadMicUser = mCurrentLeadMicUser;
        CurrentDuetDeputyUserEntity hostDeputyMicUser = mCurrentDuetDeputyUser;
        switch (mode) {
            case SEND_DEPUTY_MIC:
                CurrentDuetDeputyUserEntity deputyMicUser = finalEntity.getDeputyUser();
                // Same deputy user: the send stays deputy-only, and the entity takes the host's
                // deputy when the duet ids differ.
                if (hostDeputyMicUser != null && deputyMicUser != null && hostDeputyMicUser.getUserId() == deputyMicUser.getUserId()) {
                    if (!TextUtils.equals(hostDeputyMicUser.getDuetId(), deputyMicUser.getDuetId()))
                        finalEntity.setDeputyUser(hostDeputyMicUser);
                    return 1;
                }
                finalEntity.setLeadMic(hostLeadMicUser);
                finalEntity.setDeputyUser(hostDeputyMicUser);
                finalEntity.setSendMode(RoomSendGiftMode.SEND_ALL_MIC);
                // Without a current lead user the count is 0, even if a deputy is present.
                if (!update && hostLeadMicUser != null)
                    return hostDeputyMicUser != null ? 2 : 1;
                return 0;
            case SEND_LEAD_MIC:
                MicQueueUserEntity entityLeadMicUser = finalEntity.getLeadMic();
                if (hostLeadMicUser != null && entityLeadMicUser != null && TextUtils.equals(hostLeadMicUser.getTaskId(), entityLeadMicUser.getTaskId())) {
                    return 1;
                }
                finalEntity.setLeadMic(hostLeadMicUser);
                finalEntity.setDeputyUser(hostDeputyMicUser);
                finalEntity.setSendMode(RoomSendGiftMode.SEND_ALL_MIC);
                if (!update && hostLeadMicUser != null)
                    return hostDeputyMicUser != null ? 2 : 1;
                return 0;
            // A matching all-mic send refreshes both targets and counts 2 with a deputy, 1
            // without, in update mode too.
            case SEND_ALL_MIC:
                entityLeadMicUser = finalEntity.getLeadMic();
                if (hostLeadMicUser != null && entityLeadMicUser != null && TextUtils.equals(hostLeadMicUser.getTaskId(), entityLeadMicUser.getTaskId())) {
                    finalEntity.setLeadMic(hostLeadMicUser);
                    finalEntity.setDeputyUser(hostDeputyMicUser);
                    return hostDeputyMicUser != null ? 2 : 1;
                }
                finalEntity.setLeadMic(hostLeadMicUser);
                finalEntity.setDeputyUser(hostDeputyMicUser);
                if (!update && hostLeadMicUser != null)
                    return hostDeputyMicUser != null ? 2 : 1;
                return 0;
            default:
                finalEntity.setLeadMic(hostLeadMicUser);
                finalEntity.setDeputyUser(hostDeputyMicUser);
                finalEntity.setSendMode(RoomSendGiftMode.SEND_ALL_MIC);
                if (!update && hostLeadMicUser != null)
                    return hostDeputyMicUser != null ? 2 : 1;
                return 0;
        }
    }


    /**
     * Elements match by gift id alone; a null on either side never matches.
     */
    @Override
    protected boolean isSameElement(RoomGiftSendCacheEntity entity, RoomGiftSendCacheEntity newEntity) {
        return entity != null && newEntity != null && newEntity.getGiftId() == entity.getGiftId();
    }

    /**
     * Runs on the superclass looper; batch merging, flushing, resetting and combo expiry all
     * happen here in message order.
     */
    private class InnerHandler extends Handler {

        private InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MULTI_SEND_GIFT_APPEND) {
                Object[] params = (Object[]) msg.obj;
                if (params == null || params.length != 3) return;
                RoomGiftSendCacheEntity entity = (RoomGiftSendCacheEntity) params[0];
                int online = (int) params[1];
                Object tag = params[2];
                // The tag is checked again because the current task may have changed between
                // posting and handling.
                if (mCurrentTag != null && mCurrentTag.equals(tag)) {
                    ConcurrentSendGiftCacheEntities sendGiftCacheEntities = mSentPresentMultiCache.get(entity.getGiftId());
                    // User ids are -1 when the role is absent or excluded by the send mode; with
                    // the send mode they form the key for merging. Example: a deputy-mode send
                    // gets lead id -1.
                    int hostLeadUserId = mCurrentLeadMicUser != null && entity.getSendMode_2() != SEND_DEPUTY_MIC && entity.getLeadMic() != null
                            ? entity.getLeadMic().getUserId() : -1;
                    int hostDeputyUserId = mCurrentDuetDeputyUser != null && entity.getSendMode_2() != SEND_LEAD_MIC && entity.getDeputyUser() != null
                            ? entity.getDeputyUser().getUserId() : -1;
                    ReentrantLock lock = null;
                    List<SendGiftCacheEntity> sent = null;
                    boolean added = false;
                    if (sendGiftCacheEntities != null) {
                        lock = sendGiftCacheEntities.mLock;
                        sent = sendGiftCacheEntities.mEntities;
                        if (sent != null) {
                            lock.lock();
                            try {
                            // Matching entries gain this send's count. Example: two all-mic
                            // appends of gift 5 for lead 10 and deputy 20, count 2 each, leave one
                            // entry with number 4.
                            for (SendGiftCacheEntity sentEntity : sent) {
                                if (sentEntity.getSendMode() == entity.getSendMode_2()
                                        && hostLeadUserId == sentEntity.getUserA()
                                        && hostDeputyUserId == sentEntity.getUserB()) {
                                    added = true;
                                    sentEntity.setNumber(sentEntity.getNumber() + online);
                                }
                            }
                            } finally {
                                lock.unlock();
                            }
                        }
                    }

                    if (!added) {
                        // The first send of a gift creates the list and its lock, and the new pair
                        // is stored in the cache under the gift id.
                        if (sendGiftCacheEntities == null || sent == null) {
                            lock = new ReentrantLock();
                            sent = Collections.synchronizedList(new ArrayList<SendGiftCacheEntity>());
                            sendGiftCacheEntities = new ConcurrentSendGiftCacheEntities(lock, sent);
                        }
                        lock.lock();
                        try {
                            sent.add(new SendGiftCacheEntity(hostLeadUserId, hostDeputyUserId, entity.getSendMode_2(), duetId, online));
                            mSentPresentMultiCache.put(entity.getGiftId(), sendGiftCacheEntities);
                        } finally {
                            lock.unlock();
                        }
                    }
                    // A flush is scheduled only if none is pending, so the interval runs from the
                    // first append of a batch. Example: interval 3000 ms, appends at 0 and 2000
                    // ms, both flushed at 3000 ms.
                    if (!hasMessages(MSG_MULTI_SEND_GIFT_COMPLETED)) {
                        sendEmptyMessageDelayed(MSG_MULTI_SEND_GIFT_COMPLETED, mMultiSendGiftInterval);
                    }
                }
            } else if (msg.what == MSG_MULTI_SEND_GIFT_COMPLETED) {
                int count = mSentPresentMultiCache.size();
                if (count > 0) {
                    JSONArray giftList = new JSONArray();
                    JSONArray users = new JSONArray();
                    for (int i = 0; i < count; i++) {
                        // Stops early if the cache now has fewer entries than counted at the start
                        // of the loop.
                        if (i >= mSentPresentMultiCache.size()) break;
                        int giftId = mSentPresentMultiCache.keyAt(i);
                        ConcurrentSendGiftCacheEntities cacheEntities = mSentPresentMultiCache.get(giftId);

                        cacheEntities.mLock.lock();
                        try {
                        for (SendGiftCacheEntity cacheEntity : cacheEntities.mEntities) {
                            JSONObject giftObject = new JSONObject();
                            JSONArray sendUser = new JSONArray();
                            try {
                                giftObject.put("giftId", giftId);
                                giftObject.put("number", cacheEntity.getNumber());
                                if (cacheEntity.getSendMode() != null)
                                    giftObject.put("sendMode", cacheEntity.getSendMode().serverValue);
                                if (!TextUtils.isEmpty(cacheEntity.getDuetId()))
                                    giftObject.put("duetId", cacheEntity.getDuetId());
                                if (cacheEntity.getUserA() > 0)
                                    sendUser.put(cacheEntity.getUserA());
                                if (cacheEntity.getUserB() > 0)
                                    sendUser.put(cacheEntity.getUserB());
                                if (sendUser.length() > 0)
                                    giftObject.put("users", sendUser);
                                // If a put throws JSONException, this entry is left out of
                                // giftList.
                                giftList.put(giftObject);
                            } catch (JSONException e) {
                            }
                        }
                        } finally {
                            cacheEntities.mLock.unlock();
                        }
                        LinkedBlockingQueue<SendGiftsResponseUserEntity> sendUsers = mCurrentSendUserInfo;
                        for (SendGiftsResponseUserEntity sendUserInfo : sendUsers) {
                            users.put(sendUserInfo.toJsonObject());
                        }
                    }
                    // The tag from a reset-posted flush takes priority over the current tag; the
                    // cache is cleared only after the listener returns, and only when it was
                    // non-empty.
                    OnMultiSendGiftListener<Tag> listener = mListener;
                    if (listener != null)
                        listener.onMultiSend(giftList, users, msg.obj != null ? (Tag) msg.obj : mCurrentTag);
                    mSentPresentMultiCache.clear();
                }
            } else if (msg.what == MSG_MULTI_SEND_GIFT_RESET) {
                mSentPresentMultiCache.clear();
            } else if (msg.what == MSG_MULTI_SEND_GIFT_CLEAR_COMBO) {
                Object[] params = (Object[]) msg.obj;
                if (params == null || params.length != 3) return;
                SketchyPresentMultiMessageEntity entity = (SketchyPresentMultiMessageEntity) params[0];
                int lastHits = (int) params[1];
                String tag = (String) params[2];
                synchronized (mHitsCache) {
                    SparseArray<ArrayList<SendGiftHitsCacheEntity>> listSparseArray = mHitsCache.get(tag);
                    if (listSparseArray != null) {
                        ArrayList<SendGiftHitsCacheEntity> sendEntities = listSparseArray.get(entity.getGiftId());
                        if (sendEntities != null) {
                            Iterator<SendGiftHitsCacheEntity> itr = sendEntities.iterator();
                            while (itr.hasNext()) {
                                SendGiftHitsCacheEntity item = itr.next();
                                if (TextUtils.equals(entity.getSendMode(), item.getSendMode())) {
                                    if (TextUtils.equals(item.getSendMode(), SEND_ALL_MIC.serverValue)) {
                                        if (lastHits == item.getLastHits())
                                            itr.remove();
                                    } else if (TextUtils.equals(item.getSendMode(), SEND_LEAD_MIC.serverValue)) {
                                        // Lead-mode entries also match on the first user id of the
                                        // message, deputy-mode entries on that id plus the duet
                                        // id.
                                        if (item.getUserA() == entity.getUsers()[0] && lastHits == item.getLastHits())
                                            itr.remove();
                                    } else if (TextUtils.equals(item.getSendMode(), SEND_DEPUTY_MIC.serverValue)) {
                                        if (item.getUserB() == entity.getUsers()[0]
                                                && TextUtils.equals(item.getDuetId(), entity.getDuetId())
                                                && lastHits == item.getLastHits())
                                            itr.remove();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each gift in a response, finds the combo entry for this tag, gift and send mode (plus
     * lead user, or deputy user and duet id), sets the gift's lastHits to the stored total and
     * advances the total by the gift's number. Example: a stored total of 3 plus a gift of number
     * 2 gives lastHits 3 and a new total of 5.
     */
    public void syncGiftsLastHitsAndOfferOwnRewards(String tag, MultiSendGiftsResponseEntity entity) {
        if (entity == null) return;
        ArrayList<SketchyPresentMultiMessageEntity> gifts = entity.getGifts();
        if (gifts == null || gifts.size() == 0)
            return;
        final long send_time = entity.getSendTime();

        // Shares this lock with the combo-expiry handler so totals and removals do not interleave.
        synchronized (mHitsCache) {
            Handler handler = mMultiSendGiftHandler;
            SparseArray<ArrayList<SendGiftHitsCacheEntity>> listSparseArray = mHitsCache.get(tag);
            if (listSparseArray == null) {
                listSparseArray = new SparseArray<>();
                mHitsCache.put(tag, listSparseArray);
            }
            OnMultiSendGiftListener<Tag> listener = mListener;
            for (SketchyPresentMultiMessageEntity item : gifts) {
                int giftId = item.getGiftId();
                ArrayList<SendGiftHitsCacheEntity> sendEntities = listSparseArray.get(giftId);
                boolean findLastHits = false;
                int hitDestinationValue = 0;
                if (sendEntities != null) {
                    for (SendGiftHitsCacheEntity sendEntity : sendEntities) {
                        if (TextUtils.equals(item.getSendMode(), sendEntity.getSendMode())) {
                            if (TextUtils.equals(sendEntity.getSendMode(), SEND_ALL_MIC.serverValue)) {
                                item.setLastHits(sendEntity.getLastHits());
                                int number = item.getNumber();
                                hitDestinationValue = sendEntity.getLastHits() + number;
                                sendEntity.setLastHits(hitDestinationValue);
                            } else if (TextUtils.equals(sendEntity.getSendMode(), SEND_LEAD_MIC.serverValue)) {
                                // Entries stored without a lead user id (-1) never match lead-mode
                                // gifts; the deputy branch applies the same rule to the deputy id.
                                if (sendEntity.getUserA() == -1 || sendEntity.getUserA() != item.getUsers()[0])
                                    continue;
                                item.setLastHits(sendEntity.getLastHits());
                                int number = item.getNumber();
                                hitDestinationValue = sendEntity.getLastHits() + number;
                                sendEntity.setLastHits(hitDestinationValue);
                            } else {
                                if (sendEntity.getUserB() == -1 || sendEntity.getUserB() != item.getUsers()[0] ||
                                        !TextUtils.equals(item.getDuetId(), sendEntity.getDuetId()))
                                    continue;
                                item.setLastHits(sendEntity.getLastHits());
                                int number = item.getNumber();
                                hitDestinationValue = sendEntity.getLastHits() + number;
                                sendEntity.setLastHits(hitDestinationValue);
                            }
                            findLastHits = true;
                        }
                    }
                }

                // With no match, a new entry is added and the gift's lastHits is 0, so the
                // scheduled clear value is just the gift's number.
                if (sendEntities == null || !findLastHits) {
                    if (sendEntities == null) {
                        sendEntities = new ArrayList<>();
                    }
                    sendEntities.add(new SendGiftHitsCacheEntity(item.getUsers(), item.getSendMode(), item.getNumber(), item.getDuetId()));
                    item.setLastHits(0);
                    hitDestinationValue = item.getNumber();
                    listSparseArray.put(giftId, sendEntities);
                }

                // Each gift schedules its own expiry with the total it reached; with no handler
                // nothing is scheduled, so entries are not expired.
                if (handler != null)
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_MULTI_SEND_GIFT_CLEAR_COMBO, new Object[]{item, hitDestinationValue, tag}), REMOVE_TIME);

                // A reward queue is created for each gift id even when the response carries no
                // rewards.
                LinkedBlockingQueue<RewardEntity> queue = mNotDisplayedRewards.get(item.getGiftId());
                if (queue == null) {
                    queue = new LinkedBlockingQueue<>();
                    mNotDisplayedRewards.put(item.getGiftId(), queue);
                }
                List<RewardEntity> rewardEntities = item.getReward();
                if (rewardEntities != null && rewardEntities.size() > 0) {
                    for (RewardEntity rewardEntity : rewardEntities) {
                        if (rewardEntity != null) {
                            queue.offer(rewardEntity);
                            // The listener is told once per non-null reward, with the current tag
                            // and the response's send time.
                            if (listener != null)
                                listener.onReceivedMultiSendReward(mCurrentTag, rewardEntity, send_time);
                        }
                    }
                }
            }
        }
    }

    /**
     * Until this runs there is no handler, so multiSend returns false and setCurrentMicTaskId
     * clears the cache directly.
     */
    @Override
    protected void onLooperPrepared(Looper looper) {
        mMultiSendGiftHandler = new InnerHandler(looper);
    }

    /**
     * Pairs a gift's entry list with the lock taken by every iteration and change of that list.
     */
    private static class ConcurrentSendGiftCacheEntities {

        private final List<SendGiftCacheEntity> mEntities;

        private final ReentrantLock mLock;

        public ConcurrentSendGiftCacheEntities(ReentrantLock lock, List<SendGiftCacheEntity> entities) {
            mEntities = entities;
            mLock = lock;
        }
    }

    /**
     * 多人礼物结束消息
     */
    public interface OnMultiSendGiftListener<Tag> {
        /**
         * Receives one flushed batch: a gift object per cached entry, the recipient users, and the
         * tag the batch belongs to.
         */
        void onMultiSend(JSONArray gifts, JSONArray users, Tag Tag);

        /**
         * Called once for each non-null reward in a send response, with the current tag.
         */
        void onReceivedMultiSendReward(Tag tag, RewardEntity entity, long send_time);
    }

    /**
     * Removes and returns the oldest queued reward for the gift, or null when the gift has no
     * queue or its queue is empty.
     */
    public RewardEntity pollOwnReward(int giftId) {
        LinkedBlockingQueue<RewardEntity> rewardEntities = mNotDisplayedRewards.get(giftId);
        return rewardEntities == null ? null : rewardEntities.poll();
    }
}
