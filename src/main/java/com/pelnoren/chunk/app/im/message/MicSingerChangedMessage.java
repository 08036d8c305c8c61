/*
 * Parses a mic singer change room event. The constructor reads the "content" object into the mic
 * queue, the previous singer's task, the stream addresses, the seat list, and optional pendant and
 * dress info, and the getters expose the result. Parsing runs through Builder.build, which returns
 * null when a required key is missing. isValid then requires a non-null queue and seat list, plus
 * singer extra info whenever the queue is non-empty. Fields are written only in the constructor,
 * and getSubContentJson writes no content back.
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
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicSingerChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "MIC_SINGER_CHANGED";
    private static final int VERSION = 1;

    /**
     * Kept as the raw integer; hasCheckBadName is true only when it equals 1, and a missing key
     * reads as 0.
     */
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
    private volatile int lowLatencyMode;
    private SingerExtraInfoEntity mSingerExtraInfo;
    private AnchorOrDuetDeputyDressInfo dressInfo;
    private boolean showDressInfo;

    private MicSingerChangedMessage(int imIMVersion, JSONObject jsonObject) throws JSONException {
        super(imIMVersion, jsonObject);
        // A missing "content" object throws JSONException here, as do the later required reads of
        // micQueue, streamConfig and seats; Builder.build catches the exception and returns null,
        // while keys read with opt* fall back to defaults.
        JSONObject content = jsonObject.getJSONObject("content");
        this.checkBadName = content.optInt("checkBadName");
        this.micQueueLen = content.optInt("micQueueLen");
        this.currentTime = content.optLong("currentTime");
        // Without streamIdentifier, this falls back to sendTime divided by 1000 and truncated to
        // int; a sendTime of 123456 gives 123.
        this.streamIdentifier = content.optInt("streamIdentifier", (int) (sendTime / 1000));
        this.micQueueUpdateTime = content.optLong("micQueueUpdateTime");
        this.lowLatencyMode = content.optInt("lowLatencyMode", 0);

        // Queue order is kept as sent; index 0 supplies the user id and level for the
        // SingerExtraInfoEntity below.
        JSONArray jsonMicQueue = content.getJSONArray("micQueue");
        micQueue = new ArrayList<>(jsonMicQueue.length());
        for (int i = 0; i < jsonMicQueue.length(); i++) {
            micQueue.add(new MicQueueUserEntity(jsonMicQueue.getJSONObject(i)));
        }

        JSONObject jsonOldTask = content.optJSONObject("oldTask");
        if (jsonOldTask != null) {
            oldTask = new LastTaskEntity(jsonOldTask);
        }

        // has() checks only presence; if the value is not an object, optJSONObject hands null to
        // DecorationEntity, which is why hasPendant also calls assertSelfNonNull.
        if (content.has("pendant")) {
            pendant = new DecorationEntity(content.optJSONObject("pendant"));
        }

        streamConfig = new StreamConfigEntity(content.getJSONObject("streamConfig"));

        // push and pull are copied out of the stream config once, at parse time.
        this.push = streamConfig.getPushStream();
        this.pull = streamConfig.getPlayStream();

        // Seats whose entity fails assertSelfNonNull are dropped, so the list can be shorter than
        // the JSON array; an empty array gives an empty, non-null list.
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

        // Extra info is built from the whole content object, keyed by the first queued user's id
        // and level, and kept only if it passes assertSelfNonNull; otherwise it stays null and
        // isValid fails for a non-empty queue.
        if (micQueue != null && micQueue.size() > 0) {
            MicQueueUserEntity firstMicQueueUserEntity = micQueue.get(0);
            SingerExtraInfoEntity singerExtraInfoEntity = new SingerExtraInfoEntity(content, firstMicQueueUserEntity.getUserId(), firstMicQueueUserEntity.getLevel());
            if (singerExtraInfoEntity.assertSelfNonNull()) {
                mSingerExtraInfo = singerExtraInfoEntity;
            }
        }

        // Dress info is kept only when the key is present and the entity passes assertSelfNonNull.
        if (content.has("dressInfo")) {
            AnchorOrDuetDeputyDressInfo anchorOrDuetDeputyDressInfo = new AnchorOrDuetDeputyDressInfo(content.optJSONObject("dressInfo"));
            if (anchorOrDuetDeputyDressInfo.assertSelfNonNull()) {
                dressInfo = anchorOrDuetDeputyDressInfo;
            }
        }

        // Only the exact value 1 turns this on; a missing key or any other number leaves it false.
        showDressInfo = content.optInt("showDressInfo", 0) == 1;
    }

    /**
     * Path without JSON: content fields keep their defaults, so micQueue and seats are null and
     * isValid returns false.
     */
    private MicSingerChangedMessage(Builder builder) {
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

    public long getMicQueueUpdateTime() {
        return micQueueUpdateTime;
    }


    /**
     * True only when a pendant was parsed and its entity passes assertSelfNonNull.
     */
    public boolean hasPendant() {
        return pendant != null && pendant.assertSelfNonNull();
    }

    public List<VoiceSeatsUserEntity> getSeats() {
        return seats;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public boolean isLowLatencyMode() {
        return lowLatencyMode == 1;
    }

    public SingerExtraInfoEntity getSingerExtraInfo() {
        return mSingerExtraInfo;
    }

    public AnchorOrDuetDeputyDressInfo getDressInfo() {
        return dressInfo;
    }

    public boolean isShowDressInfo() {
        return showDressInfo;
    }

    /**
     * Both change-time getters return the message send time, not a content field.
     */
    public long getLatestSingerChangeTime() {
        return getSendTime();
    }

    public long getLatestDuetChangeTime() {
        return getSendTime();
    }

    @Override
    public boolean isValid() {
        // Example: a queue of two users with no usable extra info is invalid, while an empty queue
        // passes without extra info; the base check runs last.
        return micQueue != null && (micQueue.size() == 0 || mSingerExtraInfo != null) && seats != null && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    /**
     * False without a previous task; otherwise true only when its move reason equals the
     * SER_RTMP_DOWN reason string.
     */
    public boolean isStreamServerCrashed() {
        if (oldTask != null) {
            return TextUtils.equals(oldTask.getMoveReason(), MicSequenceData.MoveReasonEnum.SER_RTMP_DOWN.getReason());
        }
        return false;
    }

    public static class Builder extends AbsRoomMessage.Builder<MicSingerChangedMessage, Builder> {
        public Builder(int imIMVersion, JSONObject jsonObject) {
            super(imIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public MicSingerChangedMessage build() {
            // A JSONException during parsing is swallowed, so callers get null and must check for
            // it.
            MicSingerChangedMessage im = null;
            if (jsonObject != null) {
                try {
                    im = new MicSingerChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                im = new MicSingerChangedMessage(this);
            }
            return im;
        }

    }
}
