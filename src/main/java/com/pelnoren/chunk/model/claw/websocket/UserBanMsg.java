/*
 * Pulls the ban reason from data.ban.reason on top of BaseMsg's code and message, walking down the
 * nested objects with early returns.
 */
package com.pelnoren.chunk.model.claw.websocket;

import org.json.JSONObject;

public class UserBanMsg extends BaseMsg {
    private String reason;

    public UserBanMsg(JSONObject json) {
        super(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        if (!json.has("data")) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        if (!data.has("ban")) {
            return;
        }
        JSONObject banJsonObject = data.optJSONObject("ban");
        if (banJsonObject != null) {
            // reason stays null when any level is missing, but becomes an empty string when the
            // ban object exists without a reason key.
            reason = banJsonObject.optString("reason");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Validity is left to BaseMsg, which accepts every message, so a missing reason does not
        // make it invalid.
        return super.assertSelfNonNull();
    }

    public String getReason() {
        return reason;
    }
}
