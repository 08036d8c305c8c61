/*
 * States of a load-more-replies placeholder, kept in CommentEntity.replyStatus, which starts at 0;
 * the nested annotation marks fields, methods and parameters holding one of these codes.
 */
package com.pelnoren.chunk.model.mood.comment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface IReplyMoreStatusType {

    /**
     * 初始
     */
    int REPLY_STATUS_INIT_TYPE = 0;

    /**
     * 正常-点击加载更多
     */
    int REPLY_STATUS_NORMAL_TYPE = 1;

    /**
     * 加载更多中...
     */
    int REPLY_STATUS_LOADING_TYPE = 2;

    /**
     * 点击收起
     */
    int REPLY_STATUS_SHOW_RETRACT_TYPE = 3;

    /**
     * 收起之后的点击加载更多
     */
    int REPLY_STATUS_AFTER_RETRACT_TYPE = 4;

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface IReplyMoreStatusTypeDef {

    }

}
