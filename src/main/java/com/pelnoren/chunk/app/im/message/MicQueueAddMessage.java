/*
 * Mic queue message that carries the shared queue snapshot plus an auto-priority flag. The Builder
 * wraps either incoming JSON or an AppendOrPriorMicQueueResponseEntity from the server. build
 * prefers JSON when both are set and returns null when neither is set or parsing throws. isValid
 * rejects any message without a task before the base checks run.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MicQueueAddMessage extends MicQueueAbstractMessage {
    public static final String ACTION = "MIC_QUEUE_ADD";
    private static final int VERSION = 1;

    private boolean isAutoPriority = false;

    private MicQueueAddMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);

        // The flag is true only for the value 1; any other value or a missing key gives false.
        JSONObject content = null;
        if (jsonObject != null) {
            content = jsonObject.optJSONObject("content");
        }
        if (content != null) {
            isAutoPriority = content.optInt("isAutoPriority") == 1;
        } else {
            isAutoPriority = false;
        }
    }

    private MicQueueAddMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        // Copies the snapshot from the response entity because the base constructor does not set
        // it. The timestamps already came through the Builder.
        this.task = builder.micQueueResponseEntity.getTask();
        this.micQueue = builder.micQueueResponseEntity.getMicQueue();
        this.micQueueLen = builder.micQueueResponseEntity.getMicQueueLen();
        this.isAutoPriority = builder.micQueueResponseEntity.isAutoPriority();
    }

    public boolean isAutoPriority() {
        return isAutoPriority;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject content = super.getSubContentJson();
        // Written back as 1 or 0 to match how the parsing constructor reads it.
        content.put("isAutoPriority", isAutoPriority ? 1 : 0);
        return content;
    }

    @Override
    public boolean isValid() {
        if (task == null) {
            return false;
        }
        return super.isValid();
    }

    public static class Builder extends MicQueueAbstractMessage.Builder<MicQueueAddMessage, Builder> {
        private AppendOrPriorMicQueueResponseEntity micQueueResponseEntity;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder(AppendOrPriorMicQueueResponseEntity micQueueResponseEntity) {
            // The message version is passed as the minimum IM version. The entity must be
            // non-null, since its getters run here before build checks it.
            super(VERSION, micQueueResponseEntity.getMicQueueUpdateTime(), micQueueResponseEntity.getLatestSingerChangeTime(), micQueueResponseEntity.getLatestDuetChangeTime());
            this.micQueueResponseEntity = micQueueResponseEntity;
        }

        @Override
        public MicQueueAddMessage build() {
            MicQueueAddMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new MicQueueAddMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else if (micQueueResponseEntity != null) {
                message = new MicQueueAddMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
