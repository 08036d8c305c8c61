/*
 * Pairs a chat user entity with the id, time and text of a message, and supplies a comparator that
 * orders entries newest first. Fields default to 0 or null until set, and getMsg returns "" while
 * no text is set.
 */
package com.pelnoren.chunk.model.chat;

import com.pelnoren.chunk.model.room.ChatBaseUserEntity;

import java.util.Comparator;

@Deprecated
public class ChatHistoryMessageInfo {

    private final ChatBaseUserEntity baseInfo;

    private int msgId = 0;

    private long msgTime = 0;

    private String msg = null;

    public ChatHistoryMessageInfo(ChatBaseUserEntity baseInfo) {
        this.baseInfo = baseInfo;
    }

    public ChatBaseUserEntity getBaseInfo() {
        return baseInfo;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public static class DesComparator implements Comparator<ChatHistoryMessageInfo> {

        @Override
        public int compare(ChatHistoryMessageInfo lhs, ChatHistoryMessageInfo rhs) {
            // A null on either side compares as equal. Times 200 and 100 give -1, so 200 sorts
            // first. Comparing with > and < avoids the overflow that subtracting two longs into an
            // int could cause.
            if (lhs != null && rhs != null) {
                if (lhs.getMsgTime() > rhs.getMsgTime()) {
                    return -1;
                } else if (lhs.getMsgTime() < rhs.getMsgTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return 0;
        }

    }

}
