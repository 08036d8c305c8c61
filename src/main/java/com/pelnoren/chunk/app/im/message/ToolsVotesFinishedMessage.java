/*
 * Message announcing that a vote has ended. It reuses ToolsVotesAbstractMessage for reading the
 * vote content, checking validity and writing it back. Its builder accepts only received JSON, so
 * it cannot be composed locally.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票结束消息
 */
public class ToolsVotesFinishedMessage extends ToolsVotesAbstractMessage {
    private static final int VERSION = 1;
    public static final String ACTION = "TOOLS_VOTES_FINISHED";

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private ToolsVotesFinishedMessage(int minIMVersion, JSONObject msgJson) throws JSONException {
        super(minIMVersion, msgJson);
    }


    public static class Builder extends AbsRoomMessage.Builder<ToolsVotesFinishedMessage, Builder> {
        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public ToolsVotesFinishedMessage build() {
            // Null unless a JSON object was given and its "content" parsed; a parse failure is
            // swallowed here.
            ToolsVotesFinishedMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new ToolsVotesFinishedMessage(minIMVersion, jsonObject);
                } catch (JSONException ignore) {
                }
            }
            return message;
        }
    }
}
