/*
 * Holds shared rank constants: two period keys sent as strings, integer indices 0 to 4 for the
 * rank tabs, and two marker annotations with no members.
 */
package com.pelnoren.chunk.controller.activity.users.rank.user;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 排行榜逻辑配置类
 *
 */
public interface RankConfig {

    /**
     * 本周
     */
    String RANK_WEEK_TYPE = "week";
    /**
     * 总榜
     */
    String RANK_TOTAL_TYPE = "total";

    /**
     * 魅力值人气榜
     */
    int RANK_CHARM_INDEX = 1;
    /**
     * 贡献值贡献榜
     */
    int RANK_CONTRIBUTE_INDEX = 0;
    /**
     * 贡献值亲密榜
     */
    int RANK_COUPLE_INDEX = 2;

    int RANK_FAMILY_INDEX = 3;

    int RANK_FASHION_INDEX = 4;

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface RankTypeRef {
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface RankSmallTypeRef {
    }
}
