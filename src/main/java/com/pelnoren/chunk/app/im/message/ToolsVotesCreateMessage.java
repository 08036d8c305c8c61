/*
 * Message announcing that a vote was started. Parsing, validation and serialization of the vote
 * content all come from ToolsVotesAbstractMessage. Its builder accepts only received JSON, so this
 * type cannot be composed locally.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起投票消息
 */
public class ToolsVotesCreateMessage extends ToolsVotesAbstractMessage {
    private static final int VERSION = 1;
    public static final String ACTION = "TOOLS_VOTES_CREATE";

    /**
     * Private, so the only way to create one is Builder.build.
     */
    private ToolsVotesCreateMessage(int minIMVersion, JSONObject msgJson) throws JSONException {
        super(minIMVersion, msgJson);
    }

    public static class Builder extends AbsRoomMessage.Builder<ToolsVotesCreateMessage, Builder> {
        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public ToolsVotesCreateMessage build() {
            // Null when the builder has no JSON object or the vote content fails to parse.
            ToolsVotesCreateMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new ToolsVotesCreateMessage(minIMVersion, jsonObject);
                } catch (JSONException ignore) {
                }
            }
            return message;
        }
    }
}
