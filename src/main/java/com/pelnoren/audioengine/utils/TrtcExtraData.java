/*
 * Native conversion between a ChatRoomMsg and a byte payload; msgFromData returns an untyped
 * Object.
 */
package com.pelnoren.audioengine.utils;

import com.pelnoren.audioengine.model.ChatRoomMsg;

public class TrtcExtraData {

    public static native Object msgFromData(byte[] data);
    public static native byte[] dataFromChatMsg(ChatRoomMsg chatRoomMsg);
}
