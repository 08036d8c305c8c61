/*
 * Marks int values as assist types; PRODUCT and DEBRIS are the two values the BaseAssistInfo
 * constructors map to effect types.
 */
package com.pelnoren.chunk.app.cosplay.info.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * <p>辅助资源类型定义</p>
 *
 */
@Target({ElementType.FIELD,ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface AssistType {
    int PRODUCT = 1; // 产品
    int DEBRIS = 2;
}
