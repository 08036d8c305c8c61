/*
 * Mic queue message for a queue entry replaced in place; alongside the new snapshot it carries the
 * entry as it was before. The Builder takes incoming JSON, or a ReplaceMicQueueResponseEntity plus
 * the old entry passed in by the caller. isValid requires both entries and requires them to share
 * a task id, so a message pairing two different tasks is rejected.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

//更换麦序通知
public class MicQueueReplacedMessage extends MicQueueAbstractMessage {
    public static final String ACTION = "MIC_QUEUE_REPLACED";
    private static final int MESSAGE_VERSION = 1;//消息版本
    private static final int MIN_VERSION = 3;//最低兼容im版本

    /**
     * Stays null when the content lacks oldTask, and isValid then fails.
     */
    private MicQueueUserEntity oldTask;

    private MicQueueReplacedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        // Checked with has because getJSONObject throws on a missing key.
        if (content.has("oldTask")) {
            oldTask = new MicQueueUserEntity(content.getJSONObject("oldTask"));
        }
    }

    private MicQueueReplacedMessage(Builder builder) {
        super(builder, ACTION, MIN_VERSION);
        this.task = builder.micQueueResponseEntity.getTask();
        this.micQueue = builder.micQueueResponseEntity.getMicQueue();
        micQueueLen = builder.micQueueResponseEntity.getMicQueueLen();
        // oldTask comes from the Builder argument, not from the response entity, so a null
        // argument yields a message that fails isValid.
        this.oldTask = builder.oldTask;
    }

    @Override
    public boolean isValid() {
        // TextUtils.equals treats two null ids as equal, so entries that both lack a task id pass
        // this check.
        if (task == null || oldTask == null || !TextUtils.equals(task.getTaskId(), oldTask.getTaskId())) {
            return false;
        }
        return super.isValid();
    }

    public MicQueueUserEntity getOldTask() {
        return oldTask;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject content = super.getSubContentJson();
        // Guards the put against a null base content. A null oldTask is written as an empty object
        // so the key is always present.
        if (content != null) {
            content.put("oldTask", oldTask != null ? oldTask.toJsonObject() : new JSONObject());
        }
        return content;
    }

    public static class Builder extends MicQueueAbstractMessage.Builder<MicQueueReplacedMessage, Builder> {
        private ReplaceMicQueueResponseEntity micQueueResponseEntity;
        private MicQueueUserEntity oldTask;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder(ReplaceMicQueueResponseEntity micQueueResponseEntity, MicQueueUserEntity oldTask) {
            // The response entity must be non-null, since its getters run here before build checks
            // it.
            super(MIN_VERSION, micQueueResponseEntity.getMicQueueUpdateTime(), micQueueResponseEntity.getLatestSingerChangeTime(), micQueueResponseEntity.getLatestDuetChangeTime());
            this.micQueueResponseEntity = micQueueResponseEntity;
            this.oldTask = oldTask;
        }

        @Override
        public MicQueueReplacedMessage build() {
            MicQueueReplacedMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new MicQueueReplacedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else if (micQueueResponseEntity != null) {
                message = new MicQueueReplacedMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
