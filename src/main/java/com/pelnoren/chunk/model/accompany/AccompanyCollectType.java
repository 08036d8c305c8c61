/*
 * String tags for the list or page a collect action starts from. AccompanyCollectTypeDef is a
 * StringDef that limits annotated fields, methods and parameters to these twelve values. Several
 * strings repeat tags used in AccompanyConfig.AccompanySource: "userPage" and "importUploaded"
 * appear in both.
 */
package com.pelnoren.chunk.model.accompany;

import androidx.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Declared as an interface, so every constant is implicitly public static final. Callers need no
 * instance to use them.
 */
public interface AccompanyCollectType {

    /**
     * 收藏类型
     */
    //普通
    String ACCOMPANY_COLLECT_TYPE_NORMAL = "normal";
    //推荐
    String ACCOMPANY_COLLECT_TYPE_BEAT = "beat";
    //热门
    String ACCOMPANY_COLLECT_TYPE_HOT = "hot";
    //歌单
    String ACCOMPANY_COLLECT_TYPE_GROUP = "playlist";
    //预约唱歌
    String ACCOMPANY_COLLECT_TYPE_ORDER_SING = "orderSing";
    //import接口导入
    String ACCOMPANY_COLLECT_TYPE_IMPORT_UPLOADED = "importUploaded";
    //情绪搜索列表的收藏
    String ACCOMPANY_COLLECT_TYPE_MOOD_SEARCH = "feedSearch";
    //抢单伴奏池
    String ACCOMPANY_COLLECT_TYPE_GRAB = "grab";
    //抢单歌曲池
    String ACCOMPANY_COLLECT_TYPE_SONG_POOL = "grabSongPool";
    //歌曲问答歌曲列表的收藏
    String ACCOMPANY_COLLECT_TYPE_SONGQUIZ = "songquiz";
    //个人页伴奏收藏
    String ACCOMPANY_COLLECT_TYPE_USERPAGE = "userPage";
    // 歌手广场
    String ACCOMPANY_COLLECT_TYPE_SINGERDUEL = "singerduel";

    //采用注解校验
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @StringDef({ACCOMPANY_COLLECT_TYPE_NORMAL, ACCOMPANY_COLLECT_TYPE_BEAT, ACCOMPANY_COLLECT_TYPE_HOT, ACCOMPANY_COLLECT_TYPE_GROUP,
            ACCOMPANY_COLLECT_TYPE_ORDER_SING, ACCOMPANY_COLLECT_TYPE_IMPORT_UPLOADED, ACCOMPANY_COLLECT_TYPE_MOOD_SEARCH,
            ACCOMPANY_COLLECT_TYPE_GRAB, ACCOMPANY_COLLECT_TYPE_SONG_POOL, ACCOMPANY_COLLECT_TYPE_SONGQUIZ,
            ACCOMPANY_COLLECT_TYPE_USERPAGE, ACCOMPANY_COLLECT_TYPE_SINGERDUEL})
    @interface AccompanyCollectTypeDef {

    }

}
