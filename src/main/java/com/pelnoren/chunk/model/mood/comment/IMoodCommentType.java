/*
 * Row-type codes stored in CommentEntity.commentType: 1 top-level comment, 2 reply, 3
 * load-more-replies placeholder, 4 footer.
 */
package com.pelnoren.chunk.model.mood.comment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface IMoodCommentType {

    int MOOD_COMMENT_TYPE = 1;

    int MOOD_COMMENT_REPLY_TYPE = 2;

    int MOOD_COMMENT_REPLY_MORE_TYPE = 3;

    int MOOD_COMMENT_FOOTER = 4;

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface IMoodCommentTypeDef {

    }

}
