package com.pelnoren.chunk.controller.activity.mood.mooddetails

/**
 * 详情的类型
 */
enum class MoodDetailV2Type (val type: Int) {
    /**
     * type holds these fixed numbers, 1 to 10, so existing values must stay the same when entries
     * are added.
     */
    FROM_COMMENT(1), //评论列表
    FROM_CHORUS(2),  //合唱单曲
    FROM_USER_DETAIL(3), //个人全部作品
    FROM_SQUARE(4), //项目广场
    FROM_SCENARIO(5),  //情景模式详情
    FROM_LIKE(6),  //喜欢列表
    FROM_CHORUS_LIST(7),  //合唱列表
    FROM_COLLECT(8),  //收藏的作品
    FROM_MOOD_RANK(9), //热门榜
    FROM_GIFT(10)     //礼物流水

}
