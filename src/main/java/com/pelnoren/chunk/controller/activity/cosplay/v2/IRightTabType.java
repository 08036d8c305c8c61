/*
 * Marks int values that name which right-side tab is shown, covering categories, matches, current
 * and fragment dress, store suits, store detail, more, and store categories. The ten constants are
 * distinct values from 0 to 9.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
@interface IRightTabType {
    /**
     * 分类
     */
    public static final int TAB_ALL_CATEGORY = 0;
    /**
     * 分类编辑
     */
    public static final int TAB_ALL_CATEGORY_DETAIL = 1;
    /**
     * 赛事列表
     */
    public static final int TAB_MATCH_LIST  = 2;
    /**
     * 赛事编辑
     */
    public static final int TAB_MATCH_DETAIL    = 3;
    /**
     * 当前装扮
     */
    public static final int TAB_CURRENT_DRESS   = 4;
    /**
     *碎片装扮
     */
    public static final int TAB_FRAGMENT_DRESS  = 5;
    /**
     * 商城套装列表
     */
    public static final int TAB_STORE_SUITS_LIST    = 6;
    /**
     * 商城装扮编辑
     */
    public static final int TAB_STORE_DETAIL    = 7;

    /**
     * 更多
     */
    public static final int TAB_MORE    = 8;

    /**
     * 商城大分类
     */
    public static final int TAB_STORE_CATEGORIES    = 9;


}
