/*
 * String constants naming where a want-play action came from, plus a marker annotation for fields,
 * methods, parameters and locals that hold them.
 */
package com.pelnoren.chunk.model.wantplay;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface WantPlaySourceType {
    String INVITE_MSG = "inviteMsg";//来源：邀约消息
    String CHAT_ROOM_HOME = "chatroomList";//来源：房间列表
    String ROOM = "roomWant";//来源：房间中邀约
    String CHAT_ROOM = "chatroomWant";//来源：聊天室中邀约

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface WantPlaySourceTypeDef{

    }
}
