/*
 * Four int tags for cache kinds; the CacheTypeDef IntDef is kept only in source, so lint can
 * reject other ints where it annotates a value, with no check at runtime.
 */
package com.pelnoren.chunk.controller.activity.users.cache;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>描述：缓存管理的常用类型</p>
 * 1.清理时,支持类型区分 2.标记时,区分管理归属<br>
 */
public interface CacheType {

    /**快速清理类型*/
    int FAST_CLEAR_CACHE = 1;
    /**其他类型*/
    int OTHER_CACHE = 2;
    /**特色类型*/
    int SPECIFIC_CACHE = 3;
    /**特效类型*/
    int EFFECT_CACHE = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FAST_CLEAR_CACHE, OTHER_CACHE, SPECIFIC_CACHE, EFFECT_CACHE})
    @interface CacheTypeDef {
    }
}
