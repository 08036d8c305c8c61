/*
 * Integer constants for ranking item kinds: champion and MVP, each in plain, weekly and total
 * variants numbered 1 to 6, and the song pool as 7.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface RankingItemConfig {

    int CHAMPION = 1;//冠军
    int CHAMPION_WEEK = 2;//周冠军
    int CHAMPION_TOTAL = 3;//总冠军
    int MVP = 4;//MVP
    int MVP_WEEK = 5;//周MVP
    int MVP_TOTAL = 6;//总MVP

    int POOL = 7;//歌曲池
}
