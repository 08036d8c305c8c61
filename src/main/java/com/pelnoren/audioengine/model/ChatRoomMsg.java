package com.pelnoren.audioengine.model;

/**
 * 语聊房随音频帧发送的用户状态，TrtcExtraData 与字节互转
 */
public class ChatRoomMsg {
    // 用户id
    public int userId;
    // 声道
    public int channel;
    // 是否静音
    public boolean mute;
    // 是否在说话
    public boolean vad;
}
