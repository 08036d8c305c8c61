/*
 * Marks int fields, methods, parameters or locals that carry a dress acquisition status: 0 means
 * obtained and 1 means not obtained.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface IDressAcquireStatusType {
    /**
     * 获得
     */
    public static final int GOT = 0;

    /**
     * 未获得
     */
    public static final int NOT_GOT = 1;
}
