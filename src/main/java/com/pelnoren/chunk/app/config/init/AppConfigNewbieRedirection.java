/*
 * Maps tab keys to integer codes for newbie guidance: NewbieRedirection holds the codes 1 to 7,
 * and look turns a key into one of them. NewbieRedirectionRef marks fields, methods, parameters
 * and locals that hold such a code; it has no @Retention, so Java keeps it in class files only,
 * not at runtime.
 */
package com.pelnoren.chunk.app.config.init;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface AppConfigNewbieRedirection {
    /**
     * 新手引导 不同标签下对应的引导值
     */
    class NewbieRedirection {

        /*默认值*/
        public static final int DEFAULT = 1;
        /*抢歌*/
        public static final int GRAB = 2;
        /*心情*/
        public static final int MOOD_HOME = 3;
        /*唱歌区*/
        public static final int SING = 4;
        /*语音房*/
        public static final int CHAT_ROOM = 5;
        /*家族*/
        public static final int FAMILY = 6;
        /*聊天*/
        public static final int LIVE_CHAT = 7;

        /**
         * Matching ignores case, so "GRAB" and "Grab" both give 2; null or an unknown key such as
         * "home" falls through to DEFAULT (1).
         */
        public static int look(String key) {
            if (key != null) {
                if ("grab".equalsIgnoreCase(key)) {
                    return GRAB;
                } else if ("feed".equalsIgnoreCase(key)) {
                    return MOOD_HOME;
                } else if ("sing".equalsIgnoreCase(key)) {
                    return SING;
                } else if ("chatRoomHome".equalsIgnoreCase(key)) {//语音房
                    return CHAT_ROOM;
                } else if ("family".equalsIgnoreCase(key)) {//家族
                    return FAMILY;
                } else if ("chat".equalsIgnoreCase(key)) {//聊天
                    return LIVE_CHAT;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * 新手引导注解
     *
     * @see NewbieRedirection
     * @see AppConfigNewbieRedirection
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface NewbieRedirectionRef {
    }
}
