/*
 * Message announcing that a vote was removed. All vote parsing, checks and content serialization
 * come from ToolsVotesAbstractMessage. The builder only wraps received JSON, so instances never
 * originate on this side.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除投票消息
 */
public class ToolsVotesDeleteMessage extends ToolsVotesAbstractMessage {
    private static final int VERSION = 1;
    public static final String ACTION = "TOOLS_VOTES_DELETE";

    /**
     * Private, so instances come only from Builder.build.
     */
    private ToolsVotesDeleteMessage(int minIMVersion, JSONObject msgJson) throws JSONException {
        super(minIMVersion, msgJson);
    }


    public static class Builder extends AbsRoomMessage.Builder<ToolsVotesDeleteMessage, Builder> {
        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public ToolsVotesDeleteMessage build() {
            // Null when no JSON object was supplied or when "content" is missing and the parent
            // constructor throws.
            ToolsVotesDeleteMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new ToolsVotesDeleteMessage(minIMVersion, jsonObject);
                } catch (JSONException ignore) {
                }
            }
            return message;
        }
    }
}
