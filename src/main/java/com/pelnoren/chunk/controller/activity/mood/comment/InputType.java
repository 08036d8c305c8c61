/*
 * Integer codes that pick the input panel the comment screen opens with, plus an empty marker
 * annotation for fields, methods and parameters that hold them.
 */
package com.pelnoren.chunk.controller.activity.mood.comment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface InputType {
    int TYPE_TEXT = 0x0001; //文本输入
    int TYPE_EMOJI = 0x0002; //表情
    int TYPE_OTHER = 0x0003; //进入其他模块状态

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface InputTypeDef {

    }
}
