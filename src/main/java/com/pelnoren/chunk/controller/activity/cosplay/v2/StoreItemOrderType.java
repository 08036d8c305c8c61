/*
 * Marks int values that choose a store item sort order, with a helper that maps each value to the
 * sort key string.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface StoreItemOrderType {
    /**
     * 默认、最新
     */
    public static final int ORDER_DEFAULT   = 0;

    /**
     * 等级
     */
    public static final int ORDER_LEVEL     = 1;



    class Utils{
        public static String getOrderString(@StoreItemOrderType int orderType){
            switch (orderType){
                // ORDER_DEFAULT shares the default branch, so 0 and any unknown value both give
                // "default"; only 1 gives "level".
                case ORDER_LEVEL:
                    return "level";
                case ORDER_DEFAULT:
                default:
                    return "default";
            }
        }
    }

}
