/*
 * Carries a voice chat room's microphone state, a closed flag plus an integer voice mode, in both
 * directions. Builder(boolean, int) assembles an outgoing message that getSubContentJson writes,
 * while Builder(int, JSONObject) passes received JSON to the parse constructor.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceChatRoomMicrophoneStatusChangedMessage extends AbsRoomMessage {

    public static final String ACTION = "VOICE_CHAT_ROOM_MICROPHONE_STATUS";

    private static final int VERSION = 28;

    private final boolean isClosed;
    private final int voiceMode;

    public VoiceChatRoomMicrophoneStatusChangedMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        JSONObject content = json.getJSONObject("content");
        // Only the value 1 means closed and any other int means open; a missing isClosed throws,
        // so build returns null.
        isClosed = content.getInt("isClosed") == 1;
        // Defaults to 0 when the key is absent.
        voiceMode = content.optInt("voiceMode", 0);
    }

    /**
     * 消息发送
     */
    public VoiceChatRoomMicrophoneStatusChangedMessage(VoiceChatRoomMicrophoneStatusChangedMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        this.isClosed = builder.isClosed;
        this.voiceMode = builder.voiceMode;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject content = new JSONObject();
        // Written back as 1 or 0, the form the parse constructor reads.
        content.put("isClosed", isClosed ? 1 : 0);
        content.put("voiceMode", voiceMode);
        return content;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public int getVoiceMode() {
        return voiceMode;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomMicrophoneStatusChangedMessage, VoiceChatRoomMicrophoneStatusChangedMessage.Builder> {
        private boolean isClosed;
        private int voiceMode;

        public Builder(int version, JSONObject json) {
            super(version, json);

        }
        public Builder(boolean isClosed, int voiceMode) {
            super(VERSION);
            this.isClosed = isClosed;
            this.voiceMode = voiceMode;
        }

        @Override
        protected VoiceChatRoomMicrophoneStatusChangedMessage.Builder getSubBuilder() {
            return this;
        }

        @Override
        public VoiceChatRoomMicrophoneStatusChangedMessage build() {
            // A builder holding JSON parses it; otherwise it builds from its fields, so only a
            // failed parse reaches null.
            if (jsonObject != null) {
                try {
                    return new VoiceChatRoomMicrophoneStatusChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                return new VoiceChatRoomMicrophoneStatusChangedMessage(this);
            }
            return null;
        }
    }
}
