/*
 * Mic queue message for a queued task moved up in priority. It adds no fields to the shared
 * snapshot, so parsing and serialization come wholly from the base class. The Builder takes
 * incoming JSON or an AppendOrPriorMicQueueResponseEntity, the same response type the add message
 * uses. build prefers JSON and returns null when neither is set or parsing throws.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MicQueuePriorityMessage extends MicQueueAbstractMessage {
    public static final String ACTION = "MIC_QUEUE_PRIORITY";
    private static final int VERSION = 1;

    private MicQueuePriorityMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
    }

    private MicQueuePriorityMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        // The base constructor copies only the timestamps, so task, queue and length are taken
        // from the response entity here.
        this.task = builder.micQueueResponseEntity.getTask();
        this.micQueue = builder.micQueueResponseEntity.getMicQueue();
        this.micQueueLen = builder.micQueueResponseEntity.getMicQueueLen();
    }

    @Override
    public boolean isValid() {
        // A message without a task is rejected before the base checks run.
        if (task == null) {
            return false;
        }
        return super.isValid();
    }

    public static class Builder extends MicQueueAbstractMessage.Builder<MicQueuePriorityMessage, Builder> {
        private AppendOrPriorMicQueueResponseEntity micQueueResponseEntity;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder(AppendOrPriorMicQueueResponseEntity micQueueResponseEntity) {
            // VERSION doubles as the minimum IM version for locally built messages. The entity
            // must be non-null because its getters run before build.
            super(VERSION, micQueueResponseEntity.getMicQueueUpdateTime(), micQueueResponseEntity.getLatestSingerChangeTime(), micQueueResponseEntity.getLatestDuetChangeTime());
            this.micQueueResponseEntity = micQueueResponseEntity;
        }

        @Override
        public MicQueuePriorityMessage build() {
            MicQueuePriorityMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new MicQueuePriorityMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else if (micQueueResponseEntity != null) {
                message = new MicQueuePriorityMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
