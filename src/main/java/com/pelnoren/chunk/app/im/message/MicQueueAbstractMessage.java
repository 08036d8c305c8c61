/*
 * Base for room messages that carry a mic queue snapshot: the queue length, the current task, the
 * ordered list of queued users and three timestamps. It is filled in one of two ways. From
 * incoming JSON, every field is parsed here. From a Builder, only the timestamps are copied, and
 * each subclass sets task, micQueue and micQueueLen from its server response entity.
 * getSubContentJson writes every field back under the same keys, so a locally built message has
 * the same shape as a parsed one.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.MicQueueUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicQueueAbstractMessage extends AbsRoomMessage {
    protected volatile int micQueueLen;
    protected volatile MicQueueUserEntity task;
    protected volatile ArrayList<MicQueueUserEntity> micQueue;
    protected volatile long micQueueUpdateTime;//操作麦序的时间
    protected volatile long latestSingerChangeTime;
    protected volatile long latestDuetChangeTime;


    /**
     * micQueue is required and throws if absent. The counters and times default to 0, and task
     * stays null when its key is missing.
     */
    MicQueueAbstractMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        final JSONObject content = jsonObject.getJSONObject("content");
        micQueueLen = content.optInt("micQueueLen");
        micQueueUpdateTime = content.optLong("micQueueUpdateTime");
        latestSingerChangeTime = content.optLong("latestSingerChangeTime");
        latestDuetChangeTime = content.optLong("latestDuetChangeTime");
        // has is checked first because getJSONObject throws on a missing key.
        if (content.has("task")) {
            task = new MicQueueUserEntity(content.getJSONObject("task"));
        }
        final JSONArray jsonArray = content.getJSONArray("micQueue");
        // An empty array yields an empty list, never null.
        micQueue = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            micQueue.add(new MicQueueUserEntity(jsonArray.getJSONObject(i)));
        }
    }

    /**
     * micQueueLen, task and micQueue are left at their defaults here, so the subclass constructor
     * must set them after this call.
     */
    MicQueueAbstractMessage(Builder<? extends MicQueueAbstractMessage, ?> builder, String action, int version) {
        super(builder, action, version);
        micQueueUpdateTime = builder.micQueueUpdateTime;
        latestSingerChangeTime = builder.latestSingerChangeTime;
        latestDuetChangeTime=builder.latestDuetChangeTime;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject content = new JSONObject();
        // Numbers are written as strings. The parsing constructor reads them back with optInt and
        // optLong, which also accept numeric strings.
        content.put("micQueueLen", String.valueOf(micQueueLen));
        content.put("micQueueUpdateTime", String.valueOf(micQueueUpdateTime));
        content.put("latestSingerChangeTime", String.valueOf(latestSingerChangeTime));
        content.put("latestDuetChangeTime", String.valueOf(latestDuetChangeTime));
        // A null task is written as an empty object, so the key is always present.
        content.put("task", task != null ? task.toJsonObject() : new JSONObject());
        if (micQueue != null) {
            JSONArray jsonArray = new JSONArray();
            for (MicQueueUserEntity micQueueUser : micQueue) {
                // Null entries are dropped, so the written array can be shorter than the list and
                // than micQueueLen.
                if (micQueueUser != null) {
                    jsonArray.put(micQueueUser.toJsonObject());
                }
            }
            content.put("micQueue", jsonArray);
        } else {
            content.put("micQueue", "[]");
        }
        return content;
    }

    public int getMicQueueLen() {
        return micQueueLen;
    }

    public MicQueueUserEntity getTask() {
        return task;
    }

    public ArrayList<MicQueueUserEntity> getMicQueue() {
        return micQueue;
    }

    public long getMicQueueUpdateTime() {
        return micQueueUpdateTime;
    }

    public long getLatestSingerChangeTime() {
        return latestSingerChangeTime;
    }

    public long getLatestDuetChangeTime() {
        return latestDuetChangeTime;
    }

    /**
     * Holds the three timestamps for locally built messages. The JSON constructor leaves them at 0
     * because they are parsed from the content instead.
     */
    public static abstract class Builder<T extends MicQueueAbstractMessage, B extends Builder<T, B>> extends AbsRoomMessage.Builder<T, B> {
        private long micQueueUpdateTime;
        private long latestSingerChangeTime;
        private long latestDuetChangeTime;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder(int minIMVersion, long micQueueUpdateTime, long latestSingerChangeTime, long latestDuetChangeTime) {
            super(minIMVersion);
            this.micQueueUpdateTime = micQueueUpdateTime;
            this.latestSingerChangeTime = latestSingerChangeTime;
            this.latestDuetChangeTime = latestDuetChangeTime;
        }
    }
}
