/*
 * Defines the string and int values a search request may carry for its type and source, with
 * annotations that let lint check them.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.search;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface SearchConfig {
    /**
     * Restricts annotated strings to the three SearchType values; the model applies it to the
     * searchType parameter of its request method.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @StringDef({SearchType.ALL, SearchType.BEAT, SearchType.SINGER})
    @interface SearchTypeDef {

    }

    interface SearchType {
        String ALL = "all";
        String BEAT = "beat";
        String SINGER = "singer";
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @IntDef({SearchSource.MOOD_HOME, SearchSource.MOOD_QUICK, SearchSource.MOOD_ACCOMPANY, SearchSource.MOOD_ACCOMPANY_THEM, SearchSource.MOOD_ACCOMPANY_THEM_DETAIL, SearchSource.MOOD_BOMB, SearchSource.ROOM_BEAT_LIMIT_SEARCH, SearchSource.ROOM_ORDER_SEARCH})
    @interface SearchSourceDef {

    }

    /**
     * These values are sent as the source request parameter. The numbering does not follow
     * declaration order, since MOOD_BOMB is 2 and MOOD_QUICK is 1.
     */
    interface SearchSource {
        int MOOD_HOME = 0;
        int MOOD_BOMB = 2;//扔炸弹
        int MOOD_QUICK = 1;//快捷唱歌
        int MOOD_ACCOMPANY = 3;//歌心
        int MOOD_ACCOMPANY_THEM = 4;//歌心主题
        int MOOD_ACCOMPANY_THEM_DETAIL = 5;//歌心主题详情

        int ROOM_BEAT_LIMIT_SEARCH = 6;//麦上限制搜歌
        int ROOM_ORDER_SEARCH = 7;//麦下点歌搜歌
    }
}
