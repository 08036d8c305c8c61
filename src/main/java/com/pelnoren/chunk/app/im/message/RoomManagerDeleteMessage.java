/*
 * Concrete message for removing a room manager, identified by the action ROOM_MANAGER_DELETE at
 * protocol version 1. User, administrator list, parsing, serialization and validity are all
 * inherited from RoomManagerAbstractMessage, and the Builder only chooses between the parsing and
 * copying constructors.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从当前房间用户列表中删除一个管理员消息
 */

public class RoomManagerDeleteMessage extends RoomManagerAbstractMessage {

    /**当前消息体协议版本**/
    private static final int VERSION = 1;

    public static final String ACTION = "ROOM_MANAGER_DELETE";

    /**
     * Reachable only through Builder.build(); the base constructor reads user and administrators
     * from content.
     */
    private RoomManagerDeleteMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
    }


    /**************************************************************************************************
     *                                    2  2  2  2  2  2  2  2
     *                                    2  O  O  2  2  O  O  2
     *                                    2  O  O  2  2  O  O  2
     *                                    2  2  2  O  O  2  2  2
     *                                    2  2  2  O  O  2  2  2
     *                                    2  O  O  2  2  O  O  2
     *                                    2  O  O  2  2  O  O  2
     *                                    2  2  2  2  2  2  2  2
     *                                      [ MESSAGE BUILDER ]                                       *
     **************************************************************************************************/

    public static class Builder extends RoomManagerAbstractMessage.Builder<RoomManagerDeleteMessage, Builder> {

        /**
         * 用于解析消息 JSONObject --> Message 构造时使用
         *
         * @param version    协议版本
         * @param jsonObject 协议数据
         */
        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        /**
         * 用于构造发送消息时使用
         */
        public Builder() {
            // Outgoing builder stamped with VERSION 1; fill it with the inherited setUser and
            // setAdministrators.
            super(VERSION);
        }

        @Override
        public RoomManagerDeleteMessage build() {
            // A held JSON object selects the parse path. Any JSONException ends in a null result,
            // so callers must check it.
            if (null != jsonObject) {
                try {
                    return new RoomManagerDeleteMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {

                }
            } else {
                return new RoomManagerDeleteMessage(this);
            }
            return null;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    private RoomManagerDeleteMessage(RoomManagerDeleteMessage.Builder builder) {
        // Sets the action ROOM_MANAGER_DELETE; the base constructor takes user and list from the
        // builder.
        super(builder, ACTION, VERSION);
    }
}
