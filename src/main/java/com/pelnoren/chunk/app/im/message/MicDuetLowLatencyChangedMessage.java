/*
 * Room message switching low-latency mode for a duet task. It records whether the mode is enabled
 * and whether a user's action caused the change. Both flags are kept as 0/1 ints, matching the
 * JSON content, and exposed as booleans. It is built either by parsing received JSON or locally
 * from a task id and two booleans, and getSubContentJson writes the three values back.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MicDuetLowLatencyChangedMessage extends AbsRoomMessage {

    private final static int VERSION = 27;

    public final static String ACTION = "MIC_DUET_LOW_LATENCY_CHANGED";

    private final String taskId;
    private final int isEnabled;
    private final int isUserOperate;

    private MicDuetLowLatencyChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);

        JSONObject contentJsonObject = jsonObject.getJSONObject("content");
        // Missing keys do not throw: taskId becomes an empty string, which then fails isValid, and
        // both flags default to 0, read as false.
        taskId = contentJsonObject.optString("taskId");
        isEnabled = contentJsonObject.optInt("isEnabled");
        isUserOperate = contentJsonObject.optInt("isUserOperate");
    }

    public static class Builder extends AbsRoomMessage.Builder<MicDuetLowLatencyChangedMessage, MicDuetLowLatencyChangedMessage.Builder> {

        private final String taskId;
        private final int isEnabled;
        private final int isUserOperate;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
            this.taskId = null;
            this.isEnabled = 1;
            this.isUserOperate = 0;
        }

        public Builder(String taskId, boolean isEnabled, boolean isUserOperate) {
            super(VERSION);
            this.taskId = taskId;
            // Booleans are stored as 1 or 0 so that they serialize the same way they are parsed.
            this.isEnabled = isEnabled ? 1 : 0;
            this.isUserOperate = isUserOperate ? 1 : 0;
        }

        @Override
        public MicDuetLowLatencyChangedMessage build() {
            try {
                // The presence of JSON decides the constructor; a parse error yields null.
                return jsonObject != null ? new MicDuetLowLatencyChangedMessage(minIMVersion, jsonObject) : new MicDuetLowLatencyChangedMessage(this);
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        protected MicDuetLowLatencyChangedMessage.Builder getSubBuilder() {
            return this;
        }
    }

    private MicDuetLowLatencyChangedMessage(MicDuetLowLatencyChangedMessage.Builder builder) {
        super(builder, ACTION, builder.minIMVersion);
        taskId = builder.taskId;
        isEnabled = builder.isEnabled;
        isUserOperate = builder.isUserOperate;
    }

    @Override
    public boolean isValid() {
        // Only the task id is checked; the flags are always readable.
        return super.isValid() && !TextUtils.isEmpty(taskId);
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject roomMicInfoObj = new JSONObject();
        roomMicInfoObj.put("taskId", taskId != null ? taskId : "");
        // The flags are written as the stored ints, not booleans.
        roomMicInfoObj.put("isEnabled", isEnabled);
        roomMicInfoObj.put("isUserOperate", isUserOperate);
        return roomMicInfoObj;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isEnabled() {
        // Only exactly 1 counts as enabled; a received value such as 2 reads as false.
        // isUserOperate follows the same rule.
        return isEnabled == 1;
    }

    public boolean isUserOperate() {
        return isUserOperate == 1;
    }

}
