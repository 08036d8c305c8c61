/*
 * Turns raw websocket text into message objects in two steps. dataParser wraps the JSON in a
 * DataPack, and parserMsg then picks a BaseMsg subclass from the pack's event name and, for
 * "connect" events, from its numeric code.
 */
package com.pelnoren.chunk.controller.activity.claw.room.websocket;

import com.pelnoren.chunk.controller.activity.claw.room.websocket.WebSocketConfig.IMsgType;
import com.pelnoren.chunk.model.claw.websocket.BaseMsg;
import com.pelnoren.chunk.model.claw.websocket.DataPack;
import com.pelnoren.chunk.model.claw.websocket.GameResultMsg;
import com.pelnoren.chunk.model.claw.websocket.QueueSuccessMsg;
import com.pelnoren.chunk.model.claw.websocket.StartGameMsg;
import com.pelnoren.chunk.model.claw.websocket.UserBanMsg;

import org.json.JSONException;
import org.json.JSONObject;

class WSMsgParser {

    /**
     * Throws JSONException for text that is not a JSON object; onReceivedMsg catches and logs it.
     */
    DataPack dataParser(String msg) throws JSONException {
        return new DataPack(new JSONObject(msg));
    }

    /**
     * Unknown events become a plain BaseMsg of the data, and "result" becomes a GameResultMsg. A
     * "connect" payload without "data" yields null. With "data", code 200 gives a StartGameMsg,
     * 201 a QueueSuccessMsg, 489 a UserBanMsg, and any other code a plain BaseMsg.
     */
    BaseMsg parserMsg(DataPack dataPack) {
        BaseMsg baseMsg = null;
        String event = dataPack.getEvent();
        switch (event) {
            default:
                baseMsg = new BaseMsg(dataPack.getData());
                break;

            case IMsgType.START_GAME:
                JSONObject jsonObject = dataPack.getData();
                if (jsonObject.has("data")) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // optInt returns 0 when "code" is missing, which falls to the plain BaseMsg
                    // branch.
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        default:
                            baseMsg = new BaseMsg(jsonObject);
                            break;

                        case ClawDollWebSocketCodeConfig.START_GAME:
                            // 开局成功
                            baseMsg = new StartGameMsg(jsonObject);
                            break;

                        case ClawDollWebSocketCodeConfig.JOIN_QUEUE:
                            // 已加入排队，等待开局通知
                            baseMsg = new QueueSuccessMsg(jsonObject);
                            break;

                        case ClawDollWebSocketCodeConfig.USER_BAN:
                            // 返回（禁玩时间）
                            baseMsg = new UserBanMsg(jsonObject);
                            break;
                    }
                }
                break;

            case IMsgType.GAME_RESULT:
                // 游戏结果通知
                baseMsg = new GameResultMsg(dataPack.getData());
                break;
        }

        return baseMsg;
    }
}
