/*
 * A conversation message that carries only a sender id; isValid always returns false and
 * getSubContentJson returns null, so it has no content of its own.
 */
package com.pelnoren.chunk.app.im.message.fancied;

import com.pelnoren.chunk.app.im.message.AbsConversationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class TopBuyVipHintConversationMessage extends AbsConversationMessage {

    public TopBuyVipHintConversationMessage(long ptFromId) {
        super(null, null, ptFromId, 1);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }
}
