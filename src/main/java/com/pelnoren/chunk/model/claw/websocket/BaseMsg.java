/*
 * Base for socket messages that read a numeric code and a text message from the top level of a
 * JSON object; subclasses extend it by overriding initSelf, which the constructor calls.
 */
package com.pelnoren.chunk.model.claw.websocket;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class BaseMsg implements IEntity {
    private int code;
    private String message;

    public BaseMsg(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        // The constructor needs a non-null object here. A missing code gives 0 and a missing
        // message an empty string.
        code = json.optInt("code");
        message = json.optString("message");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
