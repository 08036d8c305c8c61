/*
 * Parses the remind form of a mic singer change event into queue, previous-task, stream, seat and
 * singer extra info fields, and can write part of that state back out as JSON. Builder.build
 * parses the incoming message and returns null on any JSONException, and isValid applies the
 * queue, extra info and seat checks. isAddressChanged compares the parsed stream addresses with
 * the caller's local ones. getSubContentJson serializes only the counters, the previous task and
 * the queue.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.SingerExtraInfoEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicSingerChangedRemindMessage extends AbsRoomMessage {
    public static final String ACTION = "MIC_SINGER_CHANGED_REMIND";
    private static final int VERSION = 1;

    private volatile int checkBadName;
    private volatile int micQueueLen;
    private volatile ArrayList<MicQueueUserEntity> micQueue; //上麦序列
    private volatile LastTaskEntity oldTask;   //上一个麦上用户信息
    private volatile long currentTime;
    private volatile DecorationEntity pendant;
    private volatile StreamConfigEntity streamConfig;
    private volatile long micQueueUpdateTime;
    private volatile String pull;
    private volatile String push;
    private volatile List<VoiceSeatsUserEntity> seats;
    private volatile int streamIdentifier; // 当前推流标识
    private SingerExtraInfoEntity mSingerExtraInfo;

    private MicSingerChangedRemindMessage(int imIMVersion, JSONObject jsonObject) throws JSONException {
        super(imIMVersion, jsonObject);
        // content, micQueue, streamConfig and seats are required; a missing one throws and build
        // yields null.
        JSONObject content = jsonObject.getJSONObject("content");
        this.checkBadName = content.optInt("checkBadName");
        this.micQueueLen = content.optInt("micQueueLen");
        // A missing streamIdentifier defaults to 0 here, with no fallback to the send time.
        this.streamIdentifier = content.optInt("streamIdentifier", 0);
        this.currentTime = content.optLong("currentTime");
        this.micQueueUpdateTime = content.optLong("micQueueUpdateTime");

        // Queue order is kept; index 0 feeds the extra info lookup below.
        JSONArray jsonMicQueue = content.getJSONArray("micQueue");
        micQueue = new ArrayList<>(jsonMicQueue.length());
        for (int i = 0; i < jsonMicQueue.length(); i++) {
            micQueue.add(new MicQueueUserEntity(jsonMicQueue.getJSONObject(i)));
        }

        JSONObject jsonOldTask = content.optJSONObject("oldTask");
        if (jsonOldTask != null) {
            oldTask = new LastTaskEntity(jsonOldTask);
        }

        // Presence only; a non-object value hands null to DecorationEntity, which hasPendant
        // guards against by also calling assertSelfNonNull.
        if (content.has("pendant")) {
            pendant = new DecorationEntity(content.optJSONObject("pendant"));
        }

        streamConfig = new StreamConfigEntity(content.getJSONObject("streamConfig"));
        // Captured once from the config; isAddressChanged compares these copies for pull and push,
        // but reads the anchor and interact addresses live from streamConfig.
        this.push = streamConfig.getPushStream();
        this.pull = streamConfig.getPlayStream();

        // Entries failing assertSelfNonNull are skipped, so seats may be shorter than the JSON
        // array, but it is never null after parsing.
        seats = new ArrayList<>();
        JSONArray jsonSeatsQueue = content.getJSONArray("seats");
        int seatCount = jsonSeatsQueue.length();
        if (seatCount > 0) {
            for (int i = 0; i < seatCount; i++) {
                VoiceSeatsUserEntity voiceSeatsUserEntity = new VoiceSeatsUserEntity(jsonSeatsQueue.getJSONObject(i));
                if (voiceSeatsUserEntity.assertSelfNonNull()) {
                    seats.add(voiceSeatsUserEntity);
                }
            }
        }

        // Kept only if valid; with a non-empty queue and no valid extra info, isValid returns
        // false.
        if (micQueue != null && micQueue.size() > 0) {
            MicQueueUserEntity firstMicQueueUserEntity = micQueue.get(0);
            SingerExtraInfoEntity singerExtraInfoEntity = new SingerExtraInfoEntity(content, firstMicQueueUserEntity.getUserId(), firstMicQueueUserEntity.getLevel());
            if (singerExtraInfoEntity.assertSelfNonNull()) {
                mSingerExtraInfo = singerExtraInfoEntity;
            }
        }
    }

    /**
     * Path without JSON: content fields stay unset, so isValid fails on the null queue and
     * isAddressChanged returns false on the null config.
     */
    private MicSingerChangedRemindMessage(Builder builder) {
        super(builder, ACTION, VERSION);
    }

    public int getMicQueueLen() {
        return micQueueLen;
    }

    public boolean hasCheckBadName() {
        return checkBadName == 1;
    }

    public ArrayList<MicQueueUserEntity> getMicQueue() {
        return micQueue;
    }

    public LastTaskEntity getOldTask() {
        return oldTask;
    }

    public int getStreamIdentifier() {
        return streamIdentifier;
    }

    public DecorationEntity getPendant() {
        return pendant;
    }

    public String getPull() {
        return pull;
    }

    public String getPush() {
        return push;
    }

    public StreamConfigEntity getStreamConfig() {
        return streamConfig;
    }

    /**
     * Returns true if any of the five caller addresses differs from the message's.
     * TextUtils.equals treats two nulls as equal, so null against null counts as unchanged.
     * Example: local pull "a" against parsed pull "b" gives true even when the rest match.
     */
    public boolean isAddressChanged(String localPullAddress, String localPushAddress, String localAnchorAddress, String localInteract1Address, String localInteract2Address) {
        // Reads the volatile field once, so the null check and the three getter calls use the same
        // config object.
        StreamConfigEntity streamConfig = this.streamConfig;
        if (streamConfig == null) {
            return false;
        }
        boolean isPullChanged = !TextUtils.equals(localPullAddress, pull);
        boolean isPushChanged = !TextUtils.equals(localPushAddress, push);
        boolean isAnchorChanged;
        boolean isInteract1Changed;
        boolean isInteract2Changed;
        isAnchorChanged = !TextUtils.equals(localAnchorAddress, streamConfig.getAnchor());
        isInteract1Changed = !TextUtils.equals(localInteract1Address, streamConfig.getInteract1());
        isInteract2Changed = !TextUtils.equals(localInteract2Address, streamConfig.getInteract2());

        return isPullChanged || isPushChanged || isAnchorChanged || isInteract1Changed || isInteract2Changed;
    }

    public boolean hasPendant() {
        return pendant != null && pendant.assertSelfNonNull();
    }

    public List<VoiceSeatsUserEntity> getSeats() {
        return seats;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getMicQueueUpdateTime() {
        return micQueueUpdateTime;
    }

    public SingerExtraInfoEntity getSingerExtraInfo() {
        return mSingerExtraInfo;
    }

    public long getLatestSingerChangeTime() {
        return getSendTime();
    }

    public long getLatestDuetChangeTime() {
        return getSendTime();
    }

    @Override
    public boolean isValid() {
        // An empty queue needs no extra info, a non-empty one does, and seats must be non-null
        // before the base check runs.
        return micQueue != null && (micQueue.size() == 0 || mSingerExtraInfo != null) && seats != null && super.isValid();
    }

    public static class Builder extends AbsRoomMessage.Builder<MicSingerChangedRemindMessage, Builder> {
        public Builder(int imIMVersion, JSONObject jsonObject) {
            super(imIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public MicSingerChangedRemindMessage build() {
            // A JSONException is swallowed, so build returns null on malformed input.
            MicSingerChangedRemindMessage im = null;
            if (jsonObject != null) {
                try {
                    im = new MicSingerChangedRemindMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                im = new MicSingerChangedRemindMessage(this);
            }
            return im;
        }

    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject contentJson = new JSONObject();
        // These numbers are written as strings, not JSON numbers; a currentTime of 42 becomes
        // "42".
        contentJson.put("currentTime", String.valueOf(this.currentTime));
        contentJson.put("checkBadName", String.valueOf(this.checkBadName));
        contentJson.put("micQueueLen", String.valueOf(this.micQueueLen));
        // A missing previous task is written as an empty object rather than left out.
        JSONObject oldTask = this.oldTask == null ? new JSONObject() : this.oldTask.toJsonObject();
        contentJson.put("oldTask", oldTask);
        if (micQueue != null) {
            JSONArray jsonArray = new JSONArray();
            for (MicQueueUserEntity entity : micQueue) {
                // Null queue entries are skipped, so the written array can be shorter than
                // micQueue.
                if (entity != null) {
                    jsonArray.put(entity.toJsonObject());
                }
            }
            contentJson.put("micQueue", jsonArray);
        } else {
            // A null queue is written as an empty JSONArray.
            contentJson.put("micQueue", new JSONArray());
        }


        // streamConfig, seats, pendant, streamIdentifier and micQueueUpdateTime are not written.
        return contentJson;
    }

    /**
     * False without a previous task; otherwise true only when its move reason equals the
     * SER_RTMP_DOWN reason.
     */
    public boolean isStreamServerCrashed() {
        if (oldTask != null) {
            return TextUtils.equals(oldTask.getMoveReason(), MicSequenceData.MoveReasonEnum.SER_RTMP_DOWN.getReason());
        }
        return false;
    }
}
