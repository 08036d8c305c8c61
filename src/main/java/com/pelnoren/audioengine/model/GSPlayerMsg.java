package com.pelnoren.audioengine.model;

/**
 * 猜歌播放同步消息，由 TrtcExtraData.msgFromData 从远端音频帧解出
 */
public class GSPlayerMsg {
    // 播放序号
    public int index;
    // 是否答题中
    public boolean isAnswer;
    // 是否在播放
    public boolean isPlaying;
}
