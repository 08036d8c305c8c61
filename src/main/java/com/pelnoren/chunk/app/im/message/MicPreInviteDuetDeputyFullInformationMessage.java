/*
 * Parses a server push about a duet deputy invite change into an immutable room message. The
 * Builder here builds only from incoming JSON and returns null when parsing throws. The private
 * constructor reads the "content" object and keeps each user entity only if that entity's own
 * assertSelfNonNull check passes; otherwise it stores null. isValid then requires a non-empty task
 * id, a positive time, a task user, and at least one of the current or pending deputy users.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class MicPreInviteDuetDeputyFullInformationMessage extends AbsRoomMessage {
    public static final String ACTION = "MIC_DUET_CHANGE_INVITE";

    private static final int VERSION = 27;
    private final String taskId;
    private final long currentTimeMillis;
    private final int streamIdentifier;
    private final BaseUserEntity taskUser;
    private final CurrentDuetDeputyUserEntity currentDuetDeputyUser;
    private final PreDuetDeputyUserEntity preDuetDeputyUser;
    private final int duetMode;

    /**
     * Missing fields fall back to defaults: an empty task id and a time of -1, and both later fail
     * isValid. Only a missing content object or a missing duetMode throws.
     */
    private MicPreInviteDuetDeputyFullInformationMessage(int minImVersion, JSONObject jsonObject) throws JSONException {
        super(minImVersion, jsonObject);
        jsonObject = jsonObject.getJSONObject("content");
        taskId = jsonObject.optString("taskId", "");
        currentTimeMillis = jsonObject.optLong("currentTime", -1);
        // With no streamIdentifier, the send time in seconds is used. For example, a sendTime of
        // 5000 ms gives 5.
        streamIdentifier = jsonObject.optInt("streamIdentifier", (int)(super.sendTime / 1000));
        BaseUserEntity baseUserEntity = new BaseUserEntity(jsonObject.optJSONObject("taskUser"));
        if (baseUserEntity.assertSelfNonNull()) {
            taskUser = baseUserEntity;
        } else {
            taskUser = null;
        }

        // Both deputy entities receive the task id parsed above, so taskId must be assigned before
        // these lines.
        CurrentDuetDeputyUserEntity currentDuetDeputyUserEntity = new CurrentDuetDeputyUserEntity(taskId, jsonObject.optJSONObject("onMicqueueUser"));
        if (currentDuetDeputyUserEntity.assertSelfNonNull()) {
            currentDuetDeputyUser = currentDuetDeputyUserEntity;
        } else {
            currentDuetDeputyUser = null;
        }
        PreDuetDeputyUserEntity preDuetDeputyUserEntity = new PreDuetDeputyUserEntity(taskId, jsonObject.optJSONObject("unMicqueueUser"));
        if (preDuetDeputyUserEntity.assertSelfNonNull()) {
            this.preDuetDeputyUser = preDuetDeputyUserEntity;
        } else {
            this.preDuetDeputyUser = null;
        }

        // Unlike the optional fields, duetMode is read with getString, so a message without it
        // fails construction and build returns null.
        duetMode = RoomConfig.Duet.parseFromServerValue(jsonObject.getString("duetMode"));
    }

    @Override
    public boolean isValid() {
        // At least one deputy user, current or pending, must be present alongside a task user that
        // still passes its own check.
        if (super.isValid() && !TextUtils.isEmpty(taskId) && currentTimeMillis > 0 && taskUser != null && taskUser.assertSelfNonNull() && ((currentDuetDeputyUser != null) || preDuetDeputyUser != null)) {
            return true;
        }
        return false;
    }

    public String getTaskId() {
        return taskId;
    }

    public long getCurrentTimeMillis() {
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

    /**
     * Contributes no content of its own, because the fields of this message come only from parsed
     * JSON.
     */
    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<MicPreInviteDuetDeputyFullInformationMessage, MicPreInviteDuetDeputyFullInformationMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public MicPreInviteDuetDeputyFullInformationMessage build() {
            // Stays null when no JSON was supplied or the constructor throws, so callers must
            // handle a null message.
            MicPreInviteDuetDeputyFullInformationMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new MicPreInviteDuetDeputyFullInformationMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {}
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
