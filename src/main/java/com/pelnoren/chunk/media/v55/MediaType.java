/*
 * Media type codes with verify, which accepts only TYPE_MOOD and TYPE_MOOD_DEMONSTRATE;
 * ProxyRequestEx.isOnlineResOk refuses any other type.
 */
package com.pelnoren.chunk.media.v55;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface MediaType {
    /** 新版心情播放 */
    int TYPE_MOOD = 10;
    /** 新版心情播放--demo试听 */
    int TYPE_MOOD_DEMONSTRATE = 11;


    /**
     * 加入新的类型时需要修改这里
     */
    static boolean verify(int type) {
        return type == TYPE_MOOD || type == TYPE_MOOD_DEMONSTRATE;
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface MediaTypeDef {}
}
