/*
 * Parses a notice that one queued task changed, described by a type and a reason, with an optional
 * id of a user leaving a duet. It is built only from incoming JSON: task, type and reason are
 * required, and build returns null if any is missing, while getSubContentJson contributes nothing.
 * The helpers classify the notice: a type equal to "duet" marks a deputy change, and a reason of
 * "join" in any letter case marks a deputy joining.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.MicQueueUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MicQueueChangedMessage extends AbsRoomMessage {
    public static final String ACTION = "MIC_QUEUE_CHANGED";

    public static final String MIC_QUEUE_CHANGE_REASON_DUET = "duet"; // 与type比较，表示二重唱相关麦序变动

    private static final int VERSION = 1;

    private final MicQueueUserEntity micQueueUser;
    private final String type;
    private final String reason;
    private final int exitDuetUserId;

    private MicQueueChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        jsonObject = jsonObject.getJSONObject("content");
        micQueueUser = new MicQueueUserEntity(jsonObject.getJSONObject("task"));
        type = jsonObject.getString("type");
        reason = jsonObject.getString("reason");
        exitDuetUserId = jsonObject.optInt("exitDuetUserId"); // 字段缺失时为0
    }

    /**
     * Delegates to the parsed task entity, which is never null after construction because a
     * missing task throws instead.
     */
    public String getTaskId() {
        return micQueueUser.getTaskId();
    }

    public String getType() {
        return type;
    }

    public String getReason() {
        return reason;
    }

    public MicQueueUserEntity getMicQueueUser() {
        return micQueueUser;
    }

    public int getLeaveDeputyUserId() {
        return exitDuetUserId;
    }

    public boolean isDuetDeputyChangedMessage() {
        // Compares type, not reason, against the duet constant, and the match is case-sensitive,
        // unlike isJoinDuetDeputy.
        return MIC_QUEUE_CHANGE_REASON_DUET.equals(type);
    }

    public boolean isJoinDuetDeputy() {
        return "join".equalsIgnoreCase(reason);
    }

    @Override
    public boolean isValid() {
        // After a successful parse, type and reason are non-null because getString throws
        // otherwise. In practice, the task's own assertSelfNonNull check and the base checks
        // decide the result.
        return !(micQueueUser == null || !micQueueUser.assertSelfNonNull() || type == null || reason == null) && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<MicQueueChangedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public MicQueueChangedMessage build() {
            MicQueueChangedMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new MicQueueChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
