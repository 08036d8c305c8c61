package com.pelnoren.chunk.controller.activity.share.v2.info;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 分享来源
 */
public interface ShareOrigin {
    /**
     * Share origin codes are plain ints; values must stay unique because callers compare them
     * directly, and the gap between 31 and 1000 keeps the later group apart from the screen
     * origins.
     */
    int ROOM = 0;//房间
    @Deprecated
    int PLAY_BACK = 1;//回放
    @Deprecated
    int INFORM = 2;//检举
    int MY_WORKS = 3;//作品列表---个人中心我的作品
    int PARTY = 4;//战队
    int ROB_SING_RANKING = 5;//抢唱奖励结果页
    int ROB_SING_RANKING_SHORTCUT = 6;//抢唱悬浮
    int ROB_SING_RANKING_POPUP = 7;//抢唱弹框
    int RELOADING = 8;//抢麦Loading页
    int MOOD = 9;//心情页
    int MOOD_SHORTCUT = 10;//心情快捷方式
    int VIDEO_AD = 11;//视频广告
    int GOODS_SHARE = 12;//商品分享
    int CLAWS = 13;//爪爪
    int WEB_SHARE = 14;//网页分享
    int CHAT_ROOM_SHARE = 15;//聊一聊（主播）
    int GUESS_RESULT_SHARE = 16;//猜歌结果
    int CLAW_DOLL_PRIMITIVE = 17;//抓娃娃第三方
    int MOOD_SPECIAL = 18;//心情置顶页

    int ACCOMPANY = 19;

    int ROOM_ACCOMPANY = 20;//房间伴唱麦位分享
    int ROOM_ACCOMPANY_GROUP = 21;//多人音乐伴唱

    int ROOM_GROUP_PHOTO_SHARE = 22;//合影

    int GUESS_SONG_RESULT_SHARE = 23;//结果-猜歌

    int FAMILY_SHARE_IMAGE = 24;//家族邀请图


    int GUESS_DRAW_RESULT_SHARE = 25;
    int CHAT_GROUP_INVITE = 26;//家族邀请分享图
    int GROUP_SHARE_IMAGE = 27;//家族邀请好友
    int SINGER_DUEL_RESULT_SHARE = 28;
    int SINGER_DUEL_2V2_INVITE = 29;
    int GUESS_DRAW_ARTWORK_SHARE = 30;//你画我猜-分享画作
    int SHARK_BITE_RESULT_SHARE = 31;//鲨鱼啃地铁


    /**
     * Codes from 1000 up form a separate group; adding a screen origin below 1000 must not reach
     * this range.
     */
    int WISH = 1000;//愿望
    int GIVE = 1001;//赠送
    int RED_ENVELOP = 1002;//红包

    /**
     * Marker annotation for fields, methods and parameters holding one of these codes; it has no
     * retention or value checks of its own.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    public @interface ShareOriginDef {
    }

}
