/*
 * Concrete message for adding a room manager, identified by the action ROOM_MANAGER_ADD at
 * protocol version 1. It adds no fields: the user and administrator list, their parsing,
 * serialization and validity all come from RoomManagerAbstractMessage. This class supplies only
 * the action, the version and a Builder that picks the constructor.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向成员列表中追加一个管理员消息
 */
public class RoomManagerAddMessage extends RoomManagerAbstractMessage {

    /**当前消息体协议版本**/
    private static final int VERSION = 1;

    /**
     * Action string passed to the base class for messages built here.
     */
    public static final String ACTION = "ROOM_MANAGER_ADD";

    /**
     * Private, so instances come only from Builder.build(). Parsing of user and administrators
     * happens in the base constructor.
     */
    private RoomManagerAddMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
    }


    /**************************************************************************************************
     *                                    2  2  2  2  2  2  2  2                                       *
     *                                    2  O  O  2  2  O  O  2                                       *
     *                                    2  O  O  2  2  O  O  2                                       *
     *                                    2  2  2  2  2  2  2  2                                       *
     *                                    2  2  2  O  O  2  2  2                                       *
     *                                    2  2  2  O  O  2  2  2								           *
     *                                    2  2  2  2  2  2  2  2                                       *
     *                                    2  2  2  2  2  2  2  2                                       *
     *                                      [ MESSAGE BUILDER ]                                       *
     **************************************************************************************************/

    public static class Builder extends RoomManagerAbstractMessage.Builder<RoomManagerAddMessage, Builder> {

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
            // Outgoing builder; set user and administrators through the inherited setters before
            // calling build().
            super(VERSION);
        }

        @Override
        public RoomManagerAddMessage build() {
            // A held JSON object selects parsing. A JSONException is swallowed and null is
            // returned.
            if (null != jsonObject) {
                try {
                    return new RoomManagerAddMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {

                }
            } else {
                return new RoomManagerAddMessage(this);
            }
            return null;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    private RoomManagerAddMessage(RoomManagerAddMessage.Builder builder) {
        // Tags the message with ROOM_MANAGER_ADD and VERSION; the base constructor copies user and
        // list from the builder.
        super(builder, ACTION, VERSION);
    }
}
