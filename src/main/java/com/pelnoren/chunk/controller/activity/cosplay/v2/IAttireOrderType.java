/*
 * Marks int values that choose an attire sort order, and holds the three order constants plus a
 * helper that maps each one to a sort key string.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface IAttireOrderType {
    /**
     * 获得。最新
     */
    int NEW_GOT = 0;

    /**
     * 装扮等级
     */
    int LEVEL = 1;

    /**
     * 发布时间
     */
    int PUBLISH = 2;


    class Utils{
        public static String getOrderString(@IAttireOrderType int  orderType){
            switch (orderType){

                // Only 1 and 2 have their own cases; NEW_GOT (0) and any unknown value both fall
                // to the default and give "acquired".
                case LEVEL:
                    return "level";
                case PUBLISH:
                    return "onlineTime";
                default:
                    return "acquired";
            }
        }
    }
}
