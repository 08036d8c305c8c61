/*
 * A room message that takes all its state from the base class's parse of the root JSON and adds no
 * content of its own. Its constructor is package-private, so instances are created from within
 * this package.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class FanciedMultiSendGiftMessage extends AbsRoomMessage {

    public static final String ACTION = "OTHER_MULTI_SEND_GIFT";

    FanciedMultiSendGiftMessage(int minIMVersion, JSONObject rootObj) throws JSONException {
        super(minIMVersion, rootObj);
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }
}
