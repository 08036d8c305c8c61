/*
 * Annotation for int fields, methods, parameters or locals holding a member-operation type: 0
 * checks room membership, 1 sends a notice.
 */
package com.pelnoren.chunk.controller.activity.voicechat.member;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface ChatRoomMemberType {

    /**
     * {@link ChatRoomMemberType#CHECK_MEMBER} 检验是否在房间
     */
    int CHECK_MEMBER = 0;

    /**
     * {@link ChatRoomMemberType#NOTICE_MEMBER} 发送通知
     */
    int NOTICE_MEMBER = 1;

}
