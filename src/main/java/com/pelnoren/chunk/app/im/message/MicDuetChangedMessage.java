/*
 * Receive-side message describing a duet change: the task, when it changed, a stream identifier,
 * the task owner, the user now on the mic queue and the user who left it. It can only be parsed
 * from JSON. build returns null without JSON, and getSubContentJson supplies no content. Each
 * nested user object is kept only if assertSelfNonNull accepts it, otherwise its field is null.
 * isValid then decides whether the parsed data is usable.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class MicDuetChangedMessage extends AbsRoomMessage {

    private final static int VERSION = 25;

    public final static String ACTION = "MIC_DUET_CHANGE";

    private final String taskId;
    private final long currentTimeMillis;
    private final int streamIdentifier;
    private final BaseUserEntity taskUser;
    private final CurrentDuetDeputyUserEntity currentDuetDeputyUser;
    private final PreDuetDeputyUserEntity preDuetDeputyUser;
    private final int duetMode;

    private MicDuetChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);

        JSONObject contentJsonObject = jsonObject.getJSONObject("content");
        // A missing taskId becomes "", and a missing currentTime becomes -1; both then fail
        // isValid, so neither absence throws.
        taskId = contentJsonObject.optString("taskId", "");
        currentTimeMillis = contentJsonObject.optLong("currentTime", -1);
        // Without a streamIdentifier, the send time divided by 1000 and truncated is used; for
        // example, a sendTime of 1234567 gives 1234.
        streamIdentifier = contentJsonObject.optInt("streamIdentifier", (int)(sendTime / 1000));

        final BaseUserEntity baseUserEntity = new BaseUserEntity(contentJsonObject.optJSONObject("taskUser"));
        taskUser = baseUserEntity.assertSelfNonNull() ? baseUserEntity : null;

        // The deputy users come from the onMicqueueUser and unMicqueueUser keys, and each is tied
        // to the parsed taskId.
        final CurrentDuetDeputyUserEntity currentDuetDeputyUserEntity = new CurrentDuetDeputyUserEntity(taskId, contentJsonObject.optJSONObject("onMicqueueUser"));
        currentDuetDeputyUser = currentDuetDeputyUserEntity.assertSelfNonNull() ? currentDuetDeputyUserEntity : null;

        final PreDuetDeputyUserEntity preDuetDeputyUserEntity = new PreDuetDeputyUserEntity(taskId, contentJsonObject.optJSONObject("unMicqueueUser"));
        preDuetDeputyUser = preDuetDeputyUserEntity.assertSelfNonNull() ? preDuetDeputyUserEntity : null;

        // duetMode is required: if it is missing, getString throws and build returns null. Its
        // server string is mapped to an int by RoomConfig.Duet.
        duetMode = RoomConfig.Duet.parseFromServerValue(contentJsonObject.getString("duetMode"));
    }

    public static class Builder extends AbsRoomMessage.Builder<MicDuetChangedMessage, MicDuetChangedMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public MicDuetChangedMessage build() {
            try {
                return jsonObject != null ? new MicDuetChangedMessage(minIMVersion, jsonObject) : null;
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        protected MicDuetChangedMessage.Builder getSubBuilder() {
            return this;
        }
    }

    @Override
    public boolean isValid() {
        // Valid only with a non-empty task id, a positive change time, an accepted task user, and
        // at least one of the two deputy users.
        return super.isValid() && !TextUtils.isEmpty(taskId) && currentTimeMillis > 0 && taskUser != null && taskUser.assertSelfNonNull()
                && (currentDuetDeputyUser != null || preDuetDeputyUser != null);
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Returns the parsed currentTime value, or -1 when the JSON lacked it.
     */
    public long getLastDuetChangeTime() {
        return currentTimeMillis;
    }

    public int getStreamIdentifier() {
        return streamIdentifier;
    }

    public BaseUserEntity getTaskUser() {
        return taskUser;
    }

    public CurrentDuetDeputyUserEntity getCurrentDuetDeputyUser() {
        return currentDuetDeputyUser;
    }

    public PreDuetDeputyUserEntity getPreDuetDeputyUser() {
        return preDuetDeputyUser;
    }

    public int getDuetMode() {
        return duetMode;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }
}
